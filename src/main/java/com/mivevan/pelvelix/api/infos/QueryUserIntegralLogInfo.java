/*
 * Wraps a list of UserIntegralLogInfo entries. It can be built empty with the no-argument
 * constructor or around a given list, and its equals and hashCode follow the list.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.List;

public class QueryUserIntegralLogInfo {
    private List<UserIntegralLogInfo> list;

    public List<UserIntegralLogInfo> getList() {
        return list;
    }

    public void setList(List<UserIntegralLogInfo> list) {
        this.list = list;
    }

    public QueryUserIntegralLogInfo() {
    }

    /**
     * Keeps the given list itself, not a copy. Changes made later through the caller's reference
     * therefore show here and also change hashCode.
     */
    public QueryUserIntegralLogInfo(List<UserIntegralLogInfo> list) {
        this.list = list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueryUserIntegralLogInfo that = (QueryUserIntegralLogInfo) o;

        // Two wrappers whose lists are both null are equal. A null list on one side and a non-null
        // list on the other are not equal.
        return list != null ? list.equals(that.list) : that.list == null;

    }

    @Override
    public int hashCode() {
        return list != null ? list.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "QueryUserIntegralLogInfo{" +
                "list=" + list +
                '}';
    }
}
