package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/content/list 请求对象
 */
public class GetContentsRequest extends BaseNeedAuthRequest {
}
