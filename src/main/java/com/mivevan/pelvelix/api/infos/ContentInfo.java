/*
 * A plain holder for one content part, filled either by the text constructor or field by field.
 */
package com.mivevan.pelvelix.api.infos;

/**
 * 内容：一段文字、图片或语音（type 为 TEXT、IMAGE、VOICE 等，见 AppConfig.ContentType）；
 * 图片、语音的地址在 url，图片上的标签在 labels.
 */
public class ContentInfo {
    private Long id;
    private String type;
    private String text;
    private String url;
    private LabelInfo[] labels;

    /**
     * Leaves every field null for the caller or the JSON reader to fill.
     */
    public ContentInfo() {
    }

    /**
     * 文字内容
     */
    public ContentInfo(String text) {
        // The one-argument form always makes a TEXT part, leaving url, labels and id null.
        this.type = "TEXT";
        this.text = text;
    }

    public Long getId() {
        return id;
    }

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

    public LabelInfo[] getLabels() {
        return labels;
    }

    /**
     * Stores the given array itself; labels stays null until set.
     */
    public void setLabels(LabelInfo[] labels) {
        this.labels = labels;
    }
}
