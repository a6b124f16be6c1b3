/*
 * Reuses the shared single-field editor for the class value and only adds a class hint to its
 * input.
 */
package com.pelvelix.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.pelvelix.dddd.R;

/**
 * 班级
 * 
 */
public class MyInfoFieldClzssActivity extends MyInfoFieldEditActivity {

	/**
	 * TAG
	 */
	private final String TAG = MyInfoFieldClzssActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化
		EditText editText = getEditText();
		// super.onCreate has already created the input, so getEditText() is non-null here.
		editText.setHint(getResources().getString(R.string.clzss_hint));
	}

}
