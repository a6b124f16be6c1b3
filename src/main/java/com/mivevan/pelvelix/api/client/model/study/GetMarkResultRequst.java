package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/topic/mark/result 请求对象
 */
public class GetMarkResultRequst extends BaseNeedAuthRequest {
}
