/*
 * A plain bean for one stored draft option, linked to its question by qid, that also gathers the
 * option's content items in memory so an option can be handled together with its content.
 */
package com.pelvelix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A draft option of a question (table optionInfo); myid is the rowid, isRight 1 for a right answer.
 */
public class MyQuOptionInfo {

    private long myid;
    private long qid;
    private String label;
    private int isRight;
    /**
     * Starts as an empty list so items can be added at once; the getter returns the live list, and
     * the setter replaces the reference.
     */
    private List<MyQuOptionContentInfo> contentInfoList = new ArrayList<MyQuOptionContentInfo>();

    public long getMyid() {
        return myid;
    }

    public void setMyid(long myid) {
        this.myid = myid;
    }

    public long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIsRight() {
        return isRight;
    }

    public void setIsRight(int isRight) {
        this.isRight = isRight;
    }

    public List<MyQuOptionContentInfo> getContentInfoList() {
        return contentInfoList;
    }

    public void setContentInfoList(List<MyQuOptionContentInfo> contentInfoList) {
        this.contentInfoList = contentInfoList;
    }
}
