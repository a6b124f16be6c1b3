/*
 * Holds the single Base64 image string sent to save the current user's avatar; data stays null
 * until setData is called.
 */
package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/user/avatar/save 请求对象（保存头像，POST）
 */
public class AvatarSaveRequest extends BaseNeedAuthRequest {
    /**
     * 头像图片，Base64
     */
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
