/*
 * Callback that takes an action string, the affected view and its data.
 */
package com.pelvelix.interfaces;

import android.view.View;

public interface QuestionListActionClickEvent {
    public void actionClick(String action, View view, Object data);
}
