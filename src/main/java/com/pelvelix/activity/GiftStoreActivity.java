/*
 * Shows a grid of marketable gifts together with the user's coin balance, and opens
 * GiftInfoActivity for a tapped gift. Loading is a two-step chain. integralTask fetches the
 * balance into myIntegral, and its callback always calls loadGifts, which fills dataList and
 * refreshes the adapter, so the balance is read before the gift list is requested. When
 * GiftInfoActivity returns RESULT_OK, the result field becomes RESULT_OK and the chain runs again.
 * result is handed to setResult when the screen is closed by the back key or btn_back.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.util.ScaleForGiftPhotoTransformation;
import com.pelvelix.view.ProgressDialogCustom;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.gift.QueryGiftRequest;
import com.mivevan.pelvelix.api.client.model.gift.QueryIntegralRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.GiftInfo;
import com.mivevan.pelvelix.api.infos.QueryGiftInfo;
import com.mivevan.pelvelix.api.infos.UserIntegralInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GiftStoreActivity extends AbstractFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private final String TAG = GiftStoreActivity.class.getSimpleName();

	private    PullToRefreshGridView  gridView;
	private	   LinearLayout			noDataLy;
	private    GridViewAdapter  adapter;
	private	   ProgressDialogCustom myProgressDialog;
	
	private final int GIFT_INFO = 110;
	/**
	 * Shared by the adapter and onItemClick. It is refilled in loadGifts and read by position when
	 * a cell is tapped.
	 */
	private List<GiftInfo>  dataList = new ArrayList<GiftInfo>();
	/**
	 * Stays 0 in this class, so every loadGifts call clears dataList before adding the new list.
	 */
	private int         pageIndex = 0;
	/**
	 * Sent to GiftInfoActivity as integral_total. It keeps its previous value when a balance query
	 * fails.
	 */
	private int         myIntegral = 0;

	/**
	 * 0 (RESULT_CANCELED) until a gift detail screen returns RESULT_OK.
	 */
	private int         result = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gift_store);
		TextView topTitle = (TextView) findViewById(R.id.title);
		topTitle.setText(getResources().getString(R.string.my_integral_exchange));
		findViewById();
		integralTask();//金币
	}

	public void findViewById() {
		ImageView btnBack = (ImageView)findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		Button btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.transparent);
		btnRight.setText(getString(R.string.my_gift));
		btnRight.setOnClickListener(this);

		noDataLy =(LinearLayout) findViewById(R.id.no_data);
		
		gridView =(PullToRefreshGridView) findViewById(R.id.gridview);
		// Pull-to-refresh is disabled, so the grid reloads only through integralTask.
		gridView.setMode(PullToRefreshBase.Mode.DISABLED);
		gridView.setOnItemClickListener(this);
		adapter = new GridViewAdapter(this);
		gridView.setAdapter(adapter);
	}
	
	//------------------必须有后台时添加
	@Override
	public void startProgressDialog(int taskId) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		// The isShowing check makes a second start call do nothing while the dialog is already up.
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	@Override
	public void stopProgressDialog(int taskId) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			this.setResult(result);
			finish();
			break;
		case R.id.btn_right://我的礼品
			Intent MyGiftIntent = new Intent(GiftStoreActivity.this, MyGiftActivity.class);
			startActivity(MyGiftIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			
			break;
		}
		
	}
	
	
	
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads dataList directly because the adapter's getItem returns null. The balance passed
		// on is myIntegral as last fetched.
		GiftInfo gift = dataList.get(position);
		if(gift != null){
			Intent intent = new Intent(GiftStoreActivity.this, GiftInfoActivity.class);
			intent.putExtra("gift_id", gift.getId());
			intent.putExtra("gift_title", gift.getName());
			intent.putExtra("gift_memo", gift.getDetail());
			intent.putExtra("gift_url", gift.getImgPath());
			intent.putExtra("integral", gift.getPrice());
			intent.putExtra("integral_total", myIntegral);
			intent.putExtra("stock", gift.getStock());
			intent.putExtra("link_url", gift.getLink());
			startActivityForResult(intent, GIFT_INFO);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		
	}
	
	/**
	 * 判断从之前的页面返回是否需要重新整个流程
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A RESULT_OK from the detail screen means a purchase finished. The balance and list are
		// fetched again, and result is kept for this screen's own caller.
		if(resultCode == Activity.RESULT_OK && requestCode == GIFT_INFO){
			result = Activity.RESULT_OK;
			integralTask();//金币
		}
	}
	
	
	
	@Override
	public void finish() {
		// Every finish plays the back animation, including the back key and btn_back paths.
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause under the same TAG.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {//返回键关闭页面
			this.setResult(result);
			// Returns false for every key, and other keys are not passed to super.
			finish();
		} 
		return false;
	}
	
	/*******************************************************************************
	 * 内部类:网格类
	 */
	class GridViewAdapter extends BaseAdapter implements View.OnClickListener {

		/**
		 * Caches the four child views of a cell in the row's tag, so recycled views skip
		 * findViewById.
		 */
		class ViewHolder{
			private LinearLayout goldLy;
			private ImageView photoView;
			private TextView  nameView;
			private TextView  goldView;
		}
		
		private LayoutInflater mInflater;
		private Context context = null;
		private int imgWidth;
        private int imgHeight;  
		
		public GridViewAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mScreenWidth = dm.widthPixels;
	        // Cell width is the screen width minus five line spaces, split over three columns.
	        // With 1080 px and a 15 px space, (1080 - 30 - 45) / 3 = 335.
	        imgWidth = (mScreenWidth-(context.getResources().getDimensionPixelSize(R.dimen.article_list_line_space))*2-(context.getResources().getDimensionPixelSize(R.dimen.article_list_line_space))*3)/3;
	        imgHeight = context.getResources().getDimensionPixelSize(R.dimen.gift_photo_height);
		}

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, so callers read gifts from dataList instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gift_store_item,parent, false);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_title);
				viewHolder.photoView = (ImageView) convertView.findViewById(R.id.item_image);
				viewHolder.goldView = (TextView) convertView.findViewById(R.id.gold);
				viewHolder.goldLy = (LinearLayout) convertView.findViewById(R.id.goldLy);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			GiftInfo gift = dataList.get(position);
			viewHolder.nameView.setText(gift.getName());
			viewHolder.nameView.setTag(convertView);
			// A null price shows as 0.
			viewHolder.goldView.setText(String.valueOf(gift.getPrice() == null ? 0 : gift.getPrice()));
			
			// A new transformation is built on each bind, sized to the cell width and the fixed
			// gift_photo_height.
			ScaleForGiftPhotoTransformation transformation = new ScaleForGiftPhotoTransformation(context, imgWidth, imgHeight);
			
	        // Caches all versions on disk and shows the placeholder while loading and on error.
	        Glide.with(context).load(gift.getImgPath()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_avatar_rect).error(R.drawable.ic_avatar_rect).bitmapTransform(transformation).into(viewHolder.photoView);
	        
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			}	
		}
	}	
	
	
	private void integralTask() {
		doAsync(null, context, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);//操作框
			}
		}, new Callable<ServiceResponse<UserIntegralInfo>, String>() {
			@Override
			public ServiceResponse<UserIntegralInfo> call(String... args) throws Exception {//正式执行
				// Runs the balance query with a request that carries no arguments.
				ServiceResponse<UserIntegralInfo> resp = DefaultApiService.getDefaultApiService().queryUserIntegral(new QueryIntegralRequest());
				return resp;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse<UserIntegralInfo>>() {
			@Override
			public void onCallback(ServiceResponse<UserIntegralInfo> resp) {
				// Stops the dialog before loadGifts opens it again.
				stopProgressDialog(0);//操作框
				if(resp != null && resp.isSuccessful() && resp.getData() != null){
					if(resp.getData().getIntegral() != null){
						// Updated only for a successful response with a non-null integral.
						myIntegral = resp.getData().getIntegral();					
					}
				}
				// Called whether or not the balance query succeeded.
				loadGifts();//加载数据
			}
		});
	}
	
	
	/**
	 * 获取礼品 任务
	 */
	private void loadGifts() {
		doAsync(null, context, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);//操作框
			}
		}, new Callable<ServiceResponse<QueryGiftInfo>, String>() {
			@Override
			public ServiceResponse<QueryGiftInfo> call(String... args) throws Exception {//正式执行
				QueryGiftRequest request = new QueryGiftRequest();
				// Asks only for marketable gifts.
				request.setMarketable(true);
				ServiceResponse<QueryGiftInfo> resp = DefaultApiService.getDefaultApiService().queryGift(request);
				return resp;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse<QueryGiftInfo>>() {
			@Override
			public void onCallback(ServiceResponse<QueryGiftInfo> resp) {
				if(pageIndex==0){
					dataList.clear();
				}
				// A failed or listless response leaves dataList cleared and steps pageIndex back,
				// never below 0.
				if(resp!=null&&resp.isSuccessful()&&resp.getData()!=null&&resp.getData().getList()!=null){
					List<GiftInfo> info = resp.getData().getList();
					dataList.addAll(info);
				}else{
					pageIndex=pageIndex>0?pageIndex-1:pageIndex;
				}
				// The empty view shows only on the first page with no gifts, e.g. after a failed
				// first load.
				if(pageIndex==0&&dataList.size()==0){
					noDataLy.setVisibility(View.VISIBLE);
				}else{
					noDataLy.setVisibility(View.GONE);
				}
				gridView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				stopProgressDialog(0);//操作框
			}
		});
	}
}
