package com.mivevan.pelvelix.api.client.model.common;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/message/list 请求对象（消息列表）
 */
public class QueryMessageRequest extends BaseNeedAuthRequest {
}
