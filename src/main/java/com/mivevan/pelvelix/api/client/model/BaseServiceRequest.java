/*
 * Holds the transport settings shared by request objects: timeout, two cache levels, cache
 * lifetime, retry count, gzip flag and proxy. Concrete requests extend it and add their own query
 * fields. Every getter here carries @ParamIgnore, while the setters do not. Only requestTimeout
 * and gzipEnable have defaults; the rest stay null until set.
 */
package com.mivevan.pelvelix.api.client.model;

import com.mivevan.pelvelix.api.annotation.ParamIgnore;
import com.mivevan.pelvelix.api.client.ApiHttpProxy;
import com.mivevan.pelvelix.api.client.IServiceRequest;

/**
 * 服务请求基类
 */
public abstract class BaseServiceRequest implements IServiceRequest {

    /**
     * The value is in milliseconds. An instance keeps 30000 unless setRequestTimeout is called,
     * and null can be set because the type is boxed.
     */
    private Integer requestTimeout = 30000;//请求超时 30秒

    /**
     * These four settings start as null rather than zero, so code that reads them through the
     * getters must handle null before unboxing.
     */
    private Integer cacheLevelForResult;
    private Integer cacheLevelForRefresh;
    private Long cacheAlive;
    private Integer retries;
    /**
     * Compression is on unless setGzipEnable(false) or null is set.
     */
    private Boolean gzipEnable = true;
    private ApiHttpProxy proxy;

    /** ===================getter/setter=============================*/

    @ParamIgnore
    public Integer getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(Integer requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    @ParamIgnore
    public Integer getCacheLevelForResult() {
        return cacheLevelForResult;
    }

    public void setCacheLevelForResult(Integer cacheLevelForResult) {
        this.cacheLevelForResult = cacheLevelForResult;
    }

    @ParamIgnore
    public Integer getCacheLevelForRefresh() {
        return cacheLevelForRefresh;
    }

    public void setCacheLevelForRefresh(Integer cacheLevelForRefresh) {
        this.cacheLevelForRefresh = cacheLevelForRefresh;
    }

    @ParamIgnore
    public Long getCacheAlive() {
        return cacheAlive;
    }

    public void setCacheAlive(Long cacheAlive) {
        this.cacheAlive = cacheAlive;
    }

    @ParamIgnore
    public Boolean getGzipEnable() {
        return gzipEnable;
    }

    public void setGzipEnable(Boolean gzipEnable) {
        this.gzipEnable = gzipEnable;
    }

    @ParamIgnore
    public Integer getRetries() {
        return retries;
    }

    public void setRetries(Integer retries) {
        this.retries = retries;
    }

    @ParamIgnore
    public ApiHttpProxy getProxy() {
        return proxy;
    }

    public void setProxy(ApiHttpProxy proxy) {
        this.proxy = proxy;
    }

    /** ===================debug=============================*/

    //show debug message

    @Override
    public String toString() {
        // Prints only these base fields. The subclasses shown here that override toString print
        // only their own fields, so their output leaves out these settings.
        return "BaseServiceRequest{" +
                "requestTimeout=" + requestTimeout +
                ", cacheLevelForResult=" + cacheLevelForResult +
                ", cacheLevelForRefresh=" + cacheLevelForRefresh +
                ", cacheAlive=" + cacheAlive +
                ", retries=" + retries +
                ", gzipEnable=" + gzipEnable +
                ", proxy=" + proxy +
                '}';
    }
}
