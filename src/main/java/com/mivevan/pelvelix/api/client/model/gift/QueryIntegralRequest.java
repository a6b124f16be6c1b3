/*
 * Field-free subclass that adds nothing to BaseNeedAuthRequest.
 */
package com.mivevan.pelvelix.api.client.model.gift;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

public class QueryIntegralRequest extends BaseNeedAuthRequest {
    //不存在uid 属性， 当前登陆用户查看当前用户积分
}
