/*
 * Wraps the list of gifts returned by a gift query.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.List;

/**
 * 礼品查询结果
 */
public class QueryGiftInfo {
    private List<GiftInfo> list;

    public List<GiftInfo> getList() {
        return list;
    }
}
