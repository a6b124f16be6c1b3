/*
 * Lists the user's courses, optionally of one type. type stays null until set and can't be cleared
 * afterwards.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/course/list 请求对象（我的课程）
 */
public class QueryCourseRequest extends BaseNeedAuthRequest {
    /**
     * 课程类型
     */
    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
