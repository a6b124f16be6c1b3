/*
 * Registers a new account by phone number, SMS code, password and nickname, or signs in through
 * QQ, Sina Weibo or WeChat authorization. The SMS button starts a sixty-second countdown driven by
 * timerHandler and runnable, and on a successful send an SmsObserver watches the SMS store and
 * hands any code it finds back through smsHandler. Registration, code requests and login each run
 * through doAsync as an early UI step, a request-building call and a result callback. Both the
 * password path and the third-party path end in checkLogin, which stores the user and opens the
 * main tabs or falls back.
 */
package com.pelvelix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelvelix.AppContext;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.observer.SmsObserver;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MessageUtils;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.pelvelix.util.StringUtil;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.util.AppConfig;
import com.mivevan.pelvelix.api.client.ApiClientConfig;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.user.AvatarSaveRequest;
import com.mivevan.pelvelix.api.client.model.user.LoginRequest;
import com.mivevan.pelvelix.api.client.model.user.PhoneCodeRequest;
import com.mivevan.pelvelix.api.client.model.user.RegisterRequest;
import com.mivevan.pelvelix.api.client.model.user.ThirdLoginRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Verb;

/**
 * Handles its own view clicks, so every button in the layout routes through onClick by view id.
 */
public class RegisterActivity extends AbstractFragmentActivity implements View.OnClickListener{


	/**
	 * Used as the analytics page name, so onResume and onPause report the same key.
	 */
	private final String TAG = RegisterActivity.class.getSimpleName();

	private EditText usernameTextView = null;
	private EditText passwordTextView = null;

	private EditText nickTextView = null;

	private EditText codeTextView = null;
	private EditText inviteTextView = null;

	private Button registerButton = null;
	private CheckBox protocolView;
	private ProgressDialogCustom myProgressDialog = null;

	/**
	 * Bound to the looper of the thread that builds the activity; third-party callbacks post their
	 * toasts and dialog changes through it.
	 */
	private Handler handler = new Handler();

	private Button smsBtn;

