/*
 * Pages through the replies to one answer. All three fields are wrappers set from primitives: each
 * reads null until its setter runs, and afterwards holds a value that can't be reset to null.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/question/answer/reply/list 请求对象（答案回复列表）
 */
public class QueryAnswerReplyRequest extends BaseNeedAuthRequest {
    private Long answerId;
    private Integer pageIndex;
    private Integer pageSize;

    public Long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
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
}
