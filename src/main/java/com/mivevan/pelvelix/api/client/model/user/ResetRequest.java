/*
 * Holds a phone number, the SMS code sent to it, the new password and a password type, with client
 * and sign strings; the getters and setters only store and return these values.
 */
package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

/**
 * Api：/api/user/password/reset 请求对象（重置登录密码/设置支付密码）
 */
public class ResetRequest extends BaseServiceRequest {
    private String client;
    /**
     * 短信验证码
     */
    private String code;
    /**
     * Kept exactly as passed in; no hashing or checks happen here.
     */
    private String password;
    private String phoneNumber;
    private String sign;
    /**
     * 密码类型
     */
    private Integer type;

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Takes an int and boxes it, so type is null only while it has never been set.
     */
    public void setType(int type) {
        this.type = type;
    }
}
