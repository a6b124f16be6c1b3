package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/course/del 请求对象
 */
public class DelCourseRequet extends BaseNeedAuthRequest {
}
