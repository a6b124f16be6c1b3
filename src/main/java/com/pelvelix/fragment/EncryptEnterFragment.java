/*
 * Shows a screen where the user types an access code to open a topic, above a pager of banner ads.
 * onCreateView builds the views once and keeps them in fields, so a re-created view reuses them.
 * The banner first shows ads cached in the local database, and queryAd then fetches the list from
 * the service and rewrites that cache. With more than one cached ad, a single-thread scheduler
 * advances currentItem every five seconds and a Handler moves the pager, while swipes write back
 * into the same currentItem. The OK button checks that a code was typed and calls enter, which
 * requests topics and opens one of two answer screens.
 */
package com.pelvelix.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pelvelix.AppContext;
import com.pelvelix.activity.AnswerActivity;
import com.pelvelix.activity.StudyAnswerActivity;
import com.pelvelix.adapter.AdvertAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.sqlite.BannerUtils;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.util.AppConfig;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.common.AdListRequest;
import com.mivevan.pelvelix.api.client.model.study.TopicListRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.AdInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.mivevan.pelvelix.api.infos.TopicListInfo;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Listens for its own OK button clicks and for page changes of the banner pager.
 */
public class EncryptEnterFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/** fragment tag */
	public static String FRAGMENT_TAG = EncryptEnterFragment.class.getSimpleName();

	/** 根节点 */
	private View rootView;

	/** 输入口令 */
	private EditText editText;
	/** 确认按钮 */
	private Button okBtn;

	private ViewPager photoPager;

	private CirclePageIndicator photoIndicator;

	/**
	 * Created by startAd and shut down in onDestroyView, so one view lifetime has at most one
	 * rotation running.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	
	/** 选择项目 */
	private int currentItem = 0;

	/** 轮播Handler */
	private Handler handler = null;
	
	private ProgressDialogCustom myProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view re-creations; onDestroyView detaches it from its
		// old parent so it can be returned again here.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.fragment_encrypt_enter, null);

		if (editText == null)
			editText = (EditText) rootView.findViewById(R.id.edit_pwd);

		if (okBtn == null) {
			okBtn = (Button) rootView.findViewById(R.id.okBtn);
			okBtn.setOnClickListener(this);
		}

		if (this.handler == null) {
			// A no-argument Handler binds to the looper of the thread running onCreateView, so
			// pager moves requested by ScrollTask run there rather than on the scheduler thread.
			this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (photoPager != null) {
						photoPager.setCurrentItem(currentItem);
					}
				}
			};
		}

		// A null pager means the banner has never been built; otherwise only the rotation may need
		// restarting.
		if (photoPager == null) {

			// 获取分辨率尺寸
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;// 获取分辨率宽度
			int screenHeight = dm.heightPixels;// 获取分辨率高度
			// The banner is full screen width and screen height divided by 3.5, truncated; for
			// example a 1080x1920 screen gives 1080x548.
			ImageSize targetSize = new ImageSize(screenWidth, (int) (screenHeight / 3.5));// 控制图片的宽度和高度

			// 调整广告栏目的高度
			FrameLayout pageFrameLayout = (FrameLayout) rootView.findViewById(R.id.pageFrameLayout);
			ViewGroup.LayoutParams params = pageFrameLayout.getLayoutParams();
			params.height = targetSize.getHeight();
			pageFrameLayout.setLayoutParams(params);

			AppContext context = (AppContext) getActivity().getApplication();
			MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(context.getApplicationContext(), AppConfig.DB_VERSION);
			DataBaseManager dataBaseManager = DataBaseManager.getInstance(helper);
			// Reads the ads cached under the "index-banner" code before any network call, so the
			// banner can fill at once.
			SQLiteDatabase database = dataBaseManager.openDatabase();
			AdInfo[] adInfos = BannerUtils.queryDBFromDB(database, "index-banner");
			dataBaseManager.closeDatabase();

			// 加载数据
			AdvertAdapter advertAdapter = new AdvertAdapter(getChildFragmentManager(), adInfos, targetSize);
			this.photoPager = (ViewPager) rootView.findViewById(R.id.pager);
			this.photoPager.setOffscreenPageLimit(1);
			this.photoPager.setOnPageChangeListener(this);
			this.photoPager.setAdapter(advertAdapter);
			this.photoIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
			this.photoIndicator.setViewPager(this.photoPager);

			// Rotation only makes sense with two or more pages; with zero or one ad the dot
			// indicator is hidden instead.
			if (adInfos != null && adInfos.length > 1)
				startAd();
			else
				this.photoIndicator.setVisibility(View.INVISIBLE);

			// The fetched ads go only into the database cache, so they appear the next time this
			// banner is built, not in the current pager.
			queryAd();
		} else if (this.scheduledExecutorService != null && this.scheduledExecutorService.isShutdown()) {
			startAd();
		}

		return rootView;
	}

	/**
	 * 开始轮播
	 */
	private void startAd() {

		// 每五秒钟切换一次图片显示
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Keeps currentItem in step with manual swipes so automatic rotation continues from the page
	 * the user chose.
	 */
	public void onPageSelected(int position) {
		currentItem = position;
		photoIndicator.setCurrentItem(currentItem);
	}

	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			if (TextUtils.isEmpty(editText.getText())) {
				Toast.makeText(getActivity(), getResources().getString(R.string.password_hint2), Toast.LENGTH_SHORT).show();
			} else
				enter();
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops further ScrollTask runs while the view is gone; the retained pager would otherwise
		// keep being moved.
		if (this.scheduledExecutorService != null)
			this.scheduledExecutorService.shutdown();

		if (this.rootView != null)
			if (this.rootView.getParent() != null)
				((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown())
			scheduledExecutorService.shutdown();
	}

	public void startProgressDialog(int s) {
		// Shows the dialog only while the fragment is visible; the dialog is created once and
		// reused.
		if (isVisible()) {
			if (myProgressDialog == null) {
				myProgressDialog = new ProgressDialogCustom(getActivity());
				myProgressDialog.setMessage("");
			}
			if (!myProgressDialog.isShowing()) {
				myProgressDialog.show();
			}
		}
	}

	public void stopProgressDialog(int s) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * 根据口令进入
	 */
	private void enter() {
		doAsync(null, getActivity(), new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<TopicListInfo>, String>() {
			@Override
			public ServiceResponse<TopicListInfo> call(String... params) throws Exception {
				TopicListRequest request = new TopicListRequest();
				// Asks for the first page of type 1 topics that match the typed code; only the
				// first topic returned is used below.
				request.setType(1);
				request.setPassword(editText.getText().toString());
				request.setPageIndex(0);
				request.setPageSize(AppConfig.PAGE_SIZE);

				ServiceResponse<TopicListInfo> response = DefaultApiService.getDefaultApiService().topicList(request);

				return response;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse<TopicListInfo>>() {
			@Override
			public void onCallback(ServiceResponse<TopicListInfo> response) {
				stopProgressDialog(0);

				boolean haveData = true;
				// Any missing layer, a nonzero code or an empty list counts as no match.
				if (response == null || response.getCode() != 0 || response.getData() == null || response.getData().getList() == null || response.getData().getList().size() == 0) {
					haveData = false;
				}

				if (haveData) {

					// The typed code is cleared only on a successful match.
					editText.setText("");

					AppContext context = (AppContext) getActivity().getApplication();
					// Any exception while opening the topic shows the same not-found message as a
					// failed lookup.
					try {
						TopicInfo topicInfo = response.getData().getList().get(0);
						context.setTopicInfo(topicInfo);

						boolean isOpen = false;
						
						// A null showAnswer counts as false; true opens StudyAnswerActivity, false
						// opens AnswerActivity.
						if (topicInfo.getShowAnswer() == null)
							isOpen = false;
						else
							isOpen = topicInfo.getShowAnswer();
						
						Intent intent = new Intent(getActivity(), isOpen ? StudyAnswerActivity.class : AnswerActivity.class);

						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

					} catch (Exception e) {
						Toast.makeText(getActivity(), getResources().getString(R.string.err_encrypts_not_found), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.err_encrypts_not_found), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 查询广告
	 */
	private void queryAd() {
		doAsync(null, getActivity(), new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<ServiceResponse<AdInfo[]>, String>() {
			public ServiceResponse<AdInfo[]> call(String... params) throws Exception {

				AdListRequest request = new AdListRequest();
				request.setPositionCode("index-banner");
				ServiceResponse<AdInfo[]> response = DefaultApiService.getDefaultApiService().queryAd(request);

				return response;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse<AdInfo[]>>() {
			public void onCallback(ServiceResponse<AdInfo[]> response) {
				// The code is checked for null before comparing with 0, so a response without a
				// code is ignored.
				if (response != null && response.getCode() != null && response.getCode() == 0) {
					if (response.getData() != null) {

						AppContext context = (AppContext) getActivity().getApplication();
						MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(context.getApplicationContext(), AppConfig.DB_VERSION);
						DataBaseManager dataBaseManager = DataBaseManager.getInstance(helper);

						SQLiteDatabase database = dataBaseManager.openDatabase();
						// Old cached rows are removed before inserting the new ones; if the delete
						// fails the old cache is kept unchanged.
						boolean delOk = BannerUtils.delete(database, "index-banner");
						if (delOk)
							BannerUtils.insertToDb(database, response.getData(), "index-banner");
						else
							logcat.d("删除广告图片数据缓存失败");

						dataBaseManager.closeDatabase();
					}
				}
			}
		});
	}

	/**
	 * Runs on the scheduler thread every five seconds and only computes the next index, leaving
	 * the pager move to the Handler.
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			if (photoPager != null) {
				synchronized (photoPager) {
					// Wraps around at the end, for example with 3 ads page 2 goes to 0.
					currentItem = (currentItem + 1) % photoPager.getAdapter().getCount();
					handler.obtainMessage().sendToTarget();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause so the analytics library times how long this screen is
		// shown.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
