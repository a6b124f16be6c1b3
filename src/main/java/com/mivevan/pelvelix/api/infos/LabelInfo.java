/*
 * One label on an image, with a type, text, url and position, all settable.
 */
package com.mivevan.pelvelix.api.infos;

/**
 * 图片上的标签；x、y 为标签在图片上的位置
 */
public class LabelInfo {
    private String type;
    private String text;
    private String url;
    /**
     * x and y are primitive ints, so a label given no position sits at 0,0.
     */
    private int x;
    private int y;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
