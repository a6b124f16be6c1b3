/*
 * A tag-text editor built on the field-edit screen's layout and edit text, which returns the
 * entered text as the "text" extra with RESULT_OK. When "can_edit" is false the done button is
 * hidden and the field is disabled, so the user can only read the text.
 */
package com.pelvelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvelix.dddd.R;

/**
 * 标签文本短信息编辑
 */
public class PictureTagTextEditActivity extends MyInfoFieldEditActivity {

	private final String TAG = PictureTagTextEditActivity.class.getSimpleName();

	private boolean canEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent() != null){
			// Editing stays on when the extra is absent.
			canEdit = getIntent().getBooleanExtra("can_edit", true);
		}
		Button doneBtn = (Button) findViewById(R.id.btn_right);
		EditText editText = getEditText();
		if(canEdit){
			doneBtn.setVisibility(View.VISIBLE);
		}else {
			doneBtn.setVisibility(View.GONE);
			editText.setEnabled(false);
		}
		getEditText().setHint("请输入"+ getResources().getString(R.string.tag_content));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				setResult(RESULT_CANCELED);
				this.finish();
				break;
			case R.id.btn_right:
				// Empty input shows the hint as a toast and keeps the screen open.
				if(TextUtils.isEmpty(getEditText().getText().toString())){
					Toast.makeText(this, getEditText().getHint(), Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent();
					intent.putExtra("text", getEditText().getText().toString());
					setResult(RESULT_OK, intent);
					this.finish();
				}
				break;
		}
	}

}
