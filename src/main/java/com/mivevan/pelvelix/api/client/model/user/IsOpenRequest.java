/*
 * Holds the user name to look up, together with client and sign values; all three are plain
 * Strings that stay null until their setters run, and nothing here checks or fills them.
 */
package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

/**
 * Api：/api/user/is-open 请求对象（用户名是否已注册）
 */
public class IsOpenRequest extends BaseServiceRequest {
    private String client;
    private String sign;
    private String userName;

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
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
