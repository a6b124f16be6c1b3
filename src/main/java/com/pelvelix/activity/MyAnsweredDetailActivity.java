/*
 * Pages through the questions of the topic held by the application object, one
 * MyAnsweredDetailFragment per question, with a dot indicator and an "n/total" label tracking the
 * current page. onCreate takes the questions from AppContext and builds the views only when they
 * exist. Otherwise it shows an error dialog whose buttons both close the activity, leaving the
 * pager fields unset. The inner adapter builds each fragment's arguments from questionInfos and
 * the screen size, and onPageSelected keeps position, indicator and label in step.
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
import com.pelvelix.fragment.MyAnsweredDetailFragment;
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

/**
 * 答题详情就是把答完的题目按照一定的样式在界面呈现出来。
 */
public class MyAnsweredDetailActivity extends AbstractFragmentActivity
		implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private final String TAG = MyAnsweredDetailActivity.class.getSimpleName();
	/**
	 * Same array as topicInfo.getQuestions(); the adapter, the page count and the label all read
	 * it.
	 */
	private QuestionInfo[] questionInfos;
	private ProgressDialogCustom myProgressDialog = null; // loading 对话框
	private ViewPager mPager;

	private CirclePageIndicator mIndicator;
	private TextView indexView;

	private TopicInfo topicInfo;
	/**
	 * Index of the current page; starts at 0 and is updated in onPageSelected.
	 */
	private int position = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_answered_detail);

		AppContext app = (AppContext) getApplication();
		topicInfo = app.getTopicInfo();
		if (topicInfo != null && topicInfo.getQuestions() != null) {
			questionInfos = topicInfo.getQuestions();
			findViewById();
		} else {
			Dialog d = new AlterDialog(MyAnsweredDetailActivity.this,
					new DialogButtonsClickEventBack() {
						@Override
						public void okClick(Dialog dialog, Object object) {
							finish();
						}

						@Override
						public void cancelClick(Object object) {
							finish();
						}
					}, getString(R.string.err_questions_load), "");
			d.show();
		}

	}

	public void findViewById() {

		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setOnClickListener(this);

		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText("答题详情");
		
		Button submitBtn = (Button) findViewById(R.id.btn_right);
		submitBtn.setVisibility(View.VISIBLE);
		submitBtn.setBackgroundResource(R.drawable.transparent);
		submitBtn.setText("分享");
		submitBtn.setOnClickListener(this);

		indexView = (TextView) findViewById(R.id.index);

		// The screen size fields come from the base activity and reach each page fragment as its
		// width and height arguments.
		ImageSize size = new ImageSize(screenWidth, screenHeight);

		// Instantiate a ViewPager and a PagerAdapter.
		AnsweredPageAdapter mAdapter = new AnsweredPageAdapter(
				getSupportFragmentManager(), size);
		mPager = (ViewPager) findViewById(R.id.pager);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

		// Keeps one page on each side alive: while page 3 is shown, pages 2 and 4 stay built.
		mPager.setOffscreenPageLimit(1);

		// Bind the indicator to the pager

		mPager.setAdapter(mAdapter);
		// The indicator's setViewPager needs the pager to have an adapter already, so the adapter
		// is set first.
		mIndicator.setViewPager(mPager);

		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(position);
		// The label shows a 1-based index: page 0 of 10 questions reads "1/10".
		indexView.setText((position + 1) + "/" + topicInfo.getQuestions().length);
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {
		
	}

	@Override
	public void onPageSelected(int i) {
		// Keeps the field, the indicator and the 1-based label in step with the selected page; the
		// label is skipped when no questions are loaded.
		position = i;
		mIndicator.setCurrentItem(i);
		if(questionInfos != null){
			indexView.setText((i+1)+"/"+questionInfos.length);
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {
		
	}

	/**
	 * FragmentPagerAdapter over questionInfos; the title and icon methods satisfy IconPagerAdapter
	 * so the indicator can be bound to it.
	 */
	class AnsweredPageAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {

		private FragmentManager fm;
		private ImageSize size;

		public AnsweredPageAdapter(FragmentManager fm,ImageSize size) {
			super(fm);
			this.size = size;
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment frg = null;
			// getCount is 0 when there are no questions, so the pager never asks for an item in
			// that case and this null return is not reached through it.
			if (questionInfos != null && questionInfos.length > 0) {
				QuestionInfo questionInfo = questionInfos[position];
				Bundle bundle = new Bundle();
				// Each fragment gets only the question id, the screen size and its own index.
				bundle.putLong("question_id", questionInfo.getId());
				bundle.putInt("width", size.getWidth());
				bundle.putInt("height", size.getHeight());
				bundle.putInt("position", position);

				frg = new MyAnsweredDetailFragment();
				frg.setArguments(bundle);
			}
			return frg;
		}
		
		/**
		 * Removes every fragment the manager holds in one transaction and runs it at once;
		 * commitAllowingStateLoss lets the removal go through even after the activity state has
		 * been saved.
		 */
		public void clearCache(){
			List<Fragment> fragments = fm.getFragments();
			if(fragments != null){
		        FragmentTransaction ft = fm.beginTransaction();
		        for (Fragment f : fragments) {
		            if(f != null){
		            	ft.remove(f);
		            }
		        }
		        
		        ft.commitAllowingStateLoss();
		        fm.executePendingTransactions();
		        
			}

		}
		
		@Override
	    public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return questionInfos == null
					? 0
					: questionInfos.length;
		}

		//内置实现方法
		@Override
		public CharSequence getPageTitle(int position) {
			// Empty title and no icon id; the dot indicator only needs the page count.
			return "";
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: //返回
			finish();
			break;
		case R.id.btn_right: //分享
			// The shared image is the launcher icon turned into a file path; the text, comment and
			// link come from string resources.
			String screenPath = DeviceUtil.drawableImagePath(this, R.drawable.ic_launcher);
			ShareUtil.showShare(this, getString(R.string.share_content), getString(R.string.share_comment), screenPath, getString(R.string.share_url));
			break;
		default:
			break;
		}
	}



	@Override
	public void startProgressDialog(final int pageIndex) {
		// Built once and reused; the isShowing check keeps it from being shown twice.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing())
			myProgressDialog.show();
	}

	@Override
	public void stopProgressDialog(final int pageIndex) {
		if (myProgressDialog != null)
			myProgressDialog.dismiss();
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish so the back animation replaces the default exit transition.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through finish so it plays the same exit animation as the back
			// button.
			finish();
		}

		return false;
	}
}
