/*
 * Shows the details of one gift order that arrives as JSON in the "gift_order" extra. onCreate
 * parses the extra into giftOrderInfo, looks up the views and fills in the text fields, while
 * onStart loads the photo. If the extra is missing or parsing fails, giftOrderInfo stays null: the
 * text views keep their layout defaults and no image is requested.
 */
package com.pelvelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pelvelix.dddd.R;
import com.pelvelix.util.DateUtil;
import com.pelvelix.util.ScaleForGiftPhotoTransformation;
import com.pelvelix.view.ProgressDialogCustom;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivevan.pelvelix.api.infos.GiftOrderInfo;

public class MyGiftOrderInfoActivity extends AbstractFragmentActivity implements View.OnClickListener{

	private TextView goldView;
	private ImageView photoView;
	private TextView statusView;
	private TextView memoView;
	private TextView titleView;
	
	private TextView consigneeView;
	private TextView addressView;
	private TextView creatTimeView;
	private TextView endTimeView;
	
	private ProgressDialogCustom myProgressDialog;
	private GiftOrderInfo	 giftOrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_gift_order_info);
		Intent intent = this.getIntent();
		if(intent!=null){
			String order = intent.getStringExtra("gift_order");
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			try {
				// Gson returns null for a null string, and a parse exception is only logged;
				// either way giftOrderInfo stays null and the null checks below skip filling the
				// views.
				giftOrderInfo = gson.fromJson(order, GiftOrderInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				logcat.e(e,"解析订单信息失败");
			}
		}
		
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText(this.getResources().getString(R.string.my_gift));
		goldView= (TextView) findViewById(R.id.gold);
		statusView= (TextView) findViewById(R.id.status);
		memoView= (TextView) findViewById(R.id.memo);
		titleView= (TextView) findViewById(R.id.item_title);
		
		photoView = (ImageView) findViewById(R.id.item_image);
		consigneeView = (TextView) findViewById(R.id.consignee);
		addressView = (TextView) findViewById(R.id.consignee_address);
		creatTimeView = (TextView) findViewById(R.id.create_time);
		endTimeView = (TextView) findViewById(R.id.end_time);
		
		if(giftOrderInfo!=null){
			goldView.setText(String.valueOf(giftOrderInfo.getPrice()==null?0:giftOrderInfo.getPrice().intValue()));
			titleView.setText(giftOrderInfo.getName());
			memoView.setText(giftOrderInfo.getDetail());
			String status="";
			// The comparisons are called on the literal, so a null status falls through. Codes 2
			// and 3 both show as completed, and any unlisted code leaves an empty label.
			if("0".equalsIgnoreCase(giftOrderInfo.getStatus())){
				status="兑换中";
			}else if("1".equalsIgnoreCase(giftOrderInfo.getStatus())){
				status="运送中";
			}else if("2".equalsIgnoreCase(giftOrderInfo.getStatus())){
				status="兑换完成";
			}else if("3".equalsIgnoreCase(giftOrderInfo.getStatus())){
				status="兑换完成";
			}else if("4".equalsIgnoreCase(giftOrderInfo.getStatus())){
				status="兑换失败";
			}
			statusView.setText(status);
			
			consigneeView.setText(giftOrderInfo.getConsignee());
			addressView.setText(giftOrderInfo.getAddress());
			// A missing order or completion time shows as empty text; otherwise DateUtil formats
			// it with the given pattern.
			creatTimeView.setText(giftOrderInfo.getOrderTime()==null?"":DateUtil.strTimeFormat(giftOrderInfo.getOrderTime(), "yyyy-MM-dd HH:mm:ss"));
			endTimeView.setText(giftOrderInfo.getOverTime()==null?"":DateUtil.strTimeFormat(giftOrderInfo.getOverTime(), "yyyy-MM-dd HH:mm:ss"));
		}
		
	}
	/**
	 * The photo load runs in onStart, so it repeats each time the screen becomes visible again;
	 * skipMemoryCache makes every load bypass Glide's memory cache.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		if(giftOrderInfo!=null){
			// The image gets half the screen width, e.g. 540 px on a 1080 px screen; the height is
			// passed as 0.
			int imgWidth = screenWidth / 2;
			int imgHeight = 0;
			ScaleForGiftPhotoTransformation transformation = new ScaleForGiftPhotoTransformation(context, imgWidth, imgHeight);
			Glide.with(context).load(giftOrderInfo.getImgPath()).asBitmap().skipMemoryCache(true).placeholder(R.drawable.ic_avatar_rect)
				.error(R.drawable.ic_avatar_rect).transform(new BitmapTransformation[]{transformation}).into(photoView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			// The reverse slide animation is applied here after finish; this class does not
			// override finish, so closing with the Back key uses the default transition.
			this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		default:
			break;
		}
	}
	/**
	 * 响应手机物理按键事件
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and returns false; every other key is passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	@Override
	public void startProgressDialog(int pageIndex) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		myProgressDialog.show();
	}

	@Override
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
	
}
