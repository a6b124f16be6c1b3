/*
 * Runs the sign-in screen: password login or QQ, Sina Weibo and WeChat authorization through
 * ShareSDK, each ending in a UserInfo that is saved and opens MainTabActivity. Password login goes
 * through doAsync, with a CallEarliest that shows the dialog, a Callable that calls the API, and a
 * Callback that hides it. Third-party login calls the server from inside the ShareSDK listener and
 * then posts the result to a Handler. Both paths meet in checkLogin, which writes the shared
 * preferences, sets the application user and may delete messages from the local database.
 */
package com.pelvelix.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MessageUtils;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.util.AppConfig;
import com.mivevan.pelvelix.api.client.ApiClientConfig;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.user.AvatarSaveRequest;
import com.mivevan.pelvelix.api.client.model.user.LoginRequest;
import com.mivevan.pelvelix.api.client.model.user.ThirdLoginRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Verb;

/**
 * sUsername and sPassword keep the last values typed when login was pressed, and checkLogin saves
 * them. rememberUserName and rememberPassword come from preferences in onCreate, and findViewById
 * fills the fields from them.
 */
public class LoginActivity extends AbstractFragmentActivity implements View.OnClickListener {
	private final String TAG = LoginActivity.class.getSimpleName();
	private static final DefaultApiService apiService = DefaultApiService.getDefaultApiService();	
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the two child
	 * screens apart.
	 */
	private final int REGISTER_REQUEST = 100;
	private final int FORGET_REQUEST  = 101;
	private EditText usernameTextView = null;
	private EditText passwordTextView = null;
	private CheckBox autoLogin = null;
	private Button loginButon = null;
	private TextView forgetView;
	private TextView registerView;
	private ProgressDialogCustom myProgressDialog = null;
	private String rememberUserName = "";
	private String rememberPassword = "";
	private String sUsername = "";
	private String sPassword = "";
	/**
	 * Copied from the launching intent and passed on to MainTabActivity on every forward, so the
	 * launcher flag survives the login step.
	 */
	private boolean isNotifyLauncher = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		if(getIntent() != null){
			isNotifyLauncher = getIntent().getBooleanExtra("isNotifyLauncher", false);
		}
		// ShareSDK is set up here, before any platform lookup in authorize, which runs from a
		// button click.
		ShareSDK.initSDK(this);
		// The remembered values are read before findViewById, because that method copies them into
		// the input fields.
		rememberUserName = prefs.getString("remember_username", "");
		rememberPassword = prefs.getString("remember_password", "");
		findViewById();
		
