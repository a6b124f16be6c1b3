/*
 * Ad-list request whose one own parameter is the position code; it extends BaseServiceRequest
 * directly rather than BaseNeedAuthRequest, so it has no access_token field.
 */
package com.mivevan.pelvelix.api.client.model.common;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

/**
 * Api：/api/ad/list 请求对象（广告列表）
 */
public class AdListRequest extends BaseServiceRequest {
    /**
     * 广告位代号
     */
    private String positionCode;

    public String getPositionCode() {
        return positionCode;
    }

    public void setPositionCode(String positionCode) {
        this.positionCode = positionCode;
    }
}
