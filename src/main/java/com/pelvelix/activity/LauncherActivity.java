/*
 * Shows either the first-run guide pages or a single splash image, then routes to MainTabActivity
 * or LoginActivity. On later runs with a network connection, remembered credentials trigger login,
 * and its callback picks the next screen. Without remembered credentials, runnable opens
 * LoginActivity after 1000 ms. On the first run no route is scheduled here, so the guide pager
 * stays on screen. isNotifyLauncher records in onStart whether the start came from a push
 * notification click, and every route passes it on as an extra.
 */
package com.pelvelix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.pelvelix.AppContext;
import com.pelvelix.adapter.LauncherImageAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.util.NetworkCheckUtil;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.user.LoginRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.UserInfo;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends AbstractFragmentActivity {
    private final String TAG = LauncherActivity.class.getSimpleName();
    private CirclePageIndicator mIndicator;
    private ViewPager mPager;
    private Handler handler;
    private LauncherImageAdapter mAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lanucher);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        handler = new Handler();
        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        
        // A missing key counts as a first run, which gives four guide pages with the indicator.
        // Otherwise there is one splash image and the indicator is hidden.
        boolean isFirstLogin = prefs.getBoolean("is_first_login",true);
        List<Integer> imgIdList = new ArrayList<Integer>();
        if(isFirstLogin){
	        imgIdList.add(R.drawable.guide01);
	        imgIdList.add(R.drawable.guide02);
	    	imgIdList.add(R.drawable.guide03);
	    	imgIdList.add(R.drawable.guide04);
        }else{
        	imgIdList.add(R.drawable.launcher);
        	mIndicator.setVisibility(View.GONE);
        }
        
        ImageSize mImageSize = new ImageSize(screenWidth, screenHeight);
        mAdapter = new LauncherImageAdapter(getSupportFragmentManager(), imgIdList, mImageSize);
        mPager.setOffscreenPageLimit(1);
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);
        if(NetworkCheckUtil.isNetworkConnected(LauncherActivity.this)){
            if(!isFirstLogin){
            	// Login runs only when remember_account is set and both stored strings are
            	// non-empty. Every other later-run case falls back to the delayed LoginActivity
            	// route.
            	if(prefs.getBoolean("remember_account", false)){
            		String userName = prefs.getString("remember_username", "");
            		String password = prefs.getString("remember_password", "");
            		if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)){
            			login(new String[]{userName, password});
            		}else{
            			handler.postDelayed(runnable, 1000);
            		}
            	}else{
            		handler.postDelayed(runnable, 1000);
            	}
            }
        }else{
        	// Without a network, the dialog's OK button reads is_first_login again and schedules
        	// the delayed route only for later runs.
        	new AlertDialog.Builder(this).setTitle(R.string.title_hint).setMessage(R.string.network_invalid).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean isFirstLogin = prefs.getBoolean("is_first_login",true);
		            if(!isFirstLogin){
		            	handler.postDelayed(runnable, 1000);
		            }
				}
			}).show();
        }
    }
    
    /**
     * 
     * 方法描述：登录
     */
    private void login(String[] args) {
		doAsync(args, this, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<ServiceResponse<UserInfo>, String>() {
			@Override
			public ServiceResponse<UserInfo> call(String[] args) throws Exception {//正式执行
				// args holds the username and then the password, in the order built in onCreate.
				ServiceResponse<UserInfo> resp = DefaultApiService.getDefaultApiService().login(new LoginRequest(args[0], args[1]));
				logcat.d(resp.toString());
				try {
					// Holds the worker about one second after the response before returning it. An
					// interrupt ends the wait early and is ignored.
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				return resp;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse<UserInfo>>() {
			@Override
			public void onCallback(ServiceResponse<UserInfo> user) {
				stopProgressDialog(0);
				// Success needs code 0 and non-null data. The user is then stored on AppContext
				// before MainTabActivity starts.
				if(user != null&&user.getCode()==0&&user.getData()!=null){
                	AppContext app = (AppContext)getApplication();
                	app.setmUser(user.getData());
                	Intent intent = new Intent(LauncherActivity.this, MainTabActivity.class);
                	intent.putExtra("isNotifyLauncher", isNotifyLauncher);
					startActivity(intent);
            	}else{
            		Intent intent = new Intent(LauncherActivity.this,LoginActivity.class);
            		intent.putExtra("isNotifyLauncher", isNotifyLauncher);
    				startActivity(intent);
            	}
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				// Both branches finish this screen, and finish also removes any pending runnable.
				finish();
			}
		});
	}
	/**
	 * Both dialog hooks are left empty, so no progress dialog appears on this screen.
	 */
	@Override
	public void startProgressDialog(int taskId) {
		
	}
	@Override
	public void stopProgressDialog(int taskId) {
		
	}
    /**
     * Read when a route starts, not when it is scheduled. The delayed runnable runs 1000 ms after
     * onCreate, so it sees the value set in onStart.
     */
    private boolean isNotifyLauncher = false;
    @Override
	protected void onStart() {
		super.onStart();
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if(click != null){
			isNotifyLauncher = true;
		}
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with onActivityStarted in onStart.
		XGPushManager.onActivityStoped(this);
	}
    
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(LauncherActivity.this,LoginActivity.class);
            intent.putExtra("isNotifyLauncher", isNotifyLauncher);
			startActivity(intent);
		    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        }

    };

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
     if(keyCode == KeyEvent.KEYCODE_BACK) {//返回键关闭页面
         // Back finishes the screen, and finish cancels the delayed route so LoginActivity is not
         // opened afterwards. The method returns false for every key.
         finish();
     }
     return false;
 }
 
 @Override
	public void finish() {
		super.finish();
		// The null check covers calls made after onDestroy has cleared handler.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
	}
@Override
protected void onResume() {
	super.onResume();
	// Pairs with onPageEnd in onPause under the same TAG.
	MobclickAgent.onPageStart(TAG);
}
@Override
protected void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd(TAG);
}
    @Override
    protected void onDestroy() {
        handler = null;
        super.onDestroy();
    }
}
