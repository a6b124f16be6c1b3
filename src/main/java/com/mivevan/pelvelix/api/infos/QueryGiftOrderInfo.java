/*
 * Wraps a list of GiftOrderInfo entries. Equality and hash code follow the list, so two wrappers
 * are equal when their lists are equal or when both are null.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.List;

public class QueryGiftOrderInfo {
    /**
     * The field has package access, not private, so classes in this package can read or assign it
     * directly without going through the setter.
     */
    List<GiftOrderInfo> list;

    public List<GiftOrderInfo> getList() {
        return list;
    }

    public void setList(List<GiftOrderInfo> list) {
        this.list = list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueryGiftOrderInfo that = (QueryGiftOrderInfo) o;

        return list != null ? list.equals(that.list) : that.list == null;

    }

    @Override
    public int hashCode() {
        // A null list hashes to 0, which matches equals treating two null lists as equal.
        return list != null ? list.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "QueryGiftOrderInfo{" +
                "list=" + list +
                '}';
    }
}
