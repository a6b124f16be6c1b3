/*
 * Holds the client's request settings (service address, client ID, secret, platform code) in
 * static fields, so every caller in the process reads and writes one shared copy through the
 * paired static getters and setters.
 */
package com.mivevan.pelvelix.api.client;

/**
 * APP端请求配置文件.
 */
public class ApiClientConfig {

    /**
     * Each field stays null until its setter runs, and a later set replaces the earlier value
     * without any check.
     */
    private static String serviceUrl; // 服务地址
    private static String clientID; // 客户端ID
    private static String clientSecret; // 钥匙
    private static String platCode; // 平台ID

    public static String getServiceUrl() {
        return serviceUrl;
    }

    public static void setServiceUrl(String serviceUrl) {
        ApiClientConfig.serviceUrl = serviceUrl;
    }

    public static String getClientID() {
        return clientID;
    }

    public static void setClientID(String clientID) {
        ApiClientConfig.clientID = clientID;
    }

    public static String getClientSecret() {
        return clientSecret;
    }

    public static void setClientSecret(String clientSecret) {
        ApiClientConfig.clientSecret = clientSecret;
    }

    public static String getPlatCode() {
        return platCode;
    }

    public static void setPlatCode(String platCode) {
        ApiClientConfig.platCode = platCode;
    }
}
