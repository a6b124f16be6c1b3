package com.mivevan.pelvelix.api.infos;

/**
 * 收货地址
 */
public class UserAddressInfo {
    private long id;
    private Long uid;
    private String consignee;
    private String phoneNumber;
    private String tel;
    private String district;
    private String address;
    private String postCode;
    /**
     * 默认地址
     */
    private Boolean def;

    public long getId() {
        return id;
    }

    public Long getUid() {
        return uid;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTel() {
        return tel;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getPostCode() {
        return postCode;
    }

    public Boolean getDef() {
        return def;
    }
}
