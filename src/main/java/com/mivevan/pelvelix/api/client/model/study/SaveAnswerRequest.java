/*
 * Saves one answer to question qid within topic topicId, together with the time spent in seconds.
 * An objective answer goes into answer as a string. A subjective one goes into explanation as JSON
 * text of ContentInfo items; because the field is a String, that text is built outside this class.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/question/answer/save 请求对象（保存答案，POST）
 * AppContext also keeps one per question as Gson JSON until the answer is sent.
 */
public class SaveAnswerRequest extends BaseNeedAuthRequest {
    /**
     * 客观题答案
     */
    private String answer;
    /**
     * 用时（秒）
     */
    private Integer costSeconds;
    /**
     * 主观题答案：ContentInfo 数组的JSON
     */
    private String explanation;
    private String platCode;
    private Long qid;
    private Long topicId;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Integer getCostSeconds() {
        return costSeconds;
    }

    /**
     * Takes whole seconds as given, e.g. 95 for one minute 35 seconds; nothing is converted or
     * derived here.
     */
    public void setCostSeconds(int costSeconds) {
        this.costSeconds = costSeconds;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getPlatCode() {
        return platCode;
    }

    public void setPlatCode(String platCode) {
        this.platCode = platCode;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }
}
