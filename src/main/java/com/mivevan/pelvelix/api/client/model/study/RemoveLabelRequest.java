package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/content/label/remove 请求对象
 */
public class RemoveLabelRequest extends BaseNeedAuthRequest {
}
