/*
 * Asks for the avatars of several users at once, with an optional size.
 */
package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

/**
 * Api：/api/user/avatar/get 请求对象（批量取头像）
 */
public class GetAvatarsRequest extends BaseServiceRequest {
    /**
     * 头像尺寸，null 取默认
     */
    private Integer size;
    /**
     * 用户ID，每个ID一个 uids 参数
     */
    private Long[] uids;

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Long[] getUids() {
        return uids;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getUids.
     */
    public void setUids(Long[] uids) {
        this.uids = uids;
    }
}
