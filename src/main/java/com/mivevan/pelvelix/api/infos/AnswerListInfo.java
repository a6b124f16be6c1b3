/*
 * Wraps one page of answers as a list; the list stays null until it is filled.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.List;

/**
 * 题目答案分页结果
 */
public class AnswerListInfo {
    private List<QuestionAnswerInfo> list;

    public List<QuestionAnswerInfo> getList() {
        return list;
    }

    public void setList(List<QuestionAnswerInfo> list) {
        this.list = list;
    }
}
