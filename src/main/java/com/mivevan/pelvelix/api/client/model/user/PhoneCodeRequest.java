/*
 * Holds the phone number that a verification code is requested for, along with client and sign
 * strings; each field is null until set, and the class does no checking or formatting of the
 * number.
 */
package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

/**
 * Api：/api/user/phone-code 请求对象（短信验证码）
 */
public class PhoneCodeRequest extends BaseServiceRequest {
    private String client;
    private String phoneNumber;
    private String sign;

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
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
}
