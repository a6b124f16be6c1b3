/*
 * Asks for the answer statistics of one topic; topicId stays null until setTopicId supplies a
 * primitive long.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/topic/answer/stat 请求对象（答题统计）
 */
public class GetAnswerStatRequest extends BaseNeedAuthRequest {
    private Long topicId;

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
