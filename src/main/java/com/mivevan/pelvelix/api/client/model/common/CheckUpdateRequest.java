/*
 * Request for the update check: a platform code and the current version number, on top of the
 * inherited transport settings.
 */
package com.mivevan.pelvelix.api.client.model.common;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

/**
 * Api：CheckUpdateFunction 请求对象
 */
public class CheckUpdateRequest extends BaseServiceRequest {
    /**
     * 平台代号
     */
    private String platCode;

    /**
     * 当前版本
     */
    private Integer currVersionCode;

    public String getPlatCode() {
        return platCode;
    }

    public void setPlatCode(String platCode) {
        this.platCode = platCode;
    }

    public Integer getCurrVersionCode() {
        return currVersionCode;
    }

    public void setCurrVersionCode(Integer currVersionCode) {
        this.currVersionCode = currVersionCode;
    }

    @Override
    public String toString() {
        // Lists only the two fields declared here; inherited settings such as the timeout are not
        // printed.
        return "CheckUpdateRequest{" +
                "platCode='" + platCode + '\'' +
                ", currVersionCode=" + currVersionCode +
                '}';
    }
}
