/*
 * Wraps one page of answer replies; it has only a getter.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.List;

/**
 * 答案回复分页结果
 */
public class AnswerReplyListInfo {
    private List<AnswerReplyInfo> list;

    public List<AnswerReplyInfo> getList() {
        return list;
    }
}
