package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/user/recent/save 请求对象
 */
public class RecentSaveRequest extends BaseNeedAuthRequest {
}
