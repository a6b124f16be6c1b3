/*
 * Submits the finished answer sheet of one topic. topicId takes a Long and can be set back to
 * null. sendPush takes a boolean, so it is null only until it is first set.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/topic/answer/submit 请求对象（提交答卷，POST）
 */
public class SubmitTopicRequest extends BaseNeedAuthRequest {
    private Boolean sendPush;
    private Long topicId;

    public Boolean getSendPush() {
        return sendPush;
    }

    public void setSendPush(boolean sendPush) {
        this.sendPush = sendPush;
    }

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }
}
