/*
 * Reuses the inherited field editor of MyInfoFieldEditActivity and only sets a school hint on its
 * text field once the parent's onCreate has run.
 */
package com.pelvelix.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.pelvelix.dddd.R;

public class MyInfoFieldSchoolActivity extends MyInfoFieldEditActivity {

	private final String TAG = MyInfoFieldSchoolActivity.class.getSimpleName();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EditText editText = this.getEditText();
		editText.setHint(getResources().getString(R.string.school_hint));
	}
}
