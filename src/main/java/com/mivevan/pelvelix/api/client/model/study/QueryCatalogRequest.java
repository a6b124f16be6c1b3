package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/catalog/list 请求对象
 */
public class QueryCatalogRequest extends BaseNeedAuthRequest {
}