		AppContext app = (AppContext) getApplication();
		final UserInfo userInfo = app.getmUser();
		// Skips the form only when MainTabActivity is already the base of a running task and the
		// application still holds a user; then login is forwarded at once and this screen
		// finishes.
		boolean b = mainHasExists();
		if(b && userInfo != null){
			Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
			intent.putExtra("isNotifyLauncher", isNotifyLauncher);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			LoginActivity.this.finish();
		}
	}

	public void findViewById() {
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setVisibility(View.GONE);
		
		usernameTextView = (EditText) findViewById(R.id.account);
		passwordTextView = (EditText) findViewById(R.id.password);

		autoLogin = (CheckBox) findViewById(R.id.auto_login);
		loginButon = (Button) findViewById(R.id.login);
		loginButon.setOnClickListener(this);
		
		forgetView = (TextView) findViewById(R.id.forget);
		forgetView.setOnClickListener(this);
		
		registerView = (TextView) findViewById(R.id.register);
		registerView.setOnClickListener(this);
		
		// With remember_account set, both name and password are restored and the box is checked;
		// otherwise only a non-empty remembered name is filled in.
		if(prefs.getBoolean("remember_account", false)){
			autoLogin.setChecked(true);
			usernameTextView.setText(rememberUserName);
			passwordTextView.setText(rememberPassword);
		}else{
			if(!TextUtils.isEmpty(rememberUserName)){
				usernameTextView.setText(rememberUserName);
			}
		}
		((TextView) findViewById(R.id.title)).setText("登录");
		
		Button sina = (Button) findViewById(R.id.sina);
		sina.setOnClickListener(this);
		Button qq = (Button) findViewById(R.id.qq);
		qq.setOnClickListener(this);
		Button wx = (Button) findViewById(R.id.webchat);
		wx.setOnClickListener(this);
		
	}
	
	/**
	 * Returns true only if MainTabActivity resolves in this package and one of the at most 100
	 * tasks returned by getRunningTasks has it as its base activity; if it does not resolve, the
	 * task list is never queried.
	 */
	private boolean mainHasExists() {
		boolean bIsExist = false;
		Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
		ComponentName cmpName = intent.resolveActivity(getPackageManager());
		if (cmpName != null) { // 说明系统中存在这个activity
			ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(100); // 获取系统所有正在运行的任务
			for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
				if (taskInfo.baseActivity.equals(cmpName)) { // 说明MainTabActivity实例存在于栈中
					bIsExist = true;
					break;
				}
			}
		}
		return bIsExist;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivityForResult(intent, REGISTER_REQUEST);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case R.id.forget:
			Intent findIntent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
			findIntent.putExtra("title", "修改密码");
			findIntent.putExtra("type", 1);
			startActivityForResult(findIntent, FORGET_REQUEST);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// Empty name or empty password stops with a toast before any request is made; text is not
		// trimmed, so a password of only spaces passes.
		case R.id.login:
			sUsername = usernameTextView.getText().toString();
			sPassword = passwordTextView.getText().toString();
			if(TextUtils.isEmpty(sUsername)){
				Toast.makeText(LoginActivity.this, getString(R.string.account_hint), Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(sPassword)){
				Toast.makeText(LoginActivity.this, "请输入您的密码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			login(new LoginRequest(sUsername, sPassword));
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
		default:
			break;
		}
	}
	
	/**
	 * Built when the activity object is created, so its posts run on that thread's looper; the
	 * ShareSDK callbacks use it for every dialog and toast change.
	 */
	final Handler handler=new Handler();
	/**
	 * @param platformName
	 */
	private void authorize(String platformName) {
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.SSOSetting(false);
		platform.setPlatformActionListener(new PlatformActionListener() {
			// Start time for the timing logs; it is reset before the server call, so the two log
			// lines split authorization time from server time.
			long st = System.currentTimeMillis();
			public void onError(Platform platform, int i, Throwable throwable) {
				Log.e("Login onError", " " + i + " ", throwable);
				throwable.printStackTrace();
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						stopProgressDialog(0);
						Toast.makeText(LoginActivity.this, "登录不了哦，再试试看", Toast.LENGTH_SHORT).show();
					}
				});
				
			}
			
			public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
				Log.i("ThirdLogin","第三方登录耗时："+(System.currentTimeMillis()-st));
				// A completion whose token is not valid goes through onError, so the user sees the
				// same failure toast and the dialog is closed.
				if (!platform.isAuthValid()) {
					onError(platform, i, new RuntimeException("Auth Invalid"));
					return;
				}
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LoginActivity.this, "授权成功，开始自动登录...", Toast.LENGTH_SHORT).show();
					}
				});
				
				// The ThirdLoginRequest is filled from the platform's stored profile and token,
				// plus the app's own platform code from ApiClientConfig.
				final PlatformDb db = platform.getDb();
				ThirdLoginRequest request = new ThirdLoginRequest();
				request.setIcon(db.getUserIcon());
				request.setNickName(db.getUserName());
				request.setUid(db.getUserId());
				request.setPlatfrom(db.getPlatformNname()); 
				request.setPlatCode(ApiClientConfig.getPlatCode());
				
				request.setToken(db.getToken());
				
				st = System.currentTimeMillis();
				// Synchronous server call made on whatever thread ShareSDK uses to deliver
				// onComplete.
				final ServiceResponse<UserInfo> loginResp = apiService.thirdLogin(request);
				
				// The avatar upload starts when the response carries data, whatever its code, and
				// runs on its own thread; its failures are only printed and never reach the user.
				if(loginResp != null && loginResp.getData() != null){
					//上传头像
					new Thread(){
						@Override
						public void run() {
							try {
								uploadIcon(platform.getDb().getUserIcon());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				
				Log.i("ThirdLogin","服务端登录耗时："+(System.currentTimeMillis()-st));
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// The finally clause posts the dismissal as a new message, so the
							// dialog is closed after checkLogin returns, even if it throws.
							checkLogin(loginResp,true);
						} finally{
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
		startProgressDialog(0);
		platform.authorize();
	}

	/**
	 * Downloads the image at url with a scribe GET request, reads it in 4096-byte chunks into
	 * memory, and sends it Base64 encoded with DEFAULT flags, which adds line breaks, through
	 * avatarSave. The service response is ignored, and IOExceptions reach the caller's catch.
	 */
	private void uploadIcon(String url) throws IOException {
		AvatarSaveRequest saveAvatarReq = new AvatarSaveRequest();
		
		OAuthRequest httpRequest = new OAuthRequest(Verb.GET,url);
		Response send = httpRequest.send();
		InputStream in = send.getStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		byte[] data = out.toByteArray();
		String encode = Base64.encodeToString(data, Base64.DEFAULT);
		saveAvatarReq.setData(encode);
		apiService.avatarSave(saveAvatarReq);
	}
	
	/**
	 * loginRequest is final so the Callable can use it; the Callback measures the full time from
	 * st, including the dialog setup.
	 */
	private void login(final LoginRequest loginRequest) {
		final long st = System.currentTimeMillis();
		doAsync(null, //
				this, //
				new CallEarliest<String>() {
					@Override
					public void onCallEarliest() throws Exception {
						startProgressDialog(0);
					}
				}, //
				new Callable<ServiceResponse<UserInfo>, String>() {
					@Override
					public ServiceResponse<UserInfo> call(String... params) throws Exception {
						ServiceResponse<UserInfo> loginResp = apiService.login(loginRequest);
						logcat.d(loginResp.toString());
						return loginResp;
					}
				}, 
				new com.pelvelix.http.Callback<ServiceResponse<UserInfo>>() {
					public void onCallback(ServiceResponse<UserInfo> user) {
						stopProgressDialog(0);
						checkLogin(user,false);
						Log.i("Service-Login","服务端登录耗时："+(System.currentTimeMillis()-st));
					}
				});
	}

	/**
	 * Success requires a non-null response with code 0 and non-null data; anything else only shows
	 * a toast, and the screen stays open. The previous uid is read before the editor overwrites
	 * it. If it differs from the new one, for example stored 0 (the default) and new 42,
	 * MessageUtils.delete is called with null arguments on the opened database. commit writes
	 * synchronously before MainTabActivity starts.
	 */
	private void checkLogin(ServiceResponse<UserInfo> user,boolean isThirdLogin) {
		if (user != null && user.getCode() == 0 && user.getData() != null) {
			long uid = prefs.getLong("remember_uid", 0l);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("remember_username", sUsername);
			editor.putString("remember_password", sPassword);
			editor.putLong("remember_uid", user.getData().getUid());
			if (autoLogin.isChecked()) {
				editor.putBoolean("remember_account", true);
			} else {
				editor.putBoolean("remember_account", false);
			}
			editor.putBoolean("is_first_login", false);
			editor.commit();
			AppContext app = (AppContext) getApplication();
			app.setmUser(user.getData());
			if(uid != user.getData().getUid()){
				MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(this.getApplicationContext(),AppConfig.DB_VERSION);
				DataBaseManager manager= DataBaseManager.getInstance(helper);
				SQLiteDatabase outDB = manager.openDatabase();
				MessageUtils.delete(outDB, null, null);
				manager.closeDatabase();
			}
			
			Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
			intent.putExtra("isNotifyLauncher", isNotifyLauncher);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			LoginActivity.this.finish();
		} else {
			String msg = "登录不了哦，再试试看!";
			Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful registration closes this screen as well. A changed password clears the
		// password field so the old one is not reused.
		if (resultCode == RESULT_OK) {
			if (requestCode == REGISTER_REQUEST) {
				finish();
			}else if(requestCode == FORGET_REQUEST){
				passwordTextView.setText("");
			}
		}
	}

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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
