/*
 * Course creation with a title and a type. type is an Integer that stays null until setType runs;
 * because setType takes an int, it can't return to null afterwards.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/course/add 请求对象（添加课程）
 */
public class AddCourseRequest extends BaseNeedAuthRequest {
    /**
     * 课程名称
     */
    private String title;
    /**
     * 课程类型
     */
    private Integer type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
