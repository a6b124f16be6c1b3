/*
 * Carries the details of a third-party account to bind: its open id, source platform, nick name,
 * token and the token's validity, each null until set.
 */
package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/user/open/bind 请求对象（绑定第三方账号）
 */
public class UserBindRequest extends BaseNeedAuthRequest {
    private String nickName;
    /**
     * A String id from the other platform, not a numeric user id.
     */
    private String openId;
    private String source;
    /**
     * Kept as the String passed in; nothing here validates it.
     */
    private String token;
    /**
     * Boxed Long, so it stays null until set and can be set back to null.
     */
    private Long validity;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getValidity() {
        return validity;
    }

    public void setValidity(Long validity) {
        this.validity = validity;
    }
}
