/*
 * Scores one answer. score accepts any int, and no range is enforced in this class.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/question/answer/evaluate 请求对象（评分）
 */
public class EvaluateAnswerRequest extends BaseNeedAuthRequest {
    private Long answerId;
    private Integer score;

    public Long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
