package com.mivevan.pelvelix.api.infos;

/**
 * 用户头像
 */
public class UserAvatersInfo {
    private Long uid;
    private String url;

    public Long getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }
}
