/*
 * Hook run before the background work; its exceptions are logged.
 */
package com.pelvelix.http;

public interface CallEarliest<T> {
    public void onCallEarliest()throws Exception;
}
