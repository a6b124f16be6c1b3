/*
 * Only a read-only flag; a missing result reads as false.
 */
package com.mivevan.pelvelix.api.infos;

/**
 * 用户名注册查询结果
 */
public class IsOpenInfo {
    /**
     * 是否已注册
     */
    private boolean result;

    public boolean getResult() {
        return result;
    }
}
