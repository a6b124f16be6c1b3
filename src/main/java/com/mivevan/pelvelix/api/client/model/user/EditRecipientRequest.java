package com.mivevan.pelvelix.api.client.model.user;

/**
 * Api：/api/user/my/recipient/edit 请求对象（修改收货地址，POST）: the fields of a new address plus its id.
 */
public class EditRecipientRequest extends AddRecipientRequest {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
