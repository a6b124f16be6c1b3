/*
 * Adopts or rejects one answer, with result true or false saying which. Both setters take
 * primitives, so each field is either still null or holds a value, and can't be cleared back.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/question/answer/adopt 请求对象（采纳答案）
 */
public class AdoptAnswerRequest extends BaseNeedAuthRequest {
    private Long answerId;
    /**
     * 是否采纳
     */
    private Boolean result;

    public Long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public Boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
