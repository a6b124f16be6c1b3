/*
 * Closes the error dialog when OK is pressed and finishes the activity held by the owning
 * answer-list callback; the cancel button does nothing.
 */
package com.pelvelix.activity;

import android.app.Dialog;

import com.pelvelix.interfaces.DialogButtonsClickEventBack;

class AnswerErrorDialogListener implements DialogButtonsClickEventBack {
    final AnswerListCallback owner;

    AnswerErrorDialogListener(AnswerListCallback callback) {
        owner = callback;
    }

    @Override
    public void okClick(Dialog dialogInterface, Object o) {
        dialogInterface.dismiss();
        owner.activity.finish();
    }

    @Override
    public void cancelClick(Object o) {

    }
}
