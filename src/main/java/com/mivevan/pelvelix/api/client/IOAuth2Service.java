/*
 * Declares the login-session contract of the API client: config and proxy setters, a network-check
 * callback, three ways to get an OAuth2 access token (password grant, refresh request, automatic
 * login), plus logout and accessors for the stored token and the logged-in user. The
 * token-producing calls wrap the token in ServiceResponse, so callers check isSuccessful, getCode
 * and getMessage on that wrapper before reading getData.
 */
package com.mivevan.pelvelix.api.client;

import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.oauth2.OAuth2AccessToken;
import com.mivevan.pelvelix.api.client.model.oauth2.OAuth2Config;
import com.mivevan.pelvelix.api.client.model.oauth2.OAuth2PasswordTokenRequest;
import com.mivevan.pelvelix.api.client.model.oauth2.OAuth2RefreshTokenRequest;
import com.mivevan.pelvelix.api.infos.UserInfo;

/**
 * setConfig returns the service itself, so calls can be chained. setProxy returns an ApiHttpProxy,
 * and setAccessToken reports its outcome as a boolean.
 */
public interface IOAuth2Service {
    /**
     * 用户登陆之前调用此请求检查网络
     *
     * @param callback
     */
    void setCheckNetworkCallback(IServiceCallback<Boolean> callback);

    /**
     * 配置文件指向
     *
     * @param config
     */
    IOAuth2Service setConfig(OAuth2Config config);

    /**
     * 代理指向
     *
     * @param proxy
     * @return
     */
    ApiHttpProxy setProxy(ApiHttpProxy proxy);

    /**
     * 用户通过用户名密码登陆
     *
     * @param req
     * @return
     */
    ServiceResponse<OAuth2AccessToken> authorize(OAuth2PasswordTokenRequest req);

    /**
     * 清理掉当前用户的登录信息
     */
    void logout();

    /**
     * 尝试自动登陆
     *
     * @return
     */
    ServiceResponse<OAuth2AccessToken> tryAutoLogin();

    /**
     * 刷新AccessToken
     *
     * @param req
     * @return
     */
    ServiceResponse<OAuth2AccessToken> refreshToken(OAuth2RefreshTokenRequest req);

    /**
     * 设置登陆者AccessToken
     *
     * @param at
     * @return
     */
    boolean setAccessToken(OAuth2AccessToken at);

    /**
     * 获取登陆用户AccessToken
     *
     * @return
     */
    OAuth2AccessToken getAccessToken();

    /**
     * 是否已经有人登陆
     *
     * @return
     */
    boolean isLogined();

    /**
     * 获取登陆用户基本信息
     *
     * @return
     */
    UserInfo getLoginedUser();
}
