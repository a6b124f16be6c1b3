/*
 * Describes one answer option with an id, a label, content as an array of ContentInfo and a
 * currect flag. Three constructors cover an empty option, a label with a flag and no content, and
 * a label whose content is built from plain text. Equality rests on id alone.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.Arrays;

public class QuestionOptionInfo {
    private Long id;
    private String label;
    private ContentInfo[] content;
    private Boolean currect;

    public QuestionOptionInfo() {
    }

    /**
     * Leaves content null, so callers reading getContent must allow for a null array.
     */
    public QuestionOptionInfo(String label, Boolean currect) {
        this.label = label;
        this.currect = currect;
    }

    public QuestionOptionInfo(String label, String text, Boolean currect) {
        this.label = label;
        // Wraps the text in a one-element array. For example, passing the text "4" gives content
        // holding exactly one ContentInfo built from "4".
        this.content = new ContentInfo[]{new ContentInfo(text)};
        this.currect = currect;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ContentInfo[] getContent() {
        return content;
    }

    public void setContent(ContentInfo[] content) {
        this.content = content;
    }

    public Boolean getCurrect() {
        return currect;
    }

    public void setCurrect(Boolean currect) {
        this.currect = currect;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuestionOptionInfo that = (QuestionOptionInfo) o;

        // Options made by these constructors have no id. Until an id is set, any two options
        // compare equal, whatever their label, content or currect value.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "QuestionOptionInfo{" +
                "id=" + id +
                ", label='" + label + '\'' +
                ", content=" + Arrays.toString(content) +
                ", currect=" + currect +
                '}';
    }
}
