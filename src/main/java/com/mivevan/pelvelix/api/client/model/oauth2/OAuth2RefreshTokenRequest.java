/*
 * Refresh-grant token request that starts empty and is filled through setters with the client
 * credentials and the refresh token. getGrantType always yields "refresh_token". Nothing is
 * required at construction, so any value left unset stays null.
 */
package com.mivevan.pelvelix.api.client.model.oauth2;

/**
 * /oauth/token 刷新令牌（grant_type=refresh_token）
 */
public class OAuth2RefreshTokenRequest {
    private String clientId;
    private String clientSecret;
    private String refreshToken;

    public String getGrantType() {
        return "refresh_token";
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
