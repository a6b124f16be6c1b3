/*
 * Gives points to a recipient identified by number, authorised by the pay password. giveNum is an
 * Integer set from an int, so it is null until set and then holds any int, zero and negatives
 * included.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/gift/give 请求对象（赠送积分，POST）
 */
public class GiveGiftRequest extends BaseNeedAuthRequest {
    /**
     * 受赠人号码
     */
    private String doneeNo;
    private Integer giveNum;
    /**
     * 支付密码
     */
    private String payPassword;

    public String getDoneeNo() {
        return doneeNo;
    }

    public void setDoneeNo(String doneeNo) {
        this.doneeNo = doneeNo;
    }

    public Integer getGiveNum() {
        return giveNum;
    }

    public void setGiveNum(int giveNum) {
        this.giveNum = giveNum;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }
}
