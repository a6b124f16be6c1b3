/*
 * Gift exchange order: which gift and how many, the shipping details (consignee, phone, area,
 * address, zip code) and the pay password. The strings are stored as given. giftId and exchangeNum
 * are wrappers filled from primitives, so they stay null until set and can't be cleared
 * afterwards.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/gift/change 请求对象（兑换礼品，POST）
 */
public class ChangeGiftRequest extends BaseNeedAuthRequest {
    private String address;
    private String areaName;
    /**
     * 收货人
     */
    private String consignee;
    /**
     * 兑换数量
     */
    private Integer exchangeNum;
    private Long giftId;
    /**
     * 支付密码
     */
    private String payPassword;
    private String phone;
    /**
     * Kept as a String, so leading zeros in the code are preserved.
     */
    private String zipCode;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public Integer getExchangeNum() {
        return exchangeNum;
    }

    /**
     * Any int is stored as is, including zero or a negative number; no range check happens in this
     * class.
     */
    public void setExchangeNum(int exchangeNum) {
        this.exchangeNum = exchangeNum;
    }

    public Long getGiftId() {
        return giftId;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
