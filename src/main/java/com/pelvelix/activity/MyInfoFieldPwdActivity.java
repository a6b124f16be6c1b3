/*
 * Collects the old password and a new password typed twice, checks them, and returns them to the
 * calling activity as a result instead of sending them anywhere itself. findViewById wires the
 * back and done buttons and puts the "title" extra in the header. onClick validates the fields and
 * either shows a toast or finishes with RESULT_OK. The back button and the back key both finish
 * with RESULT_CANCELED. Every exit goes through finish, which plays the back animation.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.dddd.R;
import com.pelvelix.view.ProgressDialogCustom;

public class MyInfoFieldPwdActivity extends AbstractFragmentActivity implements View.OnClickListener {

	private final String TAG = MyInfoFieldPwdActivity.class.getSimpleName();
	private ProgressDialogCustom myProgressDialog;
	private EditText editText;
	private EditText editText2;
	private EditText editOldText;
	private String title = "";

	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_field_password);
		findViewById();
	}
	
	/**
	 * 获取控件id
	 */
	public void findViewById() {
		// The back image and the right-hand button share this activity as listener, so onClick
		// tells them apart by view id.
		ImageView btnView =(ImageView) findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);
		Button bt_home = (Button) this.findViewById(R.id.btn_right);
		bt_home.setVisibility(View.VISIBLE);
		bt_home.setBackgroundResource(R.drawable.transparent);
		bt_home.setText(getResources().getString(R.string.btn_done));
		bt_home.setOnClickListener(this);
		
		TextView topTitleView = (TextView) findViewById(R.id.title);

		editOldText = (EditText) findViewById(R.id.old_pwd);
		editText = (EditText) findViewById(R.id.edit_pwd);
		editText2 = (EditText) findViewById(R.id.edit_pwd2);
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
		}
		topTitleView.setText(title);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_right:
			String oldPwd_str = editOldText.getText().toString();
			String pwd_str = editText.getText().toString();
			String pwd_str2 = editText2.getText().toString();
			// Checks stop at the first failure, and the old password is tested first. The new
			// fields are trimmed only for the emptiness test, so "  " counts as empty, but the
			// equality test and the returned value use the untrimmed text, so "abc " and "abc" do
			// not match.
			if(TextUtils.isEmpty(oldPwd_str)){
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(context, getResources().getString(R.string.password_old_hint), 0).show();
			}else if(TextUtils.isEmpty(pwd_str.trim()) || TextUtils.isEmpty(pwd_str2.trim())){
				Toast.makeText(context, getResources().getString(R.string.password_hint), 0).show();
			}else if(!pwd_str.equals(pwd_str2)){
				Toast.makeText(context, getResources().getString(R.string.password_error), 0).show();
			}else{
				// Both passwords go back as extras "pwd" and "old_pwd"; the caller must read them
				// from onActivityResult to do the actual change.
				Intent intent = new Intent();
				intent.putExtra("pwd",pwd_str);
				intent.putExtra("old_pwd",oldPwd_str);
				setResult(Activity.RESULT_OK,intent);				
				finish();
			}
			break;
		}
	}

	@Override
	public void startProgressDialog(int pageIndex) {
		// The dialog is created once and reused on later calls; pageIndex is not used.
		if (this.myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(MyInfoFieldPwdActivity.this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	@Override
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	public void finish() {
		super.finish();
		// The animation is set after super.finish so it replaces the default exit transition.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	/**
	 * The back key cancels exactly as the back button does; false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		return false;
	}
}
