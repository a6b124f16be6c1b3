/*
 * Holds counters for one friend, together with that friend's uid and user name. It defines no
 * toString, equals or hashCode, so instances compare by identity and print as the default class
 * name and hash.
 */
package com.mivevan.pelvelix.api.infos;

public class FriendStatInfo {

    //好友uid
    private Long friendUid;
    private String friendUserName;
    /**
     * The counters are Integer objects with no default value, so each one stays null until it is
     * set. Callers doing arithmetic on them must check for null before unboxing.
     */
    private Integer sendCount;
    private Integer receiveCount;
    private Integer answerCount;
    /**
     * The my-prefixed counters are separate fields that are set on their own; nothing here keeps
     * them consistent with answerCount or correctCount.
     */
    private Integer myAnswerCount;
    private Integer correctCount;
    private Integer myCorrectCount;

    public Long getFriendUid() {
        return friendUid;
    }

    public void setFriendUid(Long friendUid) {
        this.friendUid = friendUid;
    }

    public String getFriendUserName() {
        return friendUserName;
    }

    public void setFriendUserName(String friendUserName) {
        this.friendUserName = friendUserName;
    }

    public Integer getSendCount() {
        return sendCount;
    }

    public void setSendCount(Integer sendCount) {
        this.sendCount = sendCount;
    }

    public Integer getReceiveCount() {
        return receiveCount;
    }

    public void setReceiveCount(Integer receiveCount) {
        this.receiveCount = receiveCount;
    }

    public Integer getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(Integer answerCount) {
        this.answerCount = answerCount;
    }

    public Integer getMyAnswerCount() {
        return myAnswerCount;
    }

    public void setMyAnswerCount(Integer myAnswerCount) {
        this.myAnswerCount = myAnswerCount;
    }

    public Integer getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(Integer correctCount) {
        this.correctCount = correctCount;
    }

    public Integer getMyCorrectCount() {
        return myCorrectCount;
    }

    public void setMyCorrectCount(Integer myCorrectCount) {
        this.myCorrectCount = myCorrectCount;
    }
}
