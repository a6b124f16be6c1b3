/*
 * Read-only proxy host and port; nothing here sets them, so they default to null and 0.
 */
package com.mivevan.pelvelix.api.client;

/**
 * HTTP代理（地址、端口）
 */
public class ApiHttpProxy {
    private String ip;
    private int port;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
