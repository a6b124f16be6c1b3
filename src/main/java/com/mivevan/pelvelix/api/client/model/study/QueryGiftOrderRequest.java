package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/gift/query/order 请求对象（我的礼品订单，POST）
 */
public class QueryGiftOrderRequest extends BaseNeedAuthRequest {
}
