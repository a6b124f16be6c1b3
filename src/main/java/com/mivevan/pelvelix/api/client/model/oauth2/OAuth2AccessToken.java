/*
 * Token response read by Gson: the SerializedName annotations map the JSON keys access_token and
 * refresh_token onto the fields. Validity depends on the access token alone.
 */
package com.mivevan.pelvelix.api.client.model.oauth2;

import com.google.gson.annotations.SerializedName;

/**
 * /oauth/token 的应答：访问令牌
 */
public class OAuth2AccessToken {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The refresh token has no setter; it holds whatever the deserialized response supplied.
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * 有访问令牌即有效；令牌失效时 DefaultApiService 将其置空.
     */
    public boolean isValid() {
        // Both null and "" count as invalid.
        return accessToken != null && !accessToken.isEmpty();
    }
}
