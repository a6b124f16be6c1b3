/*
 * Paged query of the answers to one question in a topic, optionally leaving out one user's
 * answers. Page index and size are Integers filled from ints, and qid and topicId are Longs filled
 * from longs, so each stays null until set.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/question/answer/list 请求对象（题目答案分页）
 */
public class AnswerListPageRequest extends BaseNeedAuthRequest {
    /**
     * 排除的用户
     */
    private Long excludedUid;
    private Integer pageIndex;
    private Integer pageSize;
    private Long qid;
    private Long topicId;

    public Long getExcludedUid() {
        return excludedUid;
    }

    /**
     * This is the only setter here that takes a wrapper, so the excluded user can be set back to
     * null.
     */
    public void setExcludedUid(Long excludedUid) {
        this.excludedUid = excludedUid;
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

    public Long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
