package com.mivevan.pelvelix.api;

/**
 * APP中签名密钥
 */
public class ApiKeys {
    /**
     * 签名密钥
     */
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * AES加密密钥
     */
    public static final String AES_KEY = "YOUR_AES_KEY";

}
