package com.pelvelix.upgrader;

/**
 * Receives the text of a version check. UpdateUtils calls both methods on the main thread.
 */
public interface UpdateObserver {

    /**
     * Turns the response text into a result; the text is "cancel" when the check was cancelled.
     */
    CheckResult doCheck(String responseText);

    /**
     * Acts on the result of doCheck.
     */
    void onCheckResult(CheckResult result);
}
