/*
 * Screen for binding or resetting a phone number with an SMS verification code. The user types a
 * number and taps the SMS button, which requests a code through phoneCode; the user then submits
 * the number and code through reset. Both calls go through doAsync, which takes a UI pre-step, a
 * background call and a UI callback. While a code is pending, timerHandler and runnable drive a
 * 60-second countdown on the button. An SmsObserver watching the SMS content provider can fill the
 * code field through smsHandler, and the shared isCancelled flag drops a phoneCode reply that
 * arrives after the countdown ends or the screen closes.
 */
package com.pelvelix.activity;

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
import com.pelvelix.http.Callback;
import com.pelvelix.observer.SmsObserver;
import com.pelvelix.util.StringUtil;
import com.pelvelix.view.ProgressDialogCustom;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.user.PhoneCodeRequest;
import com.mivevan.pelvelix.api.client.model.user.ResetRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;

import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneActivity extends AbstractFragmentActivity implements
		View.OnClickListener {

	private final String TAG = BindPhoneActivity.class.getSimpleName();

	private EditText usernameTextView = null;
	private EditText codeTextView = null;
	private Button registerButton = null;
	private ProgressDialogCustom myProgressDialog = null;
	/**
	 * Read from the "title" intent extra before findViewById runs, so the header can show it; it
	 * stays null if the extra is absent.
	 */
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone);
		if (getIntent() != null)
			title = getIntent().getStringExtra("title");
		findViewById();
		
		//弹出键盘
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(usernameTextView, 0);
			}
		}, 300);
	}

	/**
	 * Binds the views and sets this activity as click listener for the back, submit and SMS
	 * buttons. It must run after setContentView and after title is read, because it writes title
	 * into the header.
	 */
	public void findViewById() {
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText(title);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		usernameTextView = (EditText) findViewById(R.id.account);
		codeTextView = (EditText) findViewById(R.id.code);
		registerButton = (Button) findViewById(R.id.register);
		registerButton.setOnClickListener(this);
		smsBtn = (Button) findViewById(R.id.smsBtn);
		smsBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// An empty phone number only shows a hint toast. Otherwise smsTask starts the countdown
		// and the code request.
		case R.id.smsBtn:
			String phone = usernameTextView.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, getString(R.string.account_hint), Toast.LENGTH_SHORT)
						.show();
			} else {
				smsTask(new String[] { phone });
			}

			break;
		// Both fields must be non-empty before foundPwd runs. The phone number is checked first,
		// so a fully empty form shows only the phone hint.
		case R.id.register:
			if (TextUtils.isEmpty(usernameTextView.getText().toString())) {
				Toast.makeText(this,getString(R.string.account_hint),Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(codeTextView.getText().toString())) {
				Toast.makeText(this, getString(R.string.sms_code_hine), Toast.LENGTH_SHORT)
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
	 * Sends the phone number and code to reset in the background, with the progress dialog shown
	 * before the call and dismissed in the callback. Only a response whose code is 0 counts as
	 * success: it sets RESULT_OK and closes the screen. A null response or any other code shows
	 * the failure text and leaves the screen open.
	 */
	private void foundPwd() {
		doAsync(null, context, new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse, String>() {
			@Override
			public ServiceResponse call(String... params) throws Exception {
				ResetRequest request = new ResetRequest();
				request.setClient(getResources().getString(R.string.clientID));
				request.setPhoneNumber(usernameTextView.getText().toString());
				request.setCode(codeTextView.getText().toString());
				// The sign is the MD5 of client id, phone number, getPassword(), code and client
				// secret, joined in that order. No password is set on this request.
				request.setSign(StringUtil.md5(request.getClient() + request
						.getPhoneNumber()
						+ request.getPassword()
						+ request.getCode()
						+ getResources().getString(R.string.clientSecret)));
				ServiceResponse response = DefaultApiService
						.getDefaultApiService().reset(request);
				return response;
			}
		}, new Callback<ServiceResponse>() {

			@Override
			public void onCallback(ServiceResponse user) {
				stopProgressDialog(0);
				String msg = "";
				if (user != null && user.getCode() == 0) {
					msg = getResources().getString(R.string.reset_bind,"成功");
					Toast.makeText(BindPhoneActivity.this, msg, Toast.LENGTH_SHORT)
							.show();
					setResult(RESULT_OK);
					finish();
				} else {
					msg = getResources().getString(R.string.reset_bind,"失败");
					Toast.makeText(BindPhoneActivity.this, msg, Toast.LENGTH_SHORT)
					.show();
				}
			}
		});
	}

	/**
	 * 倒数计时器
	 */
	private boolean isCancelled;
	private Button smsBtn;
	private SmsObserver smsObserver;
	/**
	 * A message with what 1 is a tick: it schedules runnable again 1000 ms later and shows the
	 * seconds left. Any other value means the count ran out, so isCancelled is set, which makes a
	 * still-pending phoneCode callback do nothing, and the button is restored.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				this.postDelayed(runnable, 1000);
				smsBtn.setText(count + "秒");
			} else {
				if (!isCancelled)
					isCancelled = true;
				reset();
			}
		};
	};

	/**
	 * Seconds left, set back to 60 by smsTask. Trace: runnable takes 60 to 59 and sends a tick, so
	 * the first label is 59. The tick that takes 1 to 0 shows 0, and the next run sees 0 and sends
	 * message 0, which ends the countdown.
	 */
	private int count = 60;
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

	/**
	 * The pre-step clears isCancelled, resets count, disables and greys the button and starts
	 * runnable after 100 ms, so the countdown runs while the request is in flight. The request
	 * reads the phone number from the field again instead of using param.
	 */
	private void smsTask(final String[] param) {
		doAsync(param, context, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				isCancelled = false;
				count = 60;
				smsBtn.setEnabled(false);
				smsBtn.setTextColor(getResources().getColor(R.color.gray));
				timerHandler.postDelayed(runnable, 100);
			}
		}, new Callable<ServiceResponse, String>() {
			@Override
			public ServiceResponse call(String... params) throws Exception {
				PhoneCodeRequest phoneCodeRequest = new PhoneCodeRequest();
				phoneCodeRequest.setClient(getResources().getString(
						R.string.clientID));
				phoneCodeRequest.setPhoneNumber(usernameTextView.getText()
						.toString());
				phoneCodeRequest.setSign(StringUtil.md5(phoneCodeRequest
						.getClient()
						+ phoneCodeRequest.getPhoneNumber()
						+ getResources().getString(R.string.clientSecret)));
				ServiceResponse response = DefaultApiService
						.getDefaultApiService().phoneCode(phoneCodeRequest);
				logcat.d(String.valueOf(response));
				return response;
			}
		}, new Callback<ServiceResponse>() {

			@Override
			public void onCallback(ServiceResponse response) {
				// A reply arriving after the countdown finished or after finish is ignored. On
				// success, an observer is registered on the SMS content URI, with descendants, so
				// an incoming message can fill the code. On failure, the server message or a
				// default text is shown, the countdown is stopped and the button is restored.
				if (!isCancelled) {
					if (response != null && response.getCode() != null && response.getCode() == 0) {
						smsObserver = new SmsObserver(BindPhoneActivity.this,
								smsHandler);
						getContentResolver().registerContentObserver(
								Uri.parse("content://sms/"), true, smsObserver);
						codeTextView.requestFocus();
						Toast.makeText(BindPhoneActivity.this, "请注意查收短信",Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(BindPhoneActivity.this, (response == null || TextUtils.isEmpty(response.getMessage()))?"获取验证码失败，请重新获取":response.getMessage(),Toast.LENGTH_SHORT).show();
						timerHandler.removeCallbacks(runnable);
						reset();
					}
				}
			}
		});
	};

	/**
	 * Restores the SMS button to enabled, blue and its idle label; callers stop runnable
	 * themselves before calling this where the countdown may still be running.
	 */
	private void reset() {
		smsBtn.setEnabled(true);
		smsBtn.setTextColor(getResources().getColor(R.color.darker_blue));
		smsBtn.setText("获取动态密码");
	}

	/**
	 * Receives a code from SmsObserver in msg.obj. A non-empty string stops the countdown, fills
	 * the code field and restores the button. The observer is unregistered after every message,
	 * even one with an empty string.
	 */
	private Handler smsHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!TextUtils.isEmpty((String) msg.obj)) {
				timerHandler.removeCallbacks(runnable);
				codeTextView.setText((String) msg.obj);
				reset();
			}
			if (smsObserver != null) {
				getContentResolver().unregisterContentObserver(smsObserver);
			}
		}
	};

	/**
	 * Sets isCancelled so a pending phoneCode callback does nothing, stops the countdown and
	 * unregisters the observer, then plays the back animation. The back button and the hardware
	 * back key both come here.
	 */
	@Override
	public void finish() {
		super.finish();
		isCancelled = true;
		if (timerHandler != null)
			timerHandler.removeCallbacks(runnable);
		if (smsObserver != null)
			getContentResolver().unregisterContentObserver(smsObserver);
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	/**
	 * Also unregisters the observer here, which covers the activity being destroyed without finish
	 * having run.
	 */
	@Override
	public void onDestroy() {
		if (smsObserver != null)
			getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	/**
	 * Creates the dialog once, on first use, and shows it only if it is not already showing;
	 * pageIndex is not used.
	 */
	@Override
	public void startProgressDialog(int pageIndex) {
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
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * The back key goes through finish. Every key returns false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
