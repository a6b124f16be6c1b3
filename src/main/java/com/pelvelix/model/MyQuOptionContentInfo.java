/*
 * A plain bean for one stored content item of a draft option: qid and oid tie it to its question
 * and its option, and contentType says what kind of item content holds.
 */
package com.pelvelix.model;

/**
 * One content item of a draft option (table optionContentInfo); oid is the option's rowid, myid this row's rowid.
 */
public class MyQuOptionContentInfo {

    private long myid;
    private long qid;
    private long oid;
    private String contentType;
    private String content;

    public long getMyid() {
        return myid;
    }

    public void setMyid(long myid) {
        this.myid = myid;
    }

    public long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
