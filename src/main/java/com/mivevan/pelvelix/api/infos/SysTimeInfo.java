/*
 * Server time in milliseconds, read-only, 0 when absent.
 */
package com.mivevan.pelvelix.api.infos;

/**
 * 服务器时间
 */
public class SysTimeInfo {
    /**
     * 毫秒
     */
    private long time;

    public long getTime() {
        return time;
    }
}
