package com.pelvelix.util;

import android.util.Log;

/**
 * Debug log wrapper over android.util.Log. Nothing is written while the toggle is off.
 */
public class Logcat {

    private static final String TAG = "pelvelix";

    private boolean toggle = false;

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    public void d(String msg) {
        d(TAG, msg);
    }

    public void d(String tag, String msg) {
        if (toggle) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public void e(Exception e, String msg) {
        if (toggle) {
            Log.e(TAG, String.valueOf(msg), e);
        }
    }
}
