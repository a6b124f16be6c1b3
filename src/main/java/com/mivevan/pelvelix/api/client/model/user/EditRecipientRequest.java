package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/user/my/recipient/edit 请求对象（修改收货地址，POST）
 */
public class EditRecipientRequest extends BaseNeedAuthRequest {
    private String address;
    private String consignee;
    /**
     * 默认地址
     */
    private Boolean def;
    private String district;
    private Long id;
    private String phoneNumber;
    private String postCode;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public Boolean getDef() {
        return def;
    }

    public void setDef(boolean def) {
        this.def = def;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }
}
