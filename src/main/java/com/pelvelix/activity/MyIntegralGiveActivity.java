/*
 * Transfers some of the user's points to another account number, guarded by a pay password. The
 * available total arrives in the "integral" extra. onClick validates the amount, recipient and
 * password, then give sends a GiveGiftRequest in the background and, on code 0, returns the
 * reduced total with RESULT_OK. When the password field gains focus and the user cached in
 * AppContext has no pay password, a dialog offers to open SetPayPwdActivity. That screen and the
 * forget link both use FORGET_REQUEST; a successful return clears the password field and marks the
 * cached user as having a pay password.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.AppContext;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.GiveGiftRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

public class MyIntegralGiveActivity extends AbstractFragmentActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private final String TAG = MyIntegralGiveActivity.class.getSimpleName();
	private EditText integralView;
	private EditText giverView;
	private EditText pwdView;
	private TextView forgetView;
	/**
	 * Upper bound for the amount entered; reduced locally after a successful transfer and returned
	 * to the caller.
	 */
	private int totalIntegral = 0;
	/**
	 * Shared by the set-password and change-password screens, so onActivityResult handles both the
	 * same way.
	 */
	private final int FORGET_REQUEST = 90;
	private ProgressDialogCustom myProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integral_give);
		if (getIntent() != null) {
			totalIntegral = getIntent().getIntExtra("integral", 0);
		}
		findViewById();
	}

	public void findViewById() {
		ImageView ivBack = (ImageView) findViewById(R.id.btn_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		Button ok = (Button) findViewById(R.id.okBtn);
		ok.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("转赠积分");

		integralView = (EditText) findViewById(R.id.integral);
		giverView = (EditText) findViewById(R.id.giver);
		pwdView = (EditText) findViewById(R.id.password);
		forgetView = (TextView) findViewById(R.id.forget);
		forgetView.setOnClickListener(this);

		pwdView.setOnFocusChangeListener(this);

		// 打开软键盘
		Timer timer = new Timer();
		// After 300 ms the soft keyboard is toggled once, from the Timer's thread, so it opens
		// without a tap.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) integralView
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// 判断当前用户是否设置了支付密码
			AppContext app = (AppContext) getApplication();
			UserInfo userInfo = app.getmUser();
			// A null flag counts as no pay password set, so the prompt appears on each focus gain
			// until the flag becomes true.
			if (userInfo.getHasPayPassword() == null || !userInfo.getHasPayPassword()) {
				Dialog dialog = new ConfirmDialog(
						MyIntegralGiveActivity.this,
						new DialogButtonsClickEventBack() {
							@Override
							public void okClick(Dialog dialog, Object tag) {
								// 去设置支付密码
								dialog.dismiss();
								// The dialog is dismissed before the set-password screen is
								// started.
								setPayDialog();
							}

							@Override
							public void cancelClick(Object tag) {
							}
						}, getString(R.string.password_pay_set), "");
				dialog.show();
			}
		}
	}

	private void setPayDialog() {

		Intent intent = new Intent(MyIntegralGiveActivity.this,
				SetPayPwdActivity.class);
		intent.putExtra("title", "设置支付密码");
		intent.putExtra("type", 2);
		startActivityForResult(intent, FORGET_REQUEST);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.okBtn:
			// 隐藏键盘
			InputMethodManager manager = ((InputMethodManager) this
					.getSystemService(Activity.INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(
					this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			String integralStr = integralView.getText().toString().trim();
			final String dd = giverView.getText().toString().trim();
			// The password is not trimmed, unlike the amount and recipient, so spaces count as
			// characters.
			final String pwd = pwdView.getText().toString();
			// Integer.parseInt throws on non-numeric or oversized input such as "abc" or
			// "99999999999". The catch below turns that into the generic failure toast.
			try {
				// Checks run in order: amount above 0, amount not above the total, recipient
				// present, password present. Each failed check shows a toast and breaks out of the
				// switch. For example, with a total of 50, entering 60 shows the
				// insufficient-points toast.
				if (!TextUtils.isEmpty(integralStr)
						&& Integer.parseInt(integralStr) > 0) {
					if (Integer.parseInt(integralStr) > totalIntegral) {
						Toast.makeText(MyIntegralGiveActivity.this,
								"您的积分不足", 0).show();
						break;
					}
					if (TextUtils.isEmpty(dd)) {
						Toast.makeText(MyIntegralGiveActivity.this,
								"请输入赠送人丁当号", 0).show();
						break;
					}
					if (TextUtils.isEmpty(pwd)) {
						Toast.makeText(MyIntegralGiveActivity.this,
								"请输入支付密码", 0).show();
						break;
					}
					give(dd, Integer.parseInt(integralStr), pwd);
				} else {
					Toast.makeText(MyIntegralGiveActivity.this,
							"转赠的积分必须大于0", 0).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MyIntegralGiveActivity.this, "转赠积分失败", 0).show();
			}

			break;
		case R.id.forget:
			Intent intent = new Intent(MyIntegralGiveActivity.this,
					ForgetPwdActivity.class);
			intent.putExtra("title", "修改支付密码");
			intent.putExtra("type", 2);
			startActivityForResult(intent, FORGET_REQUEST);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}

	private void give(final String dd, final int integer, final String pwd) {
		// The progress dialog opens in the earliest hook and is closed first in the callback,
		// whatever the result.
		doAsync(null, context,
				new CallEarliest<String>() {
					@Override
					public void onCallEarliest() throws Exception {
						startProgressDialog(0);
					}
				}, new Callable<ServiceResponse, String>() {
					@Override
					public ServiceResponse call(String... Params)
							throws Exception {
						GiveGiftRequest rq = new GiveGiftRequest();
						rq.setDoneeNo(dd);
						rq.setGiveNum(integer);
						rq.setPayPassword(pwd);
						// the pay password is kept out of the log
						logcat.d("==request==", "doneeNo=" + dd + ", giveNum=" + integer);

						ServiceResponse serviceResponse = DefaultApiService
								.getDefaultApiService().giveGift(rq);
						return serviceResponse;
					}
				}, new com.pelvelix.http.Callback<ServiceResponse>() {
					@Override
					public void onCallback(ServiceResponse result) {
						stopProgressDialog(0);
						// Code 0 is success. Code 900006 shows the pay-password error string. Any
						// other code, a null code or a null response shows the generic failure
						// toast.
						if (result != null && result.getCode() != null
								&& result.getCode() == 0) {
							// The server total is not re-read here; with 100 available and 30
							// sent, 70 is returned to the caller.
							totalIntegral = totalIntegral - integer;
							Toast.makeText(
									MyIntegralGiveActivity.this.context,
									"转赠积分成功", 0).show();
							Intent intent = new Intent();
							intent.putExtra("integral", totalIntegral);
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else if (result != null && result.getCode() != null
								&& result.getCode() == 900006) {
							Toast.makeText(
									MyIntegralGiveActivity.this.context,
									MyIntegralGiveActivity.this
											.getString(R.string.err_pay_password), 0)
									.show();
						} else {
							Toast.makeText(MyIntegralGiveActivity.this.context,
									"转赠积分失败", 0).show();
						}
					}
				});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == FORGET_REQUEST) {
				// Any OK from either password screen clears the typed password and sets the cached
				// flag to true, so gaining focus no longer prompts.
				pwdView.setText("");
				// 更新用户信息,是否设置了支付密码
				AppContext app = (AppContext) getApplication();
				UserInfo userInfo = app.getmUser();
				userInfo.setHasPayPassword(true);
				app.setmUser(userInfo);
			}
		}
	}

	@Override
	public void startProgressDialog(int pageIndex) {
		if (this.myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(
					MyIntegralGiveActivity.this);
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
	 * Every exit, including the success path in give, leaves with the back animation.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	/**
	 * The back key cancels like the back button; false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		return false;
	}

}
