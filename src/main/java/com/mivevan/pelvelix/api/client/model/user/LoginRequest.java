package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

/**
 * 登录请求对象
 * DefaultApiService.login turns it into a password token request to /oauth/token.
 */
public class LoginRequest extends BaseServiceRequest {
    private String username;
    private String password;

    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
