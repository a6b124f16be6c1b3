/*
 * Lists the answers for one topic. topicId stays null until setTopicId runs, and its primitive
 * argument can't clear it.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/topic/answer/list 请求对象（题目集答案列表）
 */
public class AnswerListRequest extends BaseNeedAuthRequest {
    private Long topicId;

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