	/**
	 * Message 1 shows the remaining seconds and schedules runnable again one second later, keeping
	 * the countdown alive; message 0 ends it by restoring the button.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				postDelayed(runnable, 1000);
				smsBtn.setTextColor(getResources().getColor(R.color.gray));
				smsBtn.setText(count + "秒");
			} else {
				reset();
			}
		};
	};
	/**
	 * Seconds left in the SMS countdown; smsTask sets it back to 60 before each run, while reset
	 * leaves it untouched.
	 */
	private int count = 60;
	/**
	 * One countdown tick: it only decrements and sends a message, leaving the button text to
	 * timerHandler. Starting from 60, the first tick shows 59 and the tick after the display
	 * reaches 0 sends 0, so there are 61 ticks in all.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (count < 1) {
				timerHandler.sendEmptyMessage(0); // 发送消息
			} else {
				count--; // 时间减1
				timerHandler.sendEmptyMessage(1); // 不能在Runnable中更新UI
			}
		}
	};

	/**
	 * Holds the observer that smsTask registers; it is unregistered before a new one replaces it
	 * and again when a code arrives or the screen closes.
	 */
	private SmsObserver smsObserver;
	/**
	 * Receives the code text in msg.obj; a non-empty code stops the countdown before filling the
	 * field so no later tick overwrites the restored button text.
	 */
	private Handler smsHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(!TextUtils.isEmpty((String)msg.obj)){
				if(timerHandler != null){
					timerHandler.removeCallbacks(runnable);
				}
				if(codeTextView != null){
					codeTextView.setText((String)msg.obj);
				}
				reset();
			}
			// Unregisters even when the text is empty, so the observer stops after its first
			// report either way.
			if (smsObserver != null) getContentResolver().unregisterContentObserver(smsObserver);
		};
	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		findViewById();
		// Waits 300 ms before asking for the keyboard, giving the account field time to be laid
		// out after setContentView.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager =
						(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(usernameTextView,0);
			}
		};
		timer.schedule(task, 300);
	}

	/**
	 * Takes no arguments, so it overloads Activity.findViewById rather than replacing it; onCreate
	 * must call it after setContentView or every lookup returns null.
	 */
	public void findViewById(){

		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("注册");
		ImageView btnBack = (ImageView) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);


		this.usernameTextView = (EditText) this.findViewById(R.id.account);
		this.passwordTextView = (EditText) this.findViewById(R.id.password);
		this.nickTextView = (EditText) this.findViewById(R.id.nick);
		this.codeTextView = (EditText) this.findViewById(R.id.code);
		this.inviteTextView = (EditText) this.findViewById(R.id.invite);
		this.registerButton = (Button) this.findViewById(R.id.register);
		this.registerButton.setOnClickListener(this);

		smsBtn = (Button) this.findViewById(R.id.smsBtn);
		smsBtn.setOnClickListener(this);

		Button sina = (Button) this.findViewById(R.id.sina);
		sina.setOnClickListener(this);

		Button qq = (Button) this.findViewById(R.id.qq);
		qq.setOnClickListener(this);

		Button wx = (Button) this.findViewById(R.id.webchat);
		wx.setOnClickListener(this);

		protocolView = (CheckBox) this.findViewById(R.id.prototcol);
		// Ticking the box enables the register button and opens the agreement screen each time;
		// unticking disables the button again.
		protocolView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					registerButton.setEnabled(true);
					Intent intent=new Intent(RegisterActivity.this,ProtocolActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else {
					registerButton.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_back:
				this.finish();
				break;
			case R.id.smsBtn:{
				//发送
				String account = usernameTextView.getText().toString();
				// The account must be exactly 11 characters, so "1380013800" with 10 digits is
				// rejected before any request is sent.
				if(TextUtils.isEmpty(account) || account.length() != 11){
					Toast.makeText(this, this.getString(R.string.account_hint), Toast.LENGTH_SHORT).show();
					return ;
				}
				this.smsTask();
				break;
			}
			case R.id.register:
				// Checks run in order and only the first failing one shows a toast: account,
				// password present, password length, nickname, code, then the agreement box.
				if(TextUtils.isEmpty(usernameTextView.getText().toString()) || usernameTextView.getText().toString().length() != 11) {
					Toast.makeText(this, this.getString(R.string.account_hint), Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(passwordTextView.getText().toString())){
					Toast.makeText(this, this.getString(R.string.password_hint2), Toast.LENGTH_SHORT).show();
				}else if(passwordTextView.getText().toString().trim().length() < 6 || passwordTextView.getText().toString().trim().length() > 14){
					Toast.makeText(this, this.getString(R.string.password_hint), Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(nickTextView.getText().toString())){
					Toast.makeText(this, this.getString(R.string.nick_hint), Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(codeTextView.getText().toString())){
					Toast.makeText(this, this.getString(R.string.sms_code_hine), Toast.LENGTH_SHORT).show();
				} else if (!protocolView.isChecked()) {
					Toast.makeText(this, "需要同意用户协议", Toast.LENGTH_SHORT).show();
				} else {
				this.registerTask();
			}
				break;
			case R.id.qq:
				authorize(QQ.NAME);
				break;
			case R.id.sina:
				authorize(SinaWeibo.NAME);
				break;
			case R.id.webchat:
				authorize(Wechat.NAME);
				break;
		}
	}

	/**
	 * NAME is the platform name that ShareSDK uses to look up the platform; nothing happens apart
	 * from a toast unless the agreement box is ticked.
	 */
	private void authorize(String NAME) {
		if (!protocolView.isChecked()) {
			Toast.makeText(this, "需要同意用户协议", Toast.LENGTH_SHORT).show();
		} else {
			Platform wechat = ShareSDK.getPlatform(NAME);
			wechat.SSOSetting(false);
			//回调信息,可以在这里获取基本的授权返回的信息，但是注意如果做提示和UI操作要传到主线程handler里去执行
			wechat.setPlatformActionListener(new PlatformActionListener() {
				// Set when the listener is created, so the first log measures the whole
				// authorization; it is then reset to time only the server login.
				long st = System.currentTimeMillis();

				@Override
				public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
					Log.i("ThirdLogin", "第三方登录耗时：" + (System.currentTimeMillis() - st));
					// An invalid authorization is sent through onError, so the user sees the same
					// failure toast and the dialog is closed.
					if (!platform.isAuthValid()) {
						onError(platform, i, new RuntimeException("Auth Invalid"));
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(RegisterActivity.this, "授权成功，开始自动登录...", Toast.LENGTH_SHORT).show();
						}
					});
					// Declared final so the posted runnable below can pass it to checkLogin.
					final ServiceResponse<UserInfo> loginResp;
					PlatformDb db = platform.getDb();
					ThirdLoginRequest request = new ThirdLoginRequest();
					request.setIcon(db.getUserIcon());
					request.setNickName(db.getUserName());
					request.setUid(db.getUserId());
					request.setPlatfrom(db.getPlatformNname());
					request.setPlatCode(ApiClientConfig.getPlatCode());
					request.setToken(db.getToken());
					st = System.currentTimeMillis();
					DefaultApiService apiService = DefaultApiService.getDefaultApiService();
					loginResp = apiService.thirdLogin(request);
					// The avatar upload starts only after a login that returns data, and runs on
					// its own thread so its download does not delay the login result; any failure
					// there is only printed.
					if (loginResp != null && loginResp.getData() != null) {
						new Thread() {
							public void run() {
								try {
									uploadIcon(platform.getDb().getUserIcon());
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						}.start();
					}
					Log.i("ThirdLogin", "服务端登录耗时：" + (System.currentTimeMillis() - st));
					// checkLogin runs first, and the finally block queues the dialog dismissal as
					// a separate message, so the dialog closes even if checkLogin throws.
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								checkLogin(loginResp, true);
							} finally {
								handler.post(new Runnable() {
									@Override
									public void run() {
										stopProgressDialog(0);
									}
								});
							}
						}
					});
					Log.i("Login", " " + i + " " + hashMap);
				}

				// Also reached from onComplete when the authorization is invalid; it always closes
				// the dialog before telling the user to retry.
				@Override
				public void onError(Platform platform, int i, Throwable throwable) {
					Log.e("Login onError", " " + i + " ", throwable);
					throwable.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopProgressDialog(0);
							Toast.makeText(RegisterActivity.this, "登录不了哦，再试试看", Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onCancel(Platform platform, int i) {
					Log.i("Login onCancel", " " + i);
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopProgressDialog(0);
						}
					});
				}
			});

			// The dialog is shown before authorize starts, and the listener's three callbacks are
			// what close it.
			this.startProgressDialog(0);
			wechat.authorize();//单独授权
		}
	}

	/**
	 * Downloads the image at the icon URL with a GET, then sends it to avatarSave as Base64 text;
	 * the server's response is discarded.
	 */
	private void uploadIcon(String icon) throws IOException {
		AvatarSaveRequest saveAvatarReq = new AvatarSaveRequest();
		OAuthRequest httpRequest = new OAuthRequest(Verb.GET, icon);
		Response send = httpRequest.send();
		InputStream in = send.getStream();
		// 网络流需读到末尾才能得到完整数据
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			// Reads 4096 bytes at a time until read returns -1, so a 10000-byte image arrives as
			// 4096, 4096 and 1808 bytes.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		byte[] data = out.toByteArray();
		// DEFAULT flags let Android's encoder insert line breaks into the Base64 output.
		String encode = Base64.encodeToString(data, Base64.DEFAULT);
		saveAvatarReq.setData(encode);
		DefaultApiService apiService = DefaultApiService.getDefaultApiService();
		apiService.avatarSave(saveAvatarReq);
	}

	/**
	 * Sends the form as a RegisterRequest and, when it succeeds, logs in with the same account and
	 * password.
	 */
	private void  registerTask(){
		this.doAsync(null, this.context, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				RegisterActivity.this.startProgressDialog(0);
				// Stops a running SMS countdown so the restored button is not overwritten by a
				// later tick.
				RegisterActivity.this.timerHandler.removeCallbacks(runnable);
				RegisterActivity.this.reset();
			}
		}, new Callable<ServiceResponse<UserInfo>, String>() {
			@Override
			public ServiceResponse<UserInfo> call(String... args) throws Exception {
				RegisterRequest request = new RegisterRequest();
				request.setClient(getResources().getString(R.string.clientID));
				request.setPlatCode(getResources().getString(R.string.platCode));
				request.setUserName(usernameTextView.getText().toString());
				request.setNickName(nickTextView.getText().toString());
				request.setPassword(passwordTextView.getText().toString());
				request.setPhoneCode(codeTextView.getText().toString());
				// An empty invite field sends no fid; otherwise the text must parse as a long, so
				// letters make Long.parseLong throw.
				request.setFid( TextUtils.isEmpty(inviteTextView.getText().toString())?null: Long.parseLong(inviteTextView.getText().toString()));
				// The signature is the MD5 of client id, user name, password and client secret
				// joined with no separators, so changing any of those fields means changing the
				// sign too.
				request.setSign(StringUtil.md5(request.getClient() + request.getUserName() + request.getPassword() + RegisterActivity.this.getResources().getString(R.string.clientSecret)));
				ServiceResponse<UserInfo> response =DefaultApiService.getDefaultApiService().register(request);
				return response;
			}
		}, new Callback<ServiceResponse<UserInfo>>() {
			@Override
			public void onCallback(ServiceResponse<UserInfo> user) {
				RegisterActivity.this.stopProgressDialog(0);
				// Success needs code 0 and non-null data; only then are the credentials saved to
				// prefs and the login started.
				if(null != user && user.getCode().intValue() == 0 && user.getData() != null){
					SharedPreferences.Editor editor = RegisterActivity.this.prefs.edit();
					editor.putBoolean("remember_account", true);
					editor.putString("remember_username", usernameTextView.getText().toString());
					editor.putString("remember_password", passwordTextView.getText().toString());
					editor.putBoolean("is_first_login", false);
					editor.commit();
					RegisterActivity.this.login(new LoginRequest(usernameTextView.getText().toString(), passwordTextView.getText().toString()));
				}else{
					// Shows the server message, or a generic failure text when the response or its
					// message is missing.
					Toast.makeText(RegisterActivity.this, user == null || TextUtils.isEmpty(user.getMessage())?"注册失败":user.getMessage(), Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	/**
	 * Asks the server to send an SMS code to the entered number and, on success, starts watching
	 * incoming SMS for it.
	 */
	private void smsTask(){
		this.doAsync(null, this.context, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				// The countdown restarts at 60 for each request and begins 100 ms later, before
				// the server replies.
				RegisterActivity.this.count = 60;
				smsBtn.setEnabled(false);
				smsBtn.setTextColor(getResources().getColor(R.color.gray));
				timerHandler.postDelayed(runnable, 100);
			}
		}, new Callable<ServiceResponse, String>() {
			@Override
			public ServiceResponse call(String... args) throws Exception {
				PhoneCodeRequest phoneCodeRequest = new PhoneCodeRequest();
				phoneCodeRequest.setClient(RegisterActivity.this.getResources().getString(R.string.clientID));
				phoneCodeRequest.setPhoneNumber(usernameTextView.getText().toString());
				// Signed like registration, as the MD5 of client id, phone number and client
				// secret joined with no separators.
				phoneCodeRequest.setSign(StringUtil.md5(phoneCodeRequest.getClient() + phoneCodeRequest.getPhoneNumber() + RegisterActivity.this.getResources().getString(R.string.clientSecret)));
				RegisterActivity.this.logcat.d("==request==", phoneCodeRequest.toString());
				ServiceResponse response = DefaultApiService.getDefaultApiService().phoneCode(phoneCodeRequest);
				RegisterActivity.this.logcat.d(String.valueOf(response));
				return response;
			}
		}, new Callback<ServiceResponse>() {
			@Override
			public void onCallback(ServiceResponse response) {
				if(null != response && response.isSuccessful()){
					// Any earlier observer is removed first, so repeated requests never leave two
					// observers reporting codes.
					if (smsObserver != null) getContentResolver().unregisterContentObserver(smsObserver);
					smsObserver = new SmsObserver(RegisterActivity.this, smsHandler);
					// Passing true also reports changes under child URIs of the SMS provider.
					getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
					codeTextView.requestFocus();
					Toast.makeText(RegisterActivity.this,"请注意查收短信", Toast.LENGTH_SHORT).show();
				}else{
					// On failure the countdown stops and the button comes back at once, so the
					// user can try again without waiting.
					Toast.makeText(RegisterActivity.this,response == null || TextUtils.isEmpty(response.getMessage())?"获取验证码失败，请重新获取":response.getMessage(), Toast.LENGTH_SHORT).show();

					timerHandler.removeCallbacks(runnable);
					reset();
				}
			}
		});
	}


	/**
	 * Runs the password login after a successful registration and passes the result to checkLogin
	 * as a non-third-party login.
	 */
	private void login(final LoginRequest loginRequest){
		final long st = System.currentTimeMillis();
		this.doAsync(null, this, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				RegisterActivity.this.startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<UserInfo>, String>() {
			@Override
			public ServiceResponse<UserInfo> call(String[] args) throws Exception {
				ServiceResponse<UserInfo> loginResp = DefaultApiService.getDefaultApiService().login(loginRequest);
				RegisterActivity.this.logcat.d(loginResp.toString());
				return loginResp;
			}
		}, new Callback<ServiceResponse<UserInfo>>() {
			@Override
			public void onCallback(ServiceResponse<UserInfo> user) {
				RegisterActivity.this.stopProgressDialog(0);
				RegisterActivity.this.checkLogin(user, false);
			}
		});
	}

	/**
	 * isThirdLogin only affects the failure path: third-party failures stay on this screen with a
	 * toast, while password failures move to LoginActivity.
	 */
	private void checkLogin(ServiceResponse<UserInfo> user, boolean isThirdLogin) {
		if(null != user && user.getCode().intValue() == 0 && user.getData() != null){
				AppContext app = (AppContext)RegisterActivity.this.getApplication();
				app.setmUser(user.getData());
				// The uid stored by the previous login is read before it is overwritten; it
				// defaults to 0 when none was stored.
				long uid = prefs.getLong("remember_uid", 0l);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("remember_uid", user.getData().getUid().longValue());
				editor.commit();

				// The message table is cleared when the stored uid differs from the returned one;
				// for example, stored 0 and returned 1234 clears it.
				boolean newUser = uid == user.getData().getUid().longValue();
				if(!newUser) {
					MySQLiteOpenHelper sqLiteOpenHelper = MySQLiteOpenHelper.getInstance(getApplicationContext(), AppConfig.DB_VERSION);
					DataBaseManager dataBaseManager = DataBaseManager.getInstance(sqLiteOpenHelper);

					// Null selection and arguments are passed to delete; the database is closed
					// again straight after.
					MessageUtils.delete(dataBaseManager.openDatabase(), null, null);
					dataBaseManager.closeDatabase();
				}

				Intent intent = new Intent(RegisterActivity.this, MainTabActivity.class);
				RegisterActivity.this.startActivity(intent);
				RegisterActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				RegisterActivity.this.setResult(RESULT_OK);
				RegisterActivity.this.finish();
		} else if (isThirdLogin) {
			Toast.makeText(this, "登录不了哦，再试试看", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
			RegisterActivity.this.startActivity(intent);
			RegisterActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			RegisterActivity.this.setResult(RESULT_OK);
			RegisterActivity.this.finish();
		}
	}

	/**
	 * Restores the SMS button to its clickable retry state; the caller must stop runnable first,
	 * or the next tick rewrites the text.
	 */
	private void reset(){
		smsBtn.setEnabled(true);
		smsBtn.setTextColor(getResources().getColor(R.color.darker_blue));
		smsBtn.setText("重新获取");
	}

	/**
	 * Stops the countdown and SMS observer whenever the screen closes; the exit animation is set
	 * after super.finish so it applies to this transition.
	 */
	@Override
	public void finish() {
		super.finish();

		if (timerHandler != null) {
			timerHandler.removeCallbacks(runnable);
		}
		if (smsObserver != null) getContentResolver().unregisterContentObserver(smsObserver);
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public void onDestroy() {
		// smsObserver is kept after unregistering, so this can run again for an observer already
		// removed by finish or smsHandler.
		if (smsObserver != null) getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	/**
	 * Creates one dialog lazily and reuses it; show is skipped while it is already visible.
	 */
	@Override
	public void startProgressDialog(int talkid){
		if(myProgressDialog == null){
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()){
			myProgressDialog.show();
		}
	}

	@Override
	public void stopProgressDialog(int talkid){
		if(myProgressDialog != null){
			myProgressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause form a pair, so each visit is reported under
		// TAG.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * The back key goes through this class's finish, so the countdown and observer cleanup and the
	 * exit animation also run when leaving by back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}
}
