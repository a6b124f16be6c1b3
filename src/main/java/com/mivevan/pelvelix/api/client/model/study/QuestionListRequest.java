/*
 * Paged question-bank query that can be filtered by course, public flag and type. pageIndex and
 * pageSize take ints and can't be reset; course, publiced and type take wrapper values, so each
 * may hold null.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/question/list 请求对象（题库）
 */
public class QuestionListRequest extends BaseNeedAuthRequest {
    private Long course;
    private Integer pageIndex;
    private Integer pageSize;
    private Boolean publiced;
    private Integer type;

    public Long getCourse() {
        return course;
    }

    public void setCourse(Long course) {
        this.course = course;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Boolean getPubliced() {
        return publiced;
    }

    /**
     * publiced has three states: true, false, or null when it was never set or has been cleared.
     */
    public void setPubliced(Boolean publiced) {
        this.publiced = publiced;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
