/*
 * One page of questions with a total count; total is 0 when absent.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.List;

/**
 * 题库分页结果
 */
public class QuestionListInfo {
    private int total;
    private List<QuestionInfo> list;

    public int getTotal() {
        return total;
    }

    public List<QuestionInfo> getList() {
        return list;
    }
}
