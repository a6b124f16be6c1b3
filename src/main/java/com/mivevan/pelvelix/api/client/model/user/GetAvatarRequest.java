/*
 * Names the one user, by uid, whose avatar is fetched; uid is null until set.
 */
package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

/**
 * Api：/api/user/avatar/{uid} 请求对象
 */
public class GetAvatarRequest extends BaseServiceRequest {
    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
