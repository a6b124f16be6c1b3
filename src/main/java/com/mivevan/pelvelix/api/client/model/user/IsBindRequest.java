package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

/**
 * Api：/api/user/open/is-bind 请求对象（第三方账号是否已绑定）
 * accessToken is the third-party token; it is sent as "accessToken", apart from the app's own access_token.
 */
public class IsBindRequest extends BaseServiceRequest {
    /**
     * 第三方平台 token
     */
    private String accessToken;
    private String client;
    private String sign;
    /**
     * 第三方平台
     */
    private String source;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
