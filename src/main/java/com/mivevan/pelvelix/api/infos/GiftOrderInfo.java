/*
 * A read-only record of one gift order: the gift's name, detail, image and price, the order
 * status, the consignee and address, and the order and end times.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.Date;

/**
 * 礼品订单
 */
public class GiftOrderInfo {
    private String name;
    private String detail;
    private String imgPath;
    private Integer price;
    /**
     * The status is a free String, returned as received.
     */
    private String status;
    private String consignee;
    private String address;
    /**
     * Both times are Dates, read from milliseconds wherever Gson has DateDeserializer registered.
     */
    private Date orderTime;
    private Date overTime;

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public String getImgPath() {
        return imgPath;
    }

    public Integer getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getAddress() {
        return address;
    }

    public Date getOrderTime() {
        return orderTime;
    }

    public Date getOverTime() {
        return overTime;
    }
}
