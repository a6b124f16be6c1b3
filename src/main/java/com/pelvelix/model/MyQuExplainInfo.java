package com.pelvelix.model;

/**
 * One content item of a draft question's explanation (table explainInfo); myid is the rowid.
 */
public class MyQuExplainInfo {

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
