/*
 * Shows the questions of the application's current topic as swipeable pages, one
 * AnsweredDetailFragment per question, with a circle indicator and an n/total label. onCreate
 * reads the topic from AppContext, builds the pager through findViewById() and registers a local
 * receiver for the "answered_ok" action. When that broadcast carries RESULT_OK, the adapter drops
 * its cached fragments and rebuilds them with the updated answer state. finish() hands the last
 * received result and the topic id back to the caller. Static accessors give package classes such
 * as the answer-list callbacks access to the topic, answers, pager, indicator, target id and index
 * label.
 */
package com.pelvelix.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelix.AppContext;
import com.pelvelix.dddd.R;
import com.pelvelix.fragment.AnsweredDetailFragment;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.view.AlterDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.mivevan.pelvelix.api.infos.QuestionAnswerInfo;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class AnsweredDetailActivity extends AbstractFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private final String TAG = AnsweredDetailActivity.class.getSimpleName();
	/**
	 * 分页适配器
	 */
	private DetailPageAdapter mAdapter;

	/**
	 * Set by findViewById(), and replaceable through setPager and setIndicator by the answer-list
	 * callback.
	 */
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	/**
	 * 进度条
	 */
	private ProgressDialogCustom myProgressDialog = null;
	/**
	 * 翻页索引
	 */
	private int position = 0;
	/**
	 * Comes from AppContext. When it is null or has no questions, onCreate stops after showing an
	 * error dialog, so nothing below it is initialised.
	 */
	private TopicInfo topicInfo;
	private TextView indexView;
	/**
	 * Backs DetailPageAdapter. It stays null if the topic failed to load, and getCount then
	 * reports 0 pages.
	 */
	private QuestionInfo[] questionInfos;
	/**
	 * 回答列表
	 */
	private QuestionAnswerInfo[] answerInfos;
	/**
	 * 需要定位到的问题ID
	 */
	private long targetQuestionId;
	/**
	 * 用来接收刷新列表广播
	 */
	private AnsweredBroadcastReceiver receiver;
	/**
	 * 返回结果state码
	 */
	private int result = RESULT_CANCELED;
	/**
	 * 答题状态code
	 */
	private int answerState = 0;
	/**
	 * 是否显示答案
	 */
	private boolean showAnswer = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_asked_detail);
		if (getIntent() != null) {
			showAnswer = getIntent().getBooleanExtra("show_answer", true);
		}
		AppContext app = (AppContext) getApplication();
		topicInfo = app.getTopicInfo();
		// Either dialog button finishes the activity. The early return leaves the views, adapter
		// and receiver unset, which is why onDestroy checks receiver for null.
		if (topicInfo == null || topicInfo.getQuestions() == null) {
			AlterDialog d = new AlterDialog(this, new DialogButtonsClickEventBack() {
				@Override
				public void okClick(Dialog dialogInterface, Object o) {
					finish();
				}
				@Override
				public void cancelClick(Object o) {
					finish();
				}
			}, getString(R.string.err_questions_load), "");
			d.show();
			return;
		}
		questionInfos = topicInfo.getQuestions();
		findViewById();
		// Registered only once a valid topic exists, and unregistered in onDestroy through the
		// same LocalBroadcastManager.
		receiver = new AnsweredBroadcastReceiver();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(AnsweredDetailActivity.this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("answered_ok");
		lbm.registerReceiver(receiver, intentFilter);
	}

	/**
	 * Wires the back button and title, then builds the question pager. It must run after
	 * questionInfos is set, because the adapter count and the label read the topic's questions.
	 */
	public void findViewById() {
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("查看详情");
		indexView = (TextView) findViewById(R.id.index);

		ImageSize size = new ImageSize(screenWidth, screenHeight);

		mAdapter = new DetailPageAdapter(getSupportFragmentManager(), size);
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mPager.setOffscreenPageLimit(1);

		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);

		mPager.setOnPageChangeListener(this);

		// position is still 0 here, so the first question is shown and the label reads 1/N.
		mPager.setCurrentItem(position);
		indexView.setText(position + 1 + "/" + topicInfo.getQuestions().length);

	}

	@Override
	public void onPageScrolled(int position, float v, int i2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the field in step with the pager and shows a one-based label; for example, index 0
		// of 4 questions reads 1/4.
		this.position = position;
		mIndicator.setCurrentItem(position);
		if (topicInfo != null) {
			indexView.setText(position + 1 + "/" + topicInfo.getQuestions().length);
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 开启等待界面
	 */
	@Override
	public void startProgressDialog(int what) {
		// Created once on first use and reused. The isShowing check avoids showing an already
		// visible dialog again.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(AnsweredDetailActivity.this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	/**
	 * 关闭等待界面
	 */
	@Override
	public void stopProgressDialog(int what) {
		// Does nothing if the dialog was never started.
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Stores the "result" extra of each answered_ok broadcast for finish(), falling back to
	 * RESULT_CANCELED when it is absent. On RESULT_OK it sets answerState to 1 if the topic is not
	 * yet marked answered, then forces every page to be rebuilt so new fragments carry that state.
	 */
	class AnsweredBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			result = intent.getIntExtra("result", RESULT_CANCELED);
			if (result == RESULT_OK) {
				if (topicInfo.getAnswered() == null || !topicInfo.getAnswered()) {
					answerState = 1;
				}
				// clearCache removes the fragments from the manager and getItemPosition returns
				// POSITION_NONE, so notifyDataSetChanged recreates each page instead of reusing a
				// stale fragment.
				mAdapter.clearCache();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 返回调用方法
	 */
	@Override
	public void finish() {
		// The caller receives result, which is RESULT_OK after a successful broadcast and
		// otherwise RESULT_CANCELED, plus topic_id when a topic was loaded.
		Intent intent = new Intent();
		if (topicInfo != null) {
			intent.putExtra("topic_id", topicInfo.getId());
		}
		setResult(result, intent);
		super.finish();
		// Applied after super.finish so the back animation replaces the default exit transition.
		AnsweredDetailActivity.this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(AnsweredDetailActivity.this);
			lbm.unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish() so the result is set. Every key, back included, is reported
		// as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	// 供回答列表回调类访问的字段
	static TopicInfo getTopicInfo(AnsweredDetailActivity activity) {
		return activity.topicInfo;
	}

	static QuestionAnswerInfo[] getAnswerInfos(AnsweredDetailActivity activity) {
		return activity.answerInfos;
	}

	static void setAnswerInfos(AnsweredDetailActivity activity, QuestionAnswerInfo[] answerInfos) {
		activity.answerInfos = answerInfos;
	}

	static ViewPager getPager(AnsweredDetailActivity activity) {
		return activity.mPager;
	}

	static void setPager(AnsweredDetailActivity activity, ViewPager pager) {
		activity.mPager = pager;
	}

	static CirclePageIndicator getIndicator(AnsweredDetailActivity activity) {
		return activity.mIndicator;
	}

	static void setIndicator(AnsweredDetailActivity activity, CirclePageIndicator indicator) {
		activity.mIndicator = indicator;
	}

	static long getTargetQuestionId(AnsweredDetailActivity activity) {
		return activity.targetQuestionId;
	}

	static TextView getIndexView(AnsweredDetailActivity activity) {
		return activity.indexView;
	}

	/** 页面滑动 */
	class DetailPageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		/**
		 * Kept so clearCache removes fragments from the same manager this adapter adds them to.
		 */
		private FragmentManager fm;
		private ImageSize size;

		public DetailPageAdapter(FragmentManager fm, ImageSize size) {
			super(fm);
			this.size = size;
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			AnsweredDetailFragment fragment = null;
			// Each call builds a new fragment carrying the question id, image size, page index,
			// answer state and show_answer flag. It returns null only when there are no questions,
			// and in that case getCount reports 0.
			if (questionInfos != null && questionInfos.length > 0) {
				QuestionInfo q = questionInfos[position];
				Bundle bundle = new Bundle();
				bundle.putLong("question_id", q.getId());
				bundle.putInt("width", size.getWidth());
				bundle.putInt("height", size.getHeight());
				bundle.putInt("position", position);
				bundle.putInt("anInt", answerState);
				bundle.putBoolean("show_answer", showAnswer);
				fragment = new AnsweredDetailFragment();
				fragment.setArguments(bundle);
			}
			return fragment;
		}

		// ViewPager清理所有缓存
		public void clearCache() {
			// Removes every fragment held by the manager, not just this adapter's pages, and
			// executes the removal at once so the following notifyDataSetChanged finds nothing
			// cached. commitAllowingStateLoss lets this run even after state has been saved.
			List<Fragment> fs = fm.getFragments();
			if (fs != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : fs) {
					if (f != null) {
						ft.remove(f);
					}
				}
				ft.commitAllowingStateLoss();
				fm.executePendingTransactions();
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so
			// each one is recreated through getItem.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return questionInfos == null ? 0 : questionInfos.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}
	}

	/** 装载答案页面 */
	class AnsweredPageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		private ImageSize size;
		private FragmentManager fm;

		public AnsweredPageAdapter(FragmentManager fm, ImageSize size) {
			super(fm);
			this.size = size;
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			AnsweredDetailFragment fragment = null;
			// Works like the question adapter, but each page is keyed by answer id and receives
			// the whole topic as a parcelable in place of the answer state and show_answer flag.
			if (answerInfos != null && answerInfos.length > 0) {
				QuestionAnswerInfo q = answerInfos[position];
				Bundle bundle = new Bundle();
				bundle.putLong("answer_id", q.getId());
				bundle.putInt("width", size.getWidth());
				bundle.putInt("height", size.getHeight());
				bundle.putInt("position", position);
				bundle.putParcelable("topic_info", topicInfo);
				fragment = new AnsweredDetailFragment();
				fragment.setArguments(bundle);
			}
			return fragment;
		}

		// ViewPager清理所有缓存
		public void clearCache() {
			// Same immediate removal of all manager fragments as DetailPageAdapter.clearCache.
			List<Fragment> fs = fm.getFragments();
			if (fs != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : fs) {
					if (f != null) {
						ft.remove(f);
					}
				}
				ft.commitAllowingStateLoss();
				fm.executePendingTransactions();
			}
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return answerInfos == null ? 0 : answerInfos.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}
	}

}
