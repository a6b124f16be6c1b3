/*
 * A read-only description of a gift: id, name, detail, image path, link, price in points and
 * stock.
 */
package com.mivevan.pelvelix.api.infos;

/**
 * 礼品
 */
public class GiftInfo {
    /**
     * Primitive, so 0 if absent.
     */
    private long id;
    private String name;
    private String detail;
    private String imgPath;
    private String link;
    /**
     * 所需积分
     */
    private Integer price;
    /**
     * 库存
     */
    private int stock;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getLink() {
        return link;
    }

    public Integer getPrice() {
        return price;
    }

    /**
     * Stock is a primitive int, so a missing value reads as 0, whereas price is boxed and reads as
     * null.
     */
    public int getStock() {
        return stock;
    }
}
