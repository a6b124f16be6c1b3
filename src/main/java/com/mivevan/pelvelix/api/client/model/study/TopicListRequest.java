/*
 * One request type for all three topic-list endpoints: paging, filters by course, keyword,
 * question type and topic type, and a password for encrypted topics. Only pageIndex and pageSize
 * take primitives. The other setters accept null, so a reused request can have a filter set back
 * to null.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/topic/list、/api/my/topic/list、/api/my/answer/list 请求对象（题目集列表）
 */
public class TopicListRequest extends BaseNeedAuthRequest {
    private Long course;
    private String keyword;
    private Integer pageIndex;
    private Integer pageSize;
    /**
     * 加密题密码
     */
    private String password;
    private Integer questionType;
    /**
     * 题目集类型
     */
    private Integer type;

    public Long getCourse() {
        return course;
    }

    public void setCourse(Long course) {
        this.course = course;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * An empty keyword is stored as is, which keeps it distinct from null.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getQuestionType() {
        return questionType;
    }

    public void setQuestionType(Integer questionType) {
        this.questionType = questionType;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
