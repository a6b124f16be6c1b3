/*
 * Request for the about call, holding a platform code and a version code as text, on top of the
 * inherited transport settings.
 */
package com.mivevan.pelvelix.api.client.model.common;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

public class GetAboutRequest extends BaseServiceRequest {
    /**
     * 平台代号
     */
    private String platCode;
    private String versionCode;

    public GetAboutRequest() {
    }

    /**
     * Sets only platCode. versionCode stays null until setVersionCode is called, and the inherited
     * defaults still apply.
     */
    public GetAboutRequest(String platCode) {
        this.platCode = platCode;
    }

    public String getPlatCode() {
        return platCode;
    }

    public void setPlatCode(String platCode) {
        this.platCode = platCode;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        return "GetAboutRequest{" +
                "platCode='" + platCode + '\'' +
                ", versionCode='" + versionCode + '\'' +
                '}';
    }
}
