/*
 * A read-only pair of a user's id and name; uid is boxed and may be null.
 */
package com.mivevan.pelvelix.api.infos;

/**
 * 答题人员
 */
public class AnswerUserInfo {
    private Long uid;
    private String name;

    public Long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
