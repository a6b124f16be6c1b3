/*
 * Generic callback whose single doAction method produces a T result.
 */
package com.mivevan.pelvelix.api.client;

public interface IServiceCallback<T> {
    /**
     * 执行操作
     *
     * @return
     */
    T doAction();
}
