/*
 * Pairs a count with a list of QuestionRecordInfo, both set separately. count is neither derived
 * from nor checked against the list size.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.List;

public class QuestionRecordsInfo {

    private Integer count;
    private List<QuestionRecordInfo> list;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public List<QuestionRecordInfo> getList() {
        return list;
    }

    public void setList(List<QuestionRecordInfo> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Each record prints through its own toString, and an unset list prints as null.
        return "QuestionRecordsInfo{" +
                "count=" + count +
                ", list=" + list +
                '}';
    }
}
