/*
 * Collects a piece of feedback from the user and sends it with the phone number of the logged-in
 * user from AppContext. Submit refuses empty or blank text. Otherwise feedBack hands the text to
 * doAsync along with three pieces: a step that shows the progress dialog, a request that builds
 * FeedBackSaveRequestBase and calls feedBackSave, and a handler that hides the dialog and reacts
 * to the response code. Success closes the screen, while errors leave it open so the text can be
 * sent again.
 */
package com.pelvelix.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.AppContext;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.view.ProgressDialogCustom;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.common.FeedBackSaveRequestBase;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.FeedBackInfo;
import com.mivevan.pelvelix.api.infos.UserInfo;

public class FeedbackActivity extends AbstractFragmentActivity implements
		OnClickListener {
	
	private final String TAG = FeedbackActivity.class.getSimpleName();
	private ProgressDialogCustom myProgressDialog;
	private EditText editText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		findViewById();
	}

	/**
	 * Shares its name with the framework's findViewById but takes no arguments; it wires the back
	 * and submit buttons, sets the title and attaches textWatcher.
	 */
	public void findViewById() {
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);
		Button doneBtn = (Button) findViewById(R.id.btnSubmit);
		doneBtn.setOnClickListener(this);
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText(getString(R.string.feedback));
		editText = (EditText) findViewById(R.id.txt);
		editText.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back reports RESULT_CANCELED to the caller.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btnSubmit:
			// Text that is empty after trimming is refused, but feedBack sends it untrimmed.
			if (!TextUtils.isEmpty((editText.getText().toString().trim()))) {
				feedBack();
			} else {
				Toast.makeText(this, "请输入您的宝贵意见",
						android.widget.Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void feedBack() {
		
		// The text goes in as the one element of the params array and comes back in call as
		// params[0].
		this.doAsync(new String[]{editText.getText().toString()}, this, new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
				FeedbackActivity.this.startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<FeedBackInfo>, String>() {

			@Override
			public ServiceResponse<FeedBackInfo> call(String... params)throws Exception {
				
				FeedBackSaveRequestBase requestBase = new FeedBackSaveRequestBase();
				
				AppContext app = (AppContext)FeedbackActivity.this.getApplication();
				UserInfo userInfo = app.getmUser();
				
				// The contact field is the logged-in user's phone number from AppContext.getmUser.
				requestBase.setContact(userInfo.getPhoneNumber());
				requestBase.setContent(params[0]);
				
				return DefaultApiService.getDefaultApiService().feedBackSave(requestBase);
			}
		}, new Callback<ServiceResponse<FeedBackInfo>>() {

			@Override
			public void onCallback(
					ServiceResponse<FeedBackInfo> ret) {
				
				FeedbackActivity.this.stopProgressDialog(0);
				// Code 0 means saved: a success toast, then the screen closes; a null response or
				// null code falls to the generic error.
				if (null != ret && ret.getCode() != null
						&& ret.getCode() == 0) {
					Toast.makeText(FeedbackActivity.this,
							getString(R.string.success_submit),android.widget.Toast.LENGTH_SHORT).show();
					finish();
					
				} else if (null != ret && ret.getCode() != null
						&& (ret.getCode() == 99 || ret.getCode() == 210002)) {
					// Codes 99 and 210002 both show the err_word_sensitive message, and the screen
					// stays open.
					Toast.makeText(FeedbackActivity.this,
							getResources().getString(R.string.err_word_sensitive),android.widget.Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(FeedbackActivity.this,
							getString(R.string.err_submit),android.widget.Toast.LENGTH_SHORT).show();
					
				}
				
			}
		});
	}

	@Override
	public void startProgressDialog(int pageIndex) {
		// The dialog is created on first use and reused after that; pageIndex is ignored, and show
		// is skipped if it is already visible.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	@Override
	public void stopProgressDialog(int pageIndex) {
		// Does nothing if startProgressDialog has never run.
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
		// Every key returns false without reaching the superclass; only Back does anything,
		// reporting RESULT_CANCELED and closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return false;
	}
	
	/**
	 * Only afterTextChanged acts: an empty box is centred, while any typed text is aligned
	 * top-left.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(editText.getText().toString())) {
				editText.setGravity(Gravity.CENTER);
			} else {
				editText.setGravity(Gravity.TOP | Gravity.LEFT);
			}
		}
	};

}
