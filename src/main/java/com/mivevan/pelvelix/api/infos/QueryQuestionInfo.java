/*
 * Pairs a count with a list of QuestionDetailInfo. count is set separately and is never checked
 * against list.size(), so the two values can differ.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.List;

public class QueryQuestionInfo {

    private Integer count;

    private List<QuestionDetailInfo> list;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public List<QuestionDetailInfo> getList() {
        return list;
    }

    public void setList(List<QuestionDetailInfo> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // The list prints through List.toString, so every QuestionDetailInfo in it is printed in
        // full.
        return "QueryQuestionInfo{" +
                "count=" + count +
                ", list=" + list +
                '}';
    }
}
