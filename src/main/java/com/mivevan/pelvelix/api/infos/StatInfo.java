/*
 * A read-only statistic: a title and its boxed total, which is null when absent.
 */
package com.mivevan.pelvelix.api.infos;

/**
 * 统计项
 */
public class StatInfo {
    private String title;
    private Integer total;

    public String getTitle() {
        return title;
    }

    public Integer getTotal() {
        return total;
    }
}
