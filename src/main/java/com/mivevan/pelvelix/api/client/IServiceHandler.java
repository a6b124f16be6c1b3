package com.mivevan.pelvelix.api.client;

/**
 * onBegin runs before processing, onData gets the result, and onException gets any failure.
 */
public interface IServiceHandler<T> {
    /**
     * 业务处理数据发生异常回调
     *
     * @param e
     */
    void onException(Exception e);

    /**
     * 业务层开始处理数据前的回调
     *
     * @param obj
     */
    void onBegin(Object obj);

    /**
     * 业务层完成数据处理后的回调
     *
     * @param ret
     */
    void onData(T ret);
}
