/*
 * Settings screen that binds four rows to feedback, sharing, about and a version check, and shows
 * the installed versionName in the header. onClick dispatches on the view id. Sharing passes the
 * launcher icon's path to ShareUtil. Feedback and about open their activities with a slide
 * transition. Upgrade builds a query string and hands it to UpdateUtils. onResume and onPause
 * report page start and end to MobclickAgent under the class name.
 */
package com.pelvelix.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.upgrader.UpdateUtils;
import com.pelvelix.util.DeviceUtil;
import com.pelvelix.util.ShareUtil;
import com.pelvelix.view.ProgressDialogCustom;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置
 */
public class SetupActivity extends AbstractFragmentActivity implements View.OnClickListener{
	private final String TAG = SetupActivity.class.getSimpleName();
	
	private ProgressDialogCustom myProgressDialog;
	private TextView versionView;
	private UpdateUtils mUpdate=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		
		findViewById();
	}
	
	public void findViewById(){
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);
		
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText(getResources().getString(R.string.setup));
		
		versionView = (TextView) findViewById(R.id.version);

		LinearLayout avatarLy = (LinearLayout) findViewById(R.id.feedbackLy);
		avatarLy.setOnClickListener(this);

		LinearLayout sexLy = (LinearLayout) findViewById(R.id.shareLy);
		sexLy.setOnClickListener(this);

		LinearLayout nickLy = (LinearLayout) findViewById(R.id.aboutLy);
		nickLy.setOnClickListener(this);
		
		LinearLayout schoolLy = (LinearLayout) findViewById(R.id.upgradeLy);
		schoolLy.setOnClickListener(this);
		
		// If the package lookup fails, only the trace is printed and the version text keeps its
		// layout value.
		try { 
            PackageManager manager = getPackageManager(); 
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0); 
            String version = info.versionName;
            versionView.setText("V" + version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.shareLy:
			String logoPath = DeviceUtil.drawableImagePath(this, R.drawable.ic_launcher);
			ShareUtil.showShare(this, getString(R.string.share_content), getString(R.string.share_comment),
					logoPath, getString(R.string.share_url));
			break;
		case R.id.feedbackLy:
			Intent intent = new Intent(SetupActivity.this,FeedbackActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.aboutLy:
			Intent intent2 = new Intent(SetupActivity.this,AboutActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.upgradeLy:
			// A new UpdateUtils is created on each tap and pointed at serviceUrl plus
			// "/api/check-update".
			mUpdate=new UpdateUtils(SetupActivity.this);
			mUpdate.setServerUrl(this.getResources().getString(R.string.serviceUrl)+"/api/check-update");
			mUpdate.setApkDownloadName("pelvelix.apk");
			
			// Builds "currVersionCode=<code>&platCode=<platCode>". For example, version code 12
			// gives "currVersionCode=12&platCode=" followed by the platCode string. If the lookup
			// fails the string stays empty and the check still runs.
			StringBuffer sb = new StringBuffer();
			String packageName = getPackageName();
			PackageManager packageManager=getPackageManager();
			PackageInfo packageInfo=null;
			try {
				packageInfo=packageManager.getPackageInfo(packageName,0);
				sb.append("currVersionCode="+ packageInfo.versionCode);
				sb.append("&platCode="+this.getResources().getString(R.string.platCode));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// commit writes synchronously, so the show_no_upgrade_dialog flag is stored as true
			// before checkVersion starts.
			prefs.edit().putBoolean("show_no_upgrade_dialog", true).commit();
			mUpdate.checkVersion(sb.toString());
			
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 一般请求进度条
	 */
	@Override
	public void startProgressDialog(int pageIndex) {
		// Creates the dialog once and shows it only when it is hidden.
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
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both page calls use TAG, the simple class name, so the start and end events pair up.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish for the back transition. The event is then reported as not
		// handled.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
