/*
 * Pairs a catalog id with a qid. It is filled either through the no-argument constructor and the
 * setters, or through the two-argument constructor.
 */
package com.mivevan.pelvelix.api.infos;

public class QuestionIDInfo {
    //目录ID
    private Long catalogId;
    //问题ID
    private Long qid;

    public QuestionIDInfo() {
    }

    public QuestionIDInfo(Long catalogId, Long qid) {
        this.catalogId = catalogId;
        this.qid = qid;
    }

    public Long getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(Long catalogId) {
        this.catalogId = catalogId;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    @Override
    public String toString() {
        // No equals or hashCode is defined, so two instances holding the same ids are still
        // distinct in collections.
        return "QuestionIDInfo{" +
                "catalogId=" + catalogId +
                ", qid=" + qid +
                '}';
    }
}
