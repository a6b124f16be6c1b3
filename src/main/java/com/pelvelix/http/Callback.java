/*
 * Receives the task result, which is null when the work threw.
 */
package com.pelvelix.http;

public interface Callback<T> {
    public void onCallback(T result);
}
