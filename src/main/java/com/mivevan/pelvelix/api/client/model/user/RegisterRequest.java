/*
 * Gathers what a new registration sends: user name, password, nick name, the SMS code, a referrer
 * id and other identifiers, plus client and sign strings. Every field is a reference type with a
 * plain getter and setter, so a field never set stays null, and the class itself validates
 * nothing.
 */
package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

/**
 * Api：/api/user/register 请求对象（注册，POST）
 */
public class RegisterRequest extends BaseServiceRequest {
    private String client;
    /**
     * 推荐人
     */
    private Long fid;
    private String nickName;
    /**
     * 丁当号
     */
    private String no;
    /**
     * Kept as the String passed to setPassword; nothing here hashes, trims or checks it.
     */
    private String password;
    /**
     * 短信验证码
     */
    private String phoneCode;
    /**
     * Stored and returned unchanged, like the other String fields.
     */
    private String platCode;
    private String sign;
    private String userName;

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public Long getFid() {
        return fid;
    }

    /**
     * Takes a boxed Long, so passing null leaves the registration without a referrer id.
     */
    public void setFid(Long fid) {
        this.fid = fid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getPlatCode() {
        return platCode;
    }

    public void setPlatCode(String platCode) {
        this.platCode = platCode;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
