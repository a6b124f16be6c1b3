/*
 * Holds one advertisement as the server describes it: an id, a title, a type, text content, an
 * image url and a link url that is opened on click.
 */
package com.mivevan.pelvelix.api.infos;

/**
 * 广告
 */
public class AdInfo {
    /**
     * Primitive long, so a missing id reads as 0 rather than null.
     */
    private long id;
    private String title;
    private String type;
    /**
     * Plain text content, stored and returned unchanged.
     */
    private String content;
    /**
     * 图片地址
     */
    private String url;
    /**
     * 点击后打开的地址
     */
    private String linkUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
