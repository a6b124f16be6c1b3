/*
 * Pairs a send record with the full detail of the question it carries, so one object holds both.
 * Both fields start null and are set only through the setters.
 */
package com.mivevan.pelvelix.api.infos;

public class AnswerInfo {


    private SendInfo sendInfo;
    private QuestionDetailInfo questionDetailInfo;

    public SendInfo getSendInfo() {
        return sendInfo;
    }

    public void setSendInfo(SendInfo sendInfo) {
        this.sendInfo = sendInfo;
    }

    public QuestionDetailInfo getQuestionDetailInfo() {
        return questionDetailInfo;
    }

    public void setQuestionDetailInfo(QuestionDetailInfo questionDetailInfo) {
        this.questionDetailInfo = questionDetailInfo;
    }

    @Override
    public String toString() {
        // Each nested object prints through its own toString, so a field that was never set shows
        // as the word null.
        return "AnswerInfo{" +
                "sendInfo=" + sendInfo +
                ", questionDetailInfo=" + questionDetailInfo +
                '}';
    }
}
