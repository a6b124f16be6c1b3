package com.mivevan.pelvelix.api.client.model.common;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

/**
 * Api：/api/ad/check 请求对象（广告位检查）
 */
public class CheckAdPositionRequest extends BaseServiceRequest {
}
