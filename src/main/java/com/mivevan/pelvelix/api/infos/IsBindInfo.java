/*
 * The answer to the is-bind query: a yes/no result and a user name.
 */
package com.mivevan.pelvelix.api.infos;

/**
 * 第三方账号绑定查询结果
 */
public class IsBindInfo {
    /**
     * 是否已绑定
     */
    private boolean result;
    /**
     * 已绑定的用户名
     */
    private String userName;

    /**
     * Primitive boolean, so a missing result reads as false.
     */
    public boolean getResult() {
        return result;
    }

    public String getUserName() {
        return userName;
    }
}
