package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/topic/mark/remove 请求对象（取消收藏）
 */
public class RemoveMarkRequest extends BaseNeedAuthRequest {
    /**
     * Sent as one topicIds parameter per id.
     */
    private Long[] topicIds;

    public Long[] getTopicIds() {
        return topicIds;
    }

    public void setTopicIds(Long[] topicIds) {
        this.topicIds = topicIds;
    }
}
