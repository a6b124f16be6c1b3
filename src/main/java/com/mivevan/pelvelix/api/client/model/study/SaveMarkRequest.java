/*
 * Saves a mark on one topic with a mark type. Both setters take primitives, so each field is null
 * until set and can't be cleared afterwards.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/topic/mark/save 请求对象（收藏）
 */
public class SaveMarkRequest extends BaseNeedAuthRequest {
    private Long topicId;
    private Integer type;

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
