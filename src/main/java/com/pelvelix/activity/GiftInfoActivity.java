/*
 * Shows one gift's details, passed in as Intent extras by the screen that started it, and lets the
 * user exchange the gift. onCreate reads the extras and fills the views, onStart loads the
 * picture, and onClick checks the balance and opens GiftBuyInfoActivity for one unit, opens the ad
 * link, or closes the screen. The result field starts at 0 and becomes RESULT_OK only when the
 * purchase screen returns RESULT_OK. Every close path passes result to setResult, so the caller
 * can tell whether anything was bought.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelvelix.dddd.R;
import com.pelvelix.util.ScaleForGiftPhotoTransformation;
import com.pelvelix.view.ProgressDialogCustom;

/*************************************************************
 * 类名称: GiftInfoActivity
 *  
 * 用途:礼品详情
 *
 */
public class GiftInfoActivity extends AbstractFragmentActivity implements View.OnClickListener{

	private TextView		titleView;							//礼品名称
	private TextView		goldView;							//礼品兑换金币
	private TextView		memoView;							//详情
	private TextView		goldTotalView;						//自己金币详情
	private ImageView 		imageView;
	private Button			okBtn;
	private Button			exitBtn;
	
	private String      	photoUrl;						//礼品图片
	private String			title;							//礼品名称
	private String			memo;							//礼品介绍
	private long			giftId;							//兑换礼品ID
	private int				integral;						//兑换礼品所需金币
	private int				integralTotal;					//自己总金币
	private int				stock;							//礼品库存
	private String			linkUrl;						//广告通道链接
	
	/**
	 * Created on the first call and reused afterwards, so repeated calls show the same dialog.
	 */
	private ProgressDialogCustom myProgressDialog;
	private final int GIFT_BUY = 111;
	/**
	 * Stays 0 (RESULT_CANCELED) until onActivityResult sees a completed purchase.
	 */
	private int     result = 0;								//返回值
	
	//------------------必须有后台时添加
	@Override
	public void startProgressDialog(int taskId) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		myProgressDialog.show();
	}

	@Override
	public void stopProgressDialog(int taskId) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//同样通过setContentView，使用拿到的布局文件
		setContentView(R.layout.dialog_gift_info);
		//拿到当前窗口的属性
		WindowManager.LayoutParams params = getWindow().getAttributes();
		//设置宽和高
		params.width = screenWidth;
		// Uses the screenWidth and screenHeight values from the parent class, so the dialog layout
		// fills the screen.
		params.height = screenHeight;
		//设置生效
		getWindow().setAttributes(params);
		Intent intent = getIntent();
		// Missing extras fall back to 0 or null. Stock then stays 0, so the exchange button below
		// shows out of stock.
		if (intent != null) {
			giftId = intent.getLongExtra("gift_id", 0);//礼品ID
			integral = intent.getIntExtra("integral", 0);//兑换礼品所需金币
			integralTotal = intent.getIntExtra("integral_total", 0);//自己总金币
			stock = intent.getIntExtra("stock", 0);//礼品库存
			title = intent.getStringExtra("gift_title");
			memo = intent.getStringExtra("gift_memo");
			photoUrl = intent.getStringExtra("gift_url");
			linkUrl = intent.getStringExtra("link_url");
		}
		
		goldView = (TextView) findViewById(R.id.gold);
		goldTotalView = (TextView) findViewById(R.id.my_gold);
		memoView = (TextView) findViewById(R.id.memo);
		titleView = (TextView) findViewById(R.id.item_title);
		imageView = (ImageView) findViewById(R.id.item_image);
		okBtn = (Button) findViewById(R.id.okBtn);
		exitBtn = (Button) findViewById(R.id.exitBtn);
		exitBtn.setOnClickListener(this);
		imageView.setOnClickListener(this);
		// With stock 0 or less the button gets no click listener, so tapping it does nothing. Only
		// in-stock gifts can reach the exchange branch of onClick.
		if(stock <= 0){
			okBtn.setBackgroundResource(R.drawable.transparent);
			okBtn.setTextColor(getResources().getColor(R.color.font_red));
			okBtn.setText("缺货");
		}else{
			okBtn.setOnClickListener(this);
		}
		goldView.setText(String.valueOf(integral));
		goldTotalView.setText(String.valueOf(integralTotal));
		titleView.setText(title);
		memoView.setText(memo);
	}
	

	
	/**
	 * 礼品图片
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Half the screen width, e.g. 1080 px gives 540. The height passed is 0.
		int imgWidth = screenWidth/2;
        int imgHeight = 0;
		ScaleForGiftPhotoTransformation transformation = new ScaleForGiftPhotoTransformation(context, imgWidth, imgHeight);
        
		// Runs on every start and bypasses Glide's memory cache. The placeholder drawable is shown
		// while loading and on error.
		Glide.with(context).load(photoUrl).asBitmap().skipMemoryCache(true).placeholder(R.drawable.ic_avatar_rect).error(R.drawable.ic_avatar_rect).transform(transformation).into(imageView);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.okBtn://兑换
			// Equal amounts are allowed. With a price of 500, a balance of 500 proceeds, while a
			// balance of 400 shows the shortage toast and stops.
			if(integral > integralTotal){//金币不够
				Toast.makeText(GiftInfoActivity.this, getString(R.string.err_integral_short), Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(GiftInfoActivity.this, GiftBuyInfoActivity.class);
			intent.putExtra("gift_id", giftId);
			// Always one unit, so integral_num equals the single price, e.g. 500 * 1 = 500.
			intent.putExtra("gift_num", 1);
			intent.putExtra("integral_num", integral * 1);
			startActivityForResult(intent, GIFT_BUY);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.exitBtn:
			this.setResult(result);
			finish();
			break;
		case R.id.item_image:
			// Tapping the picture opens linkUrl in an external viewer only when the link is
			// non-empty.
			if(!TextUtils.isEmpty(linkUrl)){
				Intent i = new Intent("android.intent.action.VIEW");
	            Uri u = Uri.parse(linkUrl);
	            i.setData(u);
	            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(i);
			}
			break;
		}
		
	}
	
	/**
	 * 判断从之前的页面返回是否需要重新整个流程
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a RESULT_OK from the purchase screen closes this screen with RESULT_OK. Any other
		// return leaves the screen open with result unchanged.
		if(resultCode == Activity.RESULT_OK && requestCode == GIFT_BUY){
			result = Activity.RESULT_OK;
			this.setResult(result);
			finish();
		}
	}

	/**
	 * 获取KeyDown事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {//返回键关闭页面
			this.setResult(result);
			finish();
			// Returns false after finishing, without calling super.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
