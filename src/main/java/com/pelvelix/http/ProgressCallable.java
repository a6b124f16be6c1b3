/*
 * Background work that can report progress through the supplied listener.
 */
package com.pelvelix.http;

public interface ProgressCallable<O,T> {
    public O call(IProgressListener pProgressListener, T... params)throws Exception;
}
