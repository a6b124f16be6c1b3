/*
 * Status contract for API results: done, error and success flags, plus error text.
 */
package com.mivevan.pelvelix.api.client;

/**
 * 服务回应
 *
 * @param <R>
 */
public interface IServiceResponse<R> {

    public String getErrorMessage();

    public boolean isDone();

    public boolean isError();

    public boolean isSuccessful();
}
