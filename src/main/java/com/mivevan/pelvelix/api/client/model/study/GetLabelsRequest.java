package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/content/label/list 请求对象
 */
public class GetLabelsRequest extends BaseNeedAuthRequest {
}
