/*
 * Upload request holding the file body as a Base64 string plus its extension. It inherits the
 * access token field, and UploadImgRequest reuses these same two fields for images.
 */
package com.mivevan.pelvelix.api.client.model.common;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/upload/file 请求对象（上传文件，POST）
 */
public class UploadFileRequest extends BaseNeedAuthRequest {
    /**
     * 文件内容，Base64
     */
    private String data;
    /**
     * 扩展名
     */
    private String extName;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }
}
