package com.mivevan.pelvelix.api.client.model;

import com.mivevan.pelvelix.api.annotation.ParamName;

/**
 * 需要登录的服务请求基类
 * DefaultApiService logs in first when needed and puts the user's token here; it is sent as the
 * access_token parameter together with the request's other parameters.
 */
public abstract class BaseNeedAuthRequest extends BaseServiceRequest {

    private String accessToken;

    @ParamName("access_token")
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
