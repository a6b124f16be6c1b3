/*
 * Paged list of saved marks, optionally narrowed by topic type. Page index and size take ints and
 * can't be cleared; topicType takes an Integer, so it can be set back to null.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/topic/mark/list 请求对象（收藏列表）
 */
public class MarkListRequest extends BaseNeedAuthRequest {
    private Integer pageIndex;
    private Integer pageSize;
    private Integer topicType;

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

    public Integer getTopicType() {
        return topicType;
    }

    public void setTopicType(Integer topicType) {
        this.topicType = topicType;
    }
}
