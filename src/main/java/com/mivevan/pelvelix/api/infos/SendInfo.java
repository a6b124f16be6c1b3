/*
 * Holds one send record: the names sendName and receiverName, the ids uid, fid and bid, a question
 * title, send and answer times, the answer text, and the Integer fields result, costSecond,
 * delStatus and type. AnswerInfo pairs it with a QuestionDetailInfo. It has no equals or hashCode,
 * so instances compare by identity.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.Date;

public class SendInfo {
    private Long sendId;
    private String questionTitle;
    private Long uid;
    private String sendName;
    private Long fid;
    private String receiverName;
    /**
     * java.util.Date is mutable and is stored as given. The getter returns that same object, so a
     * caller that changes it also changes this record.
     */
    private Date sendTime;
    /**
     * Like sendTime, answerTime has no default and stays null until it is set.
     */
    private Date answerTime;
    private Integer result;
    private String answer;
    /**
     * Nothing here computes costSecond from the two Date fields; it is set on its own.
     */
    private Integer costSecond;
    private Long bid;
    /**
     * delStatus, result and type accept any Integer, including null. No range is checked here.
     */
    private Integer delStatus;
    private Integer type;

    public Long getSendId() {
        return sendId;
    }

    public void setSendId(Long sendId) {
        this.sendId = sendId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public Date getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(Date answerTime) {
        this.answerTime = answerTime;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Integer getCostSecond() {
        return costSecond;
    }

    public void setCostSecond(Integer costSecond) {
        this.costSecond = costSecond;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Integer getDelStatus() {
        return delStatus;
    }

    public void setDelStatus(Integer delStatus) {
        this.delStatus = delStatus;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Dates print with Date.toString, which uses the JVM default time zone, so the same record
        // can print differently under another zone setting.
        return "SendInfo{" +
                "sendId=" + sendId +
                ", questionTitle='" + questionTitle + '\'' +
                ", uid=" + uid +
                ", sendName='" + sendName + '\'' +
                ", fid=" + fid +
                ", receiverName='" + receiverName + '\'' +
                ", sendTime=" + sendTime +
                ", answerTime=" + answerTime +
                ", result=" + result +
                ", answer='" + answer + '\'' +
                ", costSecond=" + costSecond +
                ", bid=" + bid +
                ", delStatus=" + delStatus +
                ", type=" + type +
                '}';
    }
}
