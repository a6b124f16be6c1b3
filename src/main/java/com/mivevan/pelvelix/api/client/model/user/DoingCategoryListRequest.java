package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/tast/list 请求对象
 */
public class DoingCategoryListRequest extends BaseNeedAuthRequest {
}
