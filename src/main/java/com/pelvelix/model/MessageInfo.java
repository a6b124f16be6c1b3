package com.pelvelix.model;

import java.util.Date;

/**
 * A pushed message kept in the local xg_message table. type: 1 asked me, 2 answer accepted,
 * 3 answered me, 4 system; extend is the message's JSON payload (topicId, qid, answerId).
 */
public class MessageInfo {

    private int mId;
    private String type;
    private String title;
    private String content;
    private String extend;
    private int isRead;
    private Date createTime;

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
