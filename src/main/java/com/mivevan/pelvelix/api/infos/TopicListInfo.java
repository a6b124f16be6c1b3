package com.mivevan.pelvelix.api.infos;

import java.util.List;

/**
 * 题目集分页结果
 */
public class TopicListInfo {
    private int total;
    private List<TopicInfo> list;

    public int getTotal() {
        return total;
    }

    public List<TopicInfo> getList() {
        return list;
    }
}
