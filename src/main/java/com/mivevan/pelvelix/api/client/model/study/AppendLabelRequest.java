package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/content/label/append 请求对象
 */
public class AppendLabelRequest extends BaseNeedAuthRequest {
}
