/*
 * Holds what a third-party sign-in supplies: the platform, its token and the token's validity, the
 * platform's user id, a nick name, an icon, a phone number and platCode. Every field starts as
 * null and is filled one at a time through its setter; nothing here checks that the fields agree
 * with each other.
 */
package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

/**
 * 第三方登录请求对象
 * Not sent as it is: DefaultApiService.thirdLogin builds the is-bind, register, login and bind requests from it.
 */
public class ThirdLoginRequest extends BaseServiceRequest {
    /**
     * 头像地址
     */
    private String icon;
    private String nickName;
    private String phoneNumber;
    private String platCode;
    /**
     * 第三方平台
     */
    private String platfrom;
    /**
     * The third-party token, stored unchanged as the String given.
     */
    private String token;
    /**
     * token 有效期
     */
    private Long tokenValidity;
    /**
     * 第三方用户ID
     */
    private String uid;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPlatCode() {
        return platCode;
    }

    public void setPlatCode(String platCode) {
        this.platCode = platCode;
    }

    public String getPlatfrom() {
        return platfrom;
    }

    /**
     * The field and its accessors keep the spelling platfrom as it stands.
     */
    public void setPlatfrom(String platfrom) {
        this.platfrom = platfrom;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getTokenValidity() {
        return tokenValidity;
    }

    /**
     * Boxed Long, so null can be passed and leaves the validity unset.
     */
    public void setTokenValidity(Long tokenValidity) {
        this.tokenValidity = tokenValidity;
    }

    public String getUid() {
        return uid;
    }

    /**
     * This uid is a String, unlike the Long uid that GetAvatarRequest uses for the app's own
     * users.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }
}
