/*
 * Wraps Toast.makeText and centres the toast. It returns the toast without showing it, so callers
 * must call show().
 */
package com.pelvelix.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 自定义Toast
 */
public class MyToast {
	/** 创建Toast */
	public static Toast makeTextAtCenter(Context context, String message,
			int duration) {
		Toast toast = Toast.makeText(context, message, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);

		return toast;
	}
}
