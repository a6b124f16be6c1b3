/*
 * Wraps an API result. code, message and data are body fields mapped by Gson annotations, while
 * returnCode and errorMessage are unannotated status values set through their setters. The status
 * checks combine both kinds: isSuccessful needs returnCode 200 and code 0, and isError needs a
 * non-null returnCode other than 200.
 */
package com.mivevan.pelvelix.api.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivevan.pelvelix.api.ApiCodeMessage;
import com.mivevan.pelvelix.api.client.IServiceResponse;

/**
 * 回应
 *
 * @param <R>
 */
@SuppressWarnings("OverlyCoupledMethod")
public class ServiceResponse<R>
        implements IServiceResponse<R> {

    @Expose
    @SerializedName("code")
    private Integer code = 0;

    @Expose
    @SerializedName("message")
    private String message = "";

    @Expose
    @SerializedName("data")
    private R data;

    /**
     * Starts at 0, so a fresh response reports isDone true, isError true (0 is not 200) and
     * isSuccessful false until setReturnCode is called.
     */
    private Integer returnCode = 0;
    private String errorMessage;

    /**
     * 构造函数
     */
    public ServiceResponse() {
    }

    /**
     * 构造函数
     *
     * @param resp
     */
    public ServiceResponse(ServiceResponse<R> resp) {
        // Copies only the body fields; returnCode and errorMessage keep their defaults. The
        // message is read through getMessage, so an empty message on resp is first filled from
        // ApiCodeMessage, and that filled text is copied. setResponse(resp) copies the same way. A
        // null resp leaves code 0 and message empty.
        if (resp != null) {
            this.code = resp.getCode();
            this.message = resp.getMessage();
            this.setData(resp.getData());
        }
    }

    /**
     * 构造函数
     *
     * @param code
     */
    public ServiceResponse(Integer code) {
        this.code = code;
    }

    /**
     * 构造函数
     *
     * @param data
     */
    public ServiceResponse(R data) {
        this.data = data;
    }

    /**
     * 获取回应信息
     *
     * @param code
     * @param message
     * @return
     */
    public ServiceResponse getResponse(Integer code, String message) {
        this.code = code;
        this.message = message;
        return this;
    }

    /**
     * 设置回应信息
     *
     * @param code
     * @param message
     */
    public void setResponse(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 设置回应信息
     *
     * @param resp
     */
    public void setResponse(ServiceResponse<R> resp) {
        if (resp != null) {
            this.code = resp.getCode();
            this.message = resp.getMessage();
            this.setData(resp.getData());
        }
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        // A null or empty message is replaced on first read by the table text for the code and
        // then stored, so later reads reuse it. For example, code 0 looks up "0", and a null code
        // looks up "null" because of the string concatenation.
        if (message == null || message.isEmpty()) {
            message = ApiCodeMessage.getReturnInfo("" + this.code);
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public R getData() {
        return data == null ? data : data;
    }

    public void setData(R data) {
        this.data = data;
    }

    //调用api时，调用结果是否可用
    @Override
    public boolean isDone() {
        return returnCode != null;
    }

    //请求api respcode=200，且是业务成功
    @Override
    public boolean isSuccessful() {
        // Both boxed values are unboxed here, so when returnCode is 200, code must not be null.
        return returnCode != null && returnCode == 200 && code == 0;
    }

    @Override
    public boolean isError() {
        return returnCode != null && returnCode != 200;
    }

    public Integer getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(Integer returnCode) {
        this.returnCode = returnCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * show object string
     *
     * @return
     */
    @Override
    public String toString() {
        return "ServiceResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", returnCode=" + returnCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
