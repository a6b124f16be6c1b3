/*
 * Checked exception carrying a numeric return code, which is also put into the message: code 2
 * gives "api service error, code 2".
 */
package com.mivevan.pelvelix.api.client;

/**
 * 服务调用异常，code 为返回码（见 ApiCodeMessage）
 */
public class ApiServiceException extends Exception {
    private Integer code;

    public ApiServiceException(int code) {
        super("api service error, code " + code);
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
