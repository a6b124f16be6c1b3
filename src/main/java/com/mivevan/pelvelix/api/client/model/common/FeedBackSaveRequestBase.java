/*
 * Feedback submission carrying a contact and free-text content. As a BaseNeedAuthRequest it also
 * carries the access token, and both strings stay null until their setters are called.
 */
package com.mivevan.pelvelix.api.client.model.common;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/feedback/save 请求对象（意见反馈）
 */
public class FeedBackSaveRequestBase extends BaseNeedAuthRequest {
    /**
     * 联系方式
     */
    private String contact;
    /**
     * 反馈内容
     */
    private String content;

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
