/*
 * A single-field editor that shows the title and text passed in its Intent. The right-hand button
 * returns the typed text as the text extra with RESULT_OK, while the back arrow and the back key
 * return RESULT_CANCELED. The caller reads the result in onActivityResult. Subclasses call
 * getEditText() after super.onCreate to set their hint.
 */
package com.pelvelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.view.ProgressDialogCustom;

/**
 * 用户信息修改
 * 
 */
public class MyInfoFieldEditActivity extends AbstractFragmentActivity implements View.OnClickListener {

	/**
	 * TAG
	 */
	private final String TAG = MyInfoFieldEditActivity.class.getSimpleName();

	// 标签
	private String title = "";
	// 默认值
	private String defaultVal = "";

	// 输入框
	private EditText editText;

	// 加载进度框
	private ProgressDialogCustom myProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_field_edittext);
		// 查找控件
		findViewById();
	}

	/**
	 * 查找控件
	 */
	public void findViewById() {

		// 标题栏
		ImageView btnView = (ImageView) this.findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);

		// 完成按钮
		Button doneBtn = (Button) this.findViewById(R.id.btn_right);
		doneBtn.setVisibility(View.VISIBLE);
		// A transparent background makes the right-hand title-bar button show only its done text.
		doneBtn.setBackgroundResource(R.drawable.transparent); // 透明
		doneBtn.setText(this.getResources().getString(R.string.btn_done));
		doneBtn.setOnClickListener(this);

		TextView topTitleView = (TextView) this.findViewById(R.id.title);

		editText = (EditText) this.findViewById(R.id.textEditText);

		// 标题、默认值
		if (getIntent() != null) {
			// getStringExtra returns null for a missing extra, and that null replaces the
			// empty-string defaults.
			title = getIntent().getStringExtra("title");
			defaultVal = getIntent().getStringExtra("text");
		}

		topTitleView.setText(title);
		editText.setText(defaultVal);
	}

	/**
	 * Returns null until findViewById() has run inside onCreate, so subclasses must call it after
	 * super.onCreate.
	 */
	public EditText getEditText() {
		return editText;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击标题栏左侧
		case R.id.btn_back:

			// 通知上一界面已取消
			this.setResult(RESULT_CANCELED);

			finish();
			break;

		case R.id.btn_right: {

			Intent intent = new Intent();
			// The text is returned exactly as typed, with no trimming or empty check; the caller
			// shows it and saves it.
			intent.putExtra("text", editText.getText().toString());

			// 将处理后的数据返回给上一界面
			this.setResult(RESULT_OK, intent);

			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void startProgressDialog(int from_id) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(MyInfoFieldEditActivity.this);
			myProgressDialog.setMessage("");
		}
		// Unlike MyInfoActivity, no extra flag gates the dialog here; it shows whenever it is not
		// already showing.
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}

	}

	@Override
	public void stopProgressDialog(int from_id) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports cancellation like the back arrow does, so the caller leaves its row
		// unchanged.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 通知上一界面已取消
			this.setResult(RESULT_CANCELED);

			finish();
		}

		return false;
	}

}
