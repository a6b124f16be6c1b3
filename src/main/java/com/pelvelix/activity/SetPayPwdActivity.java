/*
 * Lets a user set a pay password by phone: the SMS button requests a code for the entered number,
 * and the submit button validates the form and sends a reset request with that code. smsTask
 * starts a 60-second countdown on smsBtn, driven by runnable and timerHandler. On success it
 * registers an SmsObserver whose smsHandler fills in the code field and stops the countdown.
 * foundPwd and smsHandler both cancel the countdown and call reset to re-enable the button. finish
 * and onDestroy unregister the observer so it does not outlive the screen.
 */
package com.pelvelix.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.observer.SmsObserver;
import com.pelvelix.util.StringUtil;
import com.pelvelix.view.ProgressDialogCustom;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.user.PhoneCodeRequest;
import com.mivevan.pelvelix.api.client.model.user.ResetRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;

import java.util.Timer;
import java.util.TimerTask;

public class SetPayPwdActivity extends AbstractFragmentActivity implements
		View.OnClickListener {
	private String title;
	/**
	 * Sent as the request type in foundPwd. It is read from the "type" intent extra and is 2 when
	 * that extra is absent.
	 */
	private int type;

	private final String TAG = SetPayPwdActivity.class.getSimpleName();
	private EditText usernameTextView = null;
	private EditText passwordTextView = null;
	private EditText password2TextView = null;
	private EditText codeTextView = null;
	private Button registerButton = null;

	private ProgressDialogCustom myProgressDialog = null;

	/**
	 * Message 1 shows the remaining seconds and posts runnable again one second later, so each
	 * tick schedules the next. Message 0 ends the loop through reset, because only message 1
	 * reposts.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				timerHandler.postDelayed(runnable, 1000);
				smsBtn.setTextColor(getResources().getColor(R.color.gray));
				smsBtn.setText(count + "秒");
			} else {
				reset();
			}
		}
	};
	/**
	 * Seconds left on the SMS button. smsTask sets it to 60 and runnable decrements it.
	 */
	private int count = 60;
	/**
	 * Trace from 60: the first run makes count 59 and the button shows 59, and so on down to a run
	 * that makes it 0 and shows 0. The next run finds count below 1, sends message 0, and the
	 * button is reset.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (count >= 1) {
				count--;
				timerHandler.sendEmptyMessage(1);
			} else {
				timerHandler.sendEmptyMessage(0);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_forget);
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
			type = getIntent().getIntExtra("type",2);
		}
		findViewById();
		// The keyboard for the phone field is requested after 300 ms by a one-shot Timer. The task
		// cancels its own timer so its thread stops after the single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager
						.showSoftInput(
								usernameTextView,
								0);
			}

		}, 300);
	}

	public void findViewById() {
		TextView topTitleView = (TextView) findViewById(R.id.title);
		// getStringExtra returns null when the intent has no "title" extra, so the header may be
		// empty.
		topTitleView.setText(this.title);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		usernameTextView = (EditText) findViewById(R.id.account);
		passwordTextView = (EditText) findViewById(R.id.password);
		password2TextView = (EditText) findViewById(R.id.password2);
		codeTextView = (EditText) findViewById(R.id.code);
		registerButton = (Button) findViewById(R.id.register);
		registerButton.setOnClickListener(this);
		// smsBtn must be bound here before any countdown message or reset call touches it.
		smsBtn = (Button) findViewById(R.id.smsBtn);
		smsBtn.setOnClickListener(this);
		// The layout is shared, so the password hint is swapped for the pay password hint.
		passwordTextView.setHint(R.string.password_pay_hint);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.smsBtn:
			String phone = usernameTextView.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(SetPayPwdActivity.this,
						getString(R.string.account_hint), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The phone is passed as the async parameter, but call reads the field again when it
			// builds the request.
			smsTask(new String[] { phone });
			break;
		case R.id.register:
			// Checks run in order and only the first failure is shown: phone, new password,
			// trimmed length 6 to 14, confirmation present, confirmation equal to the untrimmed
			// password, then SMS code. For example "abc" stops at the length check with
			// password_hint. foundPwd runs only when every check passes.
			if (TextUtils.isEmpty(usernameTextView.getText().toString())) {
				Toast.makeText(SetPayPwdActivity.this,
						getString(R.string.account_hint), Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(passwordTextView.getText().toString())) {
				Toast.makeText(SetPayPwdActivity.this,
						getString(R.string.password_new_hint),
						Toast.LENGTH_SHORT).show();
			} else if (passwordTextView.getText().toString().trim().length() < 6
					|| passwordTextView.getText().toString().trim().length() > 14) {
				Toast.makeText(SetPayPwdActivity.this,
						getString(R.string.password_hint), Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(password2TextView.getText().toString())) {
				Toast.makeText(SetPayPwdActivity.this,
						getString(R.string.password_new_hint2),
						Toast.LENGTH_SHORT).show();
			} else if (!password2TextView.getText().toString()
					.equals(passwordTextView.getText().toString())) {
				Toast.makeText(SetPayPwdActivity.this,
						getString(R.string.password_error), Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(codeTextView.getText().toString())) {
				Toast.makeText(SetPayPwdActivity.this,
						getString(R.string.sms_code_hine), Toast.LENGTH_SHORT)
						.show();
			} else {
				foundPwd();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Submits the reset through doAsync in three steps. onCallEarliest shows the progress dialog
	 * and stops the countdown before the call. call builds and sends the ResetRequest. onCallback
	 * handles the ServiceResponse.
	 */
	private void foundPwd() {
		doAsync(null, context, new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
				timerHandler.removeCallbacks(runnable);
				reset();
			}
		}, new Callable<ServiceResponse, String>() {

			@Override
			public ServiceResponse call(String... request) throws Exception {
				ResetRequest resetRequest = new ResetRequest();
				resetRequest.setClient(getResources().getString(
						R.string.clientID));
				resetRequest.setType(type);
				resetRequest.setPhoneNumber(usernameTextView.getText()
						.toString());
				resetRequest.setPassword(passwordTextView.getText().toString());
				resetRequest.setCode(codeTextView.getText().toString());
				// The sign is the MD5 of client, phone, password and code in that order, followed
				// by the client secret. Reordering the parts gives a different sign.
				resetRequest.setSign(StringUtil.md5(resetRequest.getClient()
						+ resetRequest.getPhoneNumber()
						+ resetRequest.getPassword()
						+ resetRequest.getCode()
						+ getResources().getString(R.string.clientSecret)));
				ServiceResponse response = DefaultApiService
						.getDefaultApiService().reset(resetRequest);
				return response;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse>() {
			@Override
			public void onCallback(ServiceResponse user) {
				stopProgressDialog(0);
				// A null response counts as failure. On success the result code -1 equals
				// Activity.RESULT_OK, and the screen then closes.
				if (user != null && user.isSuccessful()) {
					Toast.makeText(
							SetPayPwdActivity.this,
							getResources().getString(
									R.string.success_save), Toast.LENGTH_SHORT)
							.show();
					setResult(-1);
					SetPayPwdActivity.this.finish();
				} else {
					String msg = getResources().getString(
							R.string.fail_save);
					Toast.makeText(SetPayPwdActivity.this,
							msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private SmsObserver smsObserver;
	private Button smsBtn;

	/**
	 * Requests an SMS code for the entered phone. The countdown starts before the request is sent,
	 * so the button stays disabled while the request is in flight.
	 */
	private void smsTask(String[] param) {
		doAsync(param, context, new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
				count = 60;
				smsBtn.setEnabled(false);
				smsBtn.setTextColor(getResources().getColor(R.color.gray));
				// The first tick comes after 100 ms, so the seconds appear almost at once instead
				// of after a full second.
				timerHandler.postDelayed(runnable, 100);
			}
		}, new Callable<ServiceResponse, String>() {

			@Override
			public ServiceResponse call(String... param) throws Exception {
				PhoneCodeRequest phoneCodeRequest = new PhoneCodeRequest();
				phoneCodeRequest.setClient(getResources().getString(
						R.string.clientID));
				phoneCodeRequest.setPhoneNumber(usernameTextView.getText()
						.toString());
				// Signed with the MD5 of client, phone and client secret concatenated in that
				// order.
				phoneCodeRequest.setSign(StringUtil.md5(phoneCodeRequest
						.getClient()
						+ phoneCodeRequest.getPhoneNumber()
						+ getResources().getString(R.string.clientSecret)));
				ServiceResponse response = DefaultApiService
						.getDefaultApiService().phoneCode(phoneCodeRequest);
				logcat.d(String.valueOf(response));
				return response;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse>() {

			@Override
			public void onCallback(ServiceResponse response) {
				if (response != null && response.isSuccessful()) {
					// An observer left from an earlier request is unregistered first, so only one
					// watches the SMS provider at a time.
					if (smsObserver != null) {
						getContentResolver()
								.unregisterContentObserver(smsObserver);
					}
					smsObserver = new SmsObserver(SetPayPwdActivity.this,
							smsHandler);
					getContentResolver().registerContentObserver(
							Uri.parse("content://sms/"), true, smsObserver);
					codeTextView.requestFocus();
					Toast.makeText(SetPayPwdActivity.this, "请注意查收短信", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Shows the server message when there is one, otherwise a fixed retry text.
					// The countdown is then cancelled so the user can ask again at once.
					Toast.makeText(
							SetPayPwdActivity.this,
							response == null || TextUtils.isEmpty(response.getMessage()) ? "获取验证码失败，请重新获取"
									: response.getMessage(), Toast.LENGTH_SHORT)
							.show();
					timerHandler.removeCallbacks(runnable);
					reset();
				}
			}
		});
	}

	/**
	 * Re-enables the SMS button and shows the retry label. It does not stop runnable, so each
	 * caller that needs the countdown gone removes the callbacks first.
	 */
	private void reset() {
		smsBtn.setEnabled(true);
		smsBtn.setTextColor(getResources().getColor(R.color.darker_blue));
		smsBtn.setText("重新获取");
	}

	/**
	 * 回显短信
	 */
	private Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null or empty obj does nothing here. A non-empty obj is taken as the code: the
			// countdown stops, the field is filled and the button is re-enabled. The observer is
			// unregistered in either case.
			if (!TextUtils.isEmpty((String) msg.obj)) {
				if (timerHandler != null) {
					timerHandler.removeCallbacks(runnable);
				}
				if (codeTextView != null) {
					codeTextView.setText((String) msg.obj);
				}
				reset();
			}
			if (smsObserver != null) {
				getContentResolver().unregisterContentObserver(smsObserver);
			}

		}
	};

	@Override
	public void finish() {
		// Closing the screen also stops the countdown and the SMS observer, then plays the back
		// transition.
		super.finish();
		if (timerHandler != null) {
			timerHandler.removeCallbacks(runnable);
		}
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public void onDestroy() {
		// Repeats the unregister for teardown that does not pass through finish.
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		super.onDestroy();
	}

	/**
	 * 一般请求进度条
	 */
	@Override
	public void startProgressDialog(int pageIndex) {
		// The dialog is created once and reused. show is skipped when it is already visible, so
		// repeated calls do not stack dialogs.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	/**
	 * 关闭一般请求进度条
	 */
	@Override
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish so the back transition plays. The event is then reported as not
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

}
