/*
 * Holds one reply under an answer, with its author, its content parts and its time. The children
 * field holds nested replies of the same type, so a thread forms a tree.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.Date;
import java.util.List;

/**
 * 答案的追问/回复；children 为下级回复
 */
public class AnswerReplyInfo {
    /**
     * Primitive, so 0 when absent; there is no setter for it.
     */
    private long id;
    private long answerId;
    private Long uid;
    private String userName;
    private String nickName;
    private String name;
    private String userAvatarUrl;
    /**
     * Content comes as an array of parts, for example a TEXT part followed by an IMAGE part.
     */
    private ContentInfo[] content;
    /**
     * Parsed from milliseconds when Gson has DateDeserializer registered for Date.
     */
    private Date createTime;
    /**
     * Each child is another AnswerReplyInfo and may have its own children; null or empty means
     * there are no deeper replies.
     */
    private List<AnswerReplyInfo> children;

    public long getId() {
        return id;
    }

    public long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getName() {
        return name;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public ContentInfo[] getContent() {
        return content;
    }

    public void setContent(ContentInfo[] content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public List<AnswerReplyInfo> getChildren() {
        return children;
    }

    public void setChildren(List<AnswerReplyInfo> children) {
        this.children = children;
    }
}
