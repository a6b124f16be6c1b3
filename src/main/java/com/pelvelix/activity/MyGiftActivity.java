/*
 * Shows the user's redeemed gift orders in a grid and opens a detail screen when one is tapped.
 * onCreate wires up the views, then loadMyGifts runs three stages through doAsync: show the
 * progress dialog, query the gift orders, then refill dataList in the callback. The adapter reads
 * the same dataList the callback fills, so the grid only reflects new data after
 * notifyDataSetChanged. A tapped order is serialized to JSON and handed to MyGiftOrderInfoActivity
 * in an Intent extra.
 */
package com.pelvelix.activity;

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
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.QueryGiftOrderRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.GiftOrderInfo;
import com.mivevan.pelvelix.api.infos.QueryGiftOrderInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我兑换的礼物
 */
public class MyGiftActivity extends AbstractFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private final String TAG = MyGiftActivity.class.getSimpleName();
	private GridViewAdapter adapter;
	private LinearLayout noDataLy;
	private PullToRefreshGridView gridView;

	/**
	 * Shared by the adapter and the load callback; grid positions index this list directly, so it
	 * must only change on the thread that calls notifyDataSetChanged.
	 */
	private List<GiftOrderInfo> dataList = new ArrayList<GiftOrderInfo>();
	private ProgressDialogCustom myProgressDialog;

	/**
	 * Nothing here increases pageIndex, so it stays 0, and every callback clears the list before
	 * adding the new results.
	 */
	private int pageIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gift_store);
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText(this.getResources().getString(R.string.my_gift));
		// Calls the no-argument method below, not the View lookup. It must run before loadMyGifts
		// because the callback uses noDataLy, gridView and adapter.
		this.findViewById();
		this.loadMyGifts();
	}

	public void findViewById() {
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);
		noDataLy = (LinearLayout) findViewById(R.id.no_data);

		gridView = (PullToRefreshGridView) findViewById(R.id.gridview);
		// Pulling is disabled, so onRefreshComplete in the callback never ends a user gesture; the
		// list loads once, in onCreate.
		gridView.setMode(PullToRefreshBase.Mode.DISABLED);// 设置刷新和加载模式
		gridView.setOnItemClickListener(this);
		adapter = new GridViewAdapter(this);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GiftOrderInfo giftInfo = dataList.get(position);
		if(giftInfo!=null){
			Intent intent = new Intent(this, MyGiftOrderInfoActivity.class);
			GsonBuilder builder = new GsonBuilder();
			// The key "gift_order" must match the one MyGiftOrderInfoActivity reads with
			// getStringExtra.
			intent.putExtra("gift_order", builder.create().toJson(giftInfo));//传递Bean
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	
	}
	/**
	 * Creates one dialog lazily and reuses it; the isShowing check keeps a second show call from
	 * stacking. The pageIndex argument is ignored.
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

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, using TAG ("MyGiftActivity") as the page name.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	class GridViewAdapter extends BaseAdapter implements
			android.view.View.OnClickListener {

		class ViewHolder {
			private TextView nameView;
			private TextView goldView;
			private ImageView photoView;
			private LinearLayout goldLy;
		}

		private LayoutInflater mInflater;
		private Context context = null;
		private int imgWidth;
		private int imgHeight;

		public GridViewAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			// Three columns share the screen after two outer margins and three gaps, e.g. a 1080
			// px screen with 10 px spacing gives (1080 - 20 - 30) / 3 = 343 after integer
			// division.
			imgWidth = (screenWidth
					- context.getResources().getDimensionPixelSize(
							R.dimen.article_list_line_space) * 2 - context
					.getResources().getDimensionPixelSize(
							R.dimen.article_list_line_space) * 3) / 3;
			imgHeight = context.getResources().getDimensionPixelSize(
					R.dimen.gift_photo_height);
		}

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		/**
		 * getItem returns null and getItemId returns 0, so onItemClick reads dataList by position
		 * instead of using these.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is supplied; recycled rows reuse the
			// holder stored in the tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.gift_store_item, parent,false);// 每个item对应的布局文件
				holder.nameView = (TextView) convertView.findViewById(R.id.item_title);
				holder.photoView = (ImageView) convertView.findViewById(R.id.item_image);
				holder.goldView = (TextView) convertView.findViewById(R.id.gold);
				holder.goldLy = (LinearLayout) convertView
						.findViewById(R.id.goldLy);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GiftOrderInfo giftInfo = dataList.get(position);

			holder.nameView.setText(giftInfo.getName());
			holder.nameView.setTag(convertView);
			// A null price is shown as 0.
			holder.goldView.setText(String.valueOf(giftInfo.getPrice()==null?0:giftInfo.getPrice().intValue()));
			ScaleForGiftPhotoTransformation transformation = new ScaleForGiftPhotoTransformation(context, imgWidth, imgHeight);
			// The same drawable serves as both the loading placeholder and the error image;
			// DiskCacheStrategy.ALL keeps the images on disk.
			Glide.with(context).load(giftInfo.getImgPath()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_avatar_rect)
					.error(R.drawable.ic_avatar_rect).bitmapTransform(transformation).into(holder.photoView);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			switch (id) {
			
				default:
					break;
			}

		}

	}
	/**
	 * Overridden so that both the back button and the Back key close with the reverse slide
	 * animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
	/**
	 * 响应手机物理按键事件
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, including Back after finishing, and never passes other keys
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

	private void loadMyGifts() {
		// The first callback shows the dialog, the Callable performs the request, and the Callback
		// applies the result to the UI.
		doAsync(null, context, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<QueryGiftOrderInfo>, String>() {
			@Override
			public ServiceResponse<QueryGiftOrderInfo> call(String... arg) throws Exception {
				QueryGiftOrderRequest request = new QueryGiftOrderRequest();
				// The request is sent with no fields set, so no page or filter is passed and the
				// whole result replaces the list.
				return DefaultApiService.getDefaultApiService().queryGiftOrder(request);
			}
		}, new com.pelvelix.http.Callback<ServiceResponse<QueryGiftOrderInfo>>() {
			@Override
			public void onCallback(ServiceResponse<QueryGiftOrderInfo> result) {
				if (pageIndex == 0) {
					dataList.clear();
				}
				// A null result, an unsuccessful response, or missing data or list all take the
				// else branch. At page 0 that leaves the just-cleared list empty.
				if (result != null && result.isSuccessful() && result.getData() != null && result.getData().getList() != null) {
					dataList.addAll(result.getData().getList());
				} else {
					pageIndex = pageIndex > 0 ? pageIndex - 1 : pageIndex;
				}
				// For example, a failed first load clears the list, the size is 0, and the no-data
				// layout becomes visible instead of an empty grid.
				if (pageIndex == 0 && dataList.size() == 0) {
					noDataLy.setVisibility(View.VISIBLE);
				} else {
					noDataLy.setVisibility(View.GONE);
				}
				gridView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				// The dialog is dismissed only after the grid has been updated.
				stopProgressDialog(0);
			}
		});
	}
}
