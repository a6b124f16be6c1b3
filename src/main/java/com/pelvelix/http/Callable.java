/*
 * Background work for doAsync that turns the task's params into a result.
 */
package com.pelvelix.http;

public interface Callable<O,T> {
    public O call(T... params)throws Exception;
}
