/*
 * Base activity that gives its subclasses a title-less window with a shared background drawable,
 * the display metrics, the default preferences and an app-wide exit mechanism. onCreate registers
 * a receiver for the package-scoped exit action, and onDestroy unregisters it. systemExit sends
 * that broadcast, so each registered activity finishes itself. Content set through the
 * setContentView overloads below fills the parent.
 */
package com.solderio.cloud.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pelvelix.dddd.R;

public abstract class AbstractFragmentActivity extends FragmentActivity {
	private final String TAG = AbstractFragmentActivity.class.getSimpleName();
	/**
	 * 系统退出广播接收者
	 */
	private ExitListenerReceiver exitre = null;
    public SharedPreferences prefs = null;
    public int screenWidth = 0;
    public int screenHeight = 320;
    public int screenDensity = DisplayMetrics.DENSITY_DEFAULT;//os分辩率
    public float screenDenty = 1f;//os分辨率比率
    /**
     * requestWindowFeature has to be called before any content is set, so subclasses should call
     * setContentView only after super.onCreate.
     */
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置整个activity背景选择器
		getWindow().getDecorView().setBackgroundResource(R.drawable.circular_list_item_bg);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		//注册监听
		RegListener();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight= dm.heightPixels;
        screenDensity = dm.densityDpi;
        screenDenty = dm.density;
    }

	protected void onDestroy() {
		super.onDestroy();
        //调用取消注册系统退出广播函数
		unRegListener();
    }

	public abstract void startProgressDialog(int pageIndex); 

	public abstract void stopProgressDialog(int pageIndex);
	
	/**
	 * The body is empty and super is not called, so this class puts nothing into outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	//系统退出事件广播处理部分
    class ExitListenerReceiver extends BroadcastReceiver
    {
          /**
           * Relies on the Context passed to onReceive being the activity that registered this
           * receiver in RegListener; the cast then finishes that activity.
           */
          public void onReceive(Context context, Intent intent)  
          {
        	  ((Activity)context).finish();
          }
    }
    /**
     * A release string like "2.1" (first part at most 2, second part below 2) calls
     * restartPackage. Every other release sends the exit broadcast, including one-part strings
     * such as "9" and strings whose parts fail to parse.
     */
    public void systemExit(){
        Log.d("android_version","Product Model: " +  Build.MODEL + ","+ Build.VERSION.SDK + "," + Build.VERSION.RELEASE);
        Intent intent = new Intent(getPackageName() + ".ExitListenerReceiver");
        String rele = Build.VERSION.RELEASE;
        try{
            String[] rele_arr = rele.split("\\.");
            if(rele_arr != null){
                if(rele_arr != null && rele_arr.length > 1 && Integer.parseInt(rele_arr[0]) <= 2 && Integer.parseInt(rele_arr[1]) < 2){
                	ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                	mActivityManager.restartPackage(getPackageName());
                }else{
                	sendBroadcast(intent);
                }
            }else{
            	sendBroadcast(intent);
            }

        }catch(Exception e){
            Log.e(TAG,"判断Android版本失败:",e);
            sendBroadcast(intent);
        }
    }
    /**
     * 注册系统退出删除广播监听
     */
    public void RegListener(){
		exitre = new ExitListenerReceiver();
		IntentFilter intentfilter = new IntentFilter();
		// The action is prefixed with the package name, so it matches the intent that systemExit
		// builds.
		intentfilter.addAction(getPackageName() + ".ExitListenerReceiver");
		registerReceiver(exitre, intentfilter);
    }
    /**
     * 取消注册系统退出删除广播监听
     */
    public void unRegListener(){
    	// exitre is set only by RegListener; unregistering a receiver that was never registered
    	// throws IllegalArgumentException, which this check avoids.
    	if(exitre != null){
    		unregisterReceiver(exitre);
    	}
    }
    /**
     * Keys get the default activity handling here unless a subclass overrides this.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {  
    	return super.onKeyDown(keyCode, keyEvent);
    }
    /**
     * Inflates with no parent. The View overload below then adds fill-parent layout params before
     * handing the view to the framework.
     */
    public void setContentView(int layoutResID) { 
    	setContentView(getLayoutInflater().inflate(layoutResID, null));
    }
    public void setContentView(View view) {
    	setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    	super.setContentView(view, params);
    }


}
