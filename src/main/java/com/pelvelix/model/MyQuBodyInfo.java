package com.pelvelix.model;

/**
 * One content item (text, image, voice) of a draft question body (table bodyInfo); myid is the rowid.
 */
public class MyQuBodyInfo {

    private long myid;
    private long qid;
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
