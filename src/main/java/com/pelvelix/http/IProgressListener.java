/*
 * Receives progress values that doProgressAsync shows in its dialog.
 */
package com.pelvelix.http;

public interface IProgressListener {
    public void onProgressChanged(int pProgress);
}
