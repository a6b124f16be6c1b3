/*
 * Finds the users who answered a question of a topic, narrowed by option answer and by result. qid
 * and topicId can only be set, not cleared. answer and result take nullable types, so those two
 * can be set back to null.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/topic/answer/user 请求对象（答题人员）
 */
public class GetAnswerUserRequest extends BaseNeedAuthRequest {
    /**
     * 选项答案
     */
    private String answer;
    private Long qid;
    /**
     * 答题结果
     */
    private Integer result;
    private Long topicId;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
