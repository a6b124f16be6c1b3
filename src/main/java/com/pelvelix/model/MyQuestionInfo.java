/*
 * A plain bean for one stored draft question: qid is its local key, tid links it to its
 * MyTopicInfo draft, and typeId and score keep its type and points.
 */
package com.pelvelix.model;

/**
 * Local draft of a question of a topic (table questionInfo); questionId is the server id once saved.
 */
public class MyQuestionInfo {

    private long qid;
    private long tid;
    /**
     * Stays 0, the long default, until a value is set.
     */
    private long questionId;
    private int typeId;
    private int score;

    public long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
