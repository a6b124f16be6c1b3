/*
 * Reply to an answer, or to an earlier reply when parent is set. answerId and parent are wrapper
 * types and stay null until set. setAnswerId takes a primitive, so it can't put the id back to
 * null.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.annotation.ParamJson;
import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;
import com.mivevan.pelvelix.api.infos.ContentInfo;

/**
 * Api：/api/question/answer/reply 请求对象（追问/回复答案）
 */
public class AddAnswerReplyRequest extends BaseNeedAuthRequest {
    /**
     * 答案ID
     */
    private Long answerId;
    /**
     * 回复内容，以JSON数组发送
     */
    private ContentInfo[] content;
    /**
     * 上级回复ID
     */
    private Long parent;

    public Long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    @ParamJson
    public ContentInfo[] getContent() {
        return content;
    }

    public void setContent(ContentInfo[] content) {
        this.content = content;
    }

    public Long getParent() {
        return parent;
    }

    /**
     * Unlike setAnswerId, this setter takes a Long, so the parent can be set back to null.
     */
    public void setParent(Long parent) {
        this.parent = parent;
    }
}
