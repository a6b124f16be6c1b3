package com.mivevan.pelvelix.api.client.model.common;

/**
 * Api：/api/upload/img 请求对象（上传图片，POST）; the fields of an UploadFileRequest (data: 图片内容，Base64).
 */
public class UploadImgRequest extends UploadFileRequest {
}
