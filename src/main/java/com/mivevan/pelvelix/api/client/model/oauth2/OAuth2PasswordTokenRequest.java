/*
 * Password-grant token request. The constructor fixes client id, secret, username and password,
 * and no setters follow, so these values can't change afterwards within this class. getGrantType
 * returns the constant "password" rather than a stored field.
 */
package com.mivevan.pelvelix.api.client.model.oauth2;

/**
 * /oauth/token 密码方式取令牌（grant_type=password）
 */
public class OAuth2PasswordTokenRequest {
    private String clientId;
    private String clientSecret;
    private String username;
    private String password;

    public OAuth2PasswordTokenRequest(String clientId, String clientSecret, String username, String password) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.username = username;
        this.password = password;
    }

    public String getGrantType() {
        return "password";
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
