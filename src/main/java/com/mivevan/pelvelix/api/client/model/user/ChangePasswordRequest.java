/*
 * Holds the old password, the new password and a password type for a password change; all three
 * stay null until set.
 */
package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/user/password/change 请求对象（修改密码）
 */
public class ChangePasswordRequest extends BaseNeedAuthRequest {
    private String oldPassword;
    private String password;
    /**
     * 密码类型
     */
    private Integer type;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Takes a primitive int that is boxed into the Integer field, so once set the type cannot be
     * cleared back to null through this setter.
     */
    public void setType(int type) {
        this.type = type;
    }
}
