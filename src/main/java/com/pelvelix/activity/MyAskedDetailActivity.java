/*
 * Shows the questions of one topic as swipeable detail pages, with a dot indicator and an
 * "n/total" counter. onCreate takes the TopicInfo held by AppContext, so that value must be set
 * before this screen opens. If the topic or its questions are null, an error dialog is shown
 * instead. Otherwise DetailPageAdapter builds one MyAskedDetailFragment per question, passing its
 * id, the screen size and its index. onPageSelected keeps position, dots and counter in step, and
 * the right title button opens a share sheet.
 */
package com.pelvelix.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelix.AppContext;
import com.pelvelix.dddd.R;
import com.pelvelix.fragment.MyAskedDetailFragment;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.util.DeviceUtil;
import com.pelvelix.util.ShareUtil;
import com.pelvelix.view.AlterDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class MyAskedDetailActivity extends AbstractFragmentActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {
	private final String TAG = MyAskedDetailActivity.class.getSimpleName();
	private ProgressDialogCustom myProgressDialog = null;
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private TopicInfo topicInfo;
	/**
	 * Assigned only when the topic loaded; getItem and getCount both read it.
	 */
	private QuestionInfo[] questionInfos;
	private TextView indexView;
	/**
	 * Index of the page on screen; starts at 0 and is updated by onPageSelected.
	 */
	private int position = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_asked_detail);
		AppContext app = (AppContext) getApplication();
		topicInfo = app.getTopicInfo();
		if (topicInfo == null || topicInfo.getQuestions() == null) {
			// Replaces the pages entirely: okClick and cancelClick both finish, so the screen
			// never stays open without questions.
			Dialog dialog = new AlterDialog(MyAskedDetailActivity.this,
					new DialogButtonsClickEventBack() {

						@Override
						public void okClick(Dialog dialog, Object obj) {
							MyAskedDetailActivity.this.finish();
						}

						@Override
						public void cancelClick(Object obj) {
							MyAskedDetailActivity.this.finish();
						}
					}, getString(R.string.err_questions_load), "");
			dialog.show();
		} else {
			questionInfos = topicInfo.getQuestions();
			// Reached only on the loaded path, so the setup below can rely on topicInfo and
			// questionInfos being non-null.
			findViewById();
		}

	}

	public void findViewById() {
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setOnClickListener(this);

		// title
		TextView t = (TextView) findViewById(R.id.title);
		t.setText("答题详情");

		Button submitBtn = (Button) findViewById(R.id.btn_right);
		submitBtn.setVisibility(View.VISIBLE);
		submitBtn.setBackgroundResource(R.drawable.transparent);
		submitBtn.setText("分享");
		submitBtn.setOnClickListener(this);

		indexView = (TextView) findViewById(R.id.index);

		// The screen width and height, handed to every page as its "width" and "height" arguments.
		ImageSize size = new ImageSize(screenWidth, screenHeight);
		DetailPageAdapter mAdapter = new DetailPageAdapter(
				getSupportFragmentManager(), size);

		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// Keeps one page on each side of the current one alive.
		mPager.setOffscreenPageLimit(1);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
		mPager.setOnPageChangeListener(this);

		mPager.setCurrentItem(position);
		// The counter is one-based: on the first of 5 questions it reads "1/5".
		indexView.setText((position + 1) + "/" + topicInfo.getQuestions().length);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		this.position = position;
		// Keeps the dots and the counter in step with swipes; the counter is only touched when a
		// topic is present.
		mIndicator.setCurrentItem(position);
		if(topicInfo != null){
			indexView.setText((position + 1) + "/" + topicInfo.getQuestions().length);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_right:

			// 获取图片路径
			String path = DeviceUtil.drawableImagePath(this,
					R.drawable.ic_launcher);

			// Shares fixed text, comment and link strings together with the image path that
			// DeviceUtil returns for the launcher icon.
			ShareUtil.showShare(this, this.getString(R.string.share_content),
					this.getString(R.string.share_comment),
					path, this.getString(R.string.share_url));

			break;

		}

	}

	@Override
	public void startProgressDialog(int resId) {
		// The dialog is built once and then reused. resId is ignored and the message stays empty,
		// and show is skipped while the dialog is already up.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}

	}

	@Override
	public void stopProgressDialog(int resId) {
		// Does nothing if no dialog was ever built.
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/*
	 * Adapter
	 */
	class DetailPageAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
		private ImageSize size;
		private FragmentManager fm;

		public DetailPageAdapter(FragmentManager fm, ImageSize size) {
			super(fm);
			this.size = size;
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			// The pager asks only for indexes below getCount, which is the array length, so
			// position is in range here.
			if (questionInfos != null && questionInfos.length > 0) {
				QuestionInfo q = questionInfos[position];
				Bundle bundle = new Bundle();
				bundle.putLong("question_id", q.getId());
				bundle.putInt("width", size.getWidth());
				bundle.putInt("height", size.getHeight());
				bundle.putInt("position", position);
				f = new MyAskedDetailFragment();
				f.setArguments(bundle);
			}
			return f;
		}

		public void clearCache() {
			final List<Fragment> fragments = fm.getFragments();
			if (fragments == null)
				return;
			final FragmentTransaction ft = fm.beginTransaction();
			for (final Fragment f : fragments) {
				if (f != null) {
					ft.remove(f);
				}
			}
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and re-create every page instead of
			// keeping it.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return questionInfos == null ? 0 : questionInfos.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Pages have an empty title and icon id 0; the dot indicator uses neither.
			return "";
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}
	}

}
