package com.mivevan.pelvelix.api.client.model.oauth2;

/**
 * OAuth2 配置. The client id, secret and service address are read from ApiClientConfig.
 */
public class OAuth2Config {
}
