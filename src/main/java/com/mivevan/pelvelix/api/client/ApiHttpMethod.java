/*
 * Lists the two HTTP methods an API request can use: GET and POST.
 */
package com.mivevan.pelvelix.api.client;

/**
 * API请求方法.
 */
public enum ApiHttpMethod {
    GET,
    POST;
}
