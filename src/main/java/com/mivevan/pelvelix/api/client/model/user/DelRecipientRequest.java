/*
 * Names, by id, the one address to delete.
 */
package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/user/my/recipient/del 请求对象（删除收货地址）
 */
public class DelRecipientRequest extends BaseNeedAuthRequest {
    private Long id;

    public Long getId() {
        return id;
    }

    /**
     * Boxes the primitive, so id can be set here but never reset to null.
     */
    public void setId(long id) {
        this.id = id;
    }
}
