/*
 * Shows the questions of the current topic as swipeable pages for study mode. onCreate reads the
 * topic from AppContext. With questions present it builds the pager, adapter and dot indicator and
 * shows a study-mode notice. Otherwise it shows an error dialog whose buttons both close the
 * screen. DetailPageAdapter makes one StudyAnswerFragment per question, and onPageSelected keeps
 * position and the "n/total" label in step with the pager.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelix.AppContext;
import com.pelvelix.dddd.R;
import com.pelvelix.fragment.StudyAnswerFragment;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.view.AlterDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/**
 * 做题的界面
 */
public class StudyAnswerActivity extends AbstractFragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	
	private final String TAG = StudyAnswerActivity.class.getSimpleName();
	
	private ProgressDialogCustom myProgressDialog = null;
	
	private CirclePageIndicator mIndicator;
	private ViewPager mPager;
	private TextView indexView;
	private DetailPageAdapter mAdapter;
	
	private TopicInfo topicInfo;
	private QuestionInfo[] questionInfos;
	private int position = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer);
		
		AppContext app = (AppContext) this.getApplication();
		// The topic is shared through the application object. A null topic or a null question
		// array leads to the error branch.
		topicInfo = app.getTopicInfo();
		if(topicInfo!= null && topicInfo.getQuestions() != null){
			questionInfos = topicInfo.getQuestions();
			
			// findViewById runs only in this branch because it reads
			// topicInfo.getQuestions().length.
			findViewById();
			
			// The notice's OK only dismisses it, and cancel does nothing, so the user stays on the
			// questions.
			Dialog d = new AlterDialog(this, new DialogButtonsClickEventBack() {
				
				@Override
				public void okClick(Dialog dialog, Object object) {
					dialog.dismiss();
				}
				
				@Override
				public void cancelClick(Object object) {
				}
			}, getString(R.string.study_model), "");
			d.show();
		}else{
			Dialog d = new AlterDialog(this, new DialogButtonsClickEventBack() {
				
				@Override
				public void okClick(Dialog dialog, Object object) {
					StudyAnswerActivity.this.finish();
				}
				
				@Override
				public void cancelClick(Object object) {
					StudyAnswerActivity.this.finish();
				}
			}, getString(R.string.err_questions_load), "");
			d.show();
		}
	}
	
	public void findViewById(){
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setOnClickListener(this);
		
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText("答题");
		
		indexView = (TextView) findViewById(R.id.index);
		
		// The screen size from the base class is passed to every page as its width and height
		// arguments.
		ImageSize size = new ImageSize(screenWidth, screenHeight);
		mAdapter = new DetailPageAdapter(getSupportFragmentManager(),size);
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// Keeps one page on each side of the current one alive.
		mPager.setOffscreenPageLimit(1);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
		// setViewPager installs the indicator as the pager's listener, and this call replaces it.
		// That is why onPageSelected moves the indicator itself.
		mPager.setOnPageChangeListener(this);
		
		mPager.setCurrentItem(position);
		// The label is 1-based: position 0 of 10 questions reads "1/10".
		indexView.setText((position + 1) + "/" + topicInfo.getQuestions().length);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		position = index;
		mIndicator.setCurrentItem(index);
		// For example, index 2 of 10 questions shows "3/10".
		if(topicInfo != null)	indexView.setText((index + 1) + "/" + topicInfo.getQuestions().length);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * Each page index maps to the question at that index. IconPagerAdapter is met with empty
	 * titles and icon id 0.
	 */
	class DetailPageAdapter extends FragmentPagerAdapter implements IconPagerAdapter{

		private ImageSize size;
		private FragmentManager fm;
		
		public DetailPageAdapter(FragmentManager fm,ImageSize size) {
			super(fm);
			this.size = size;
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Each page gets the question id, the screen size and its own index. With no questions
			// it returns null, but getCount is then 0, so the pager does not ask.
			if(questionInfos != null && questionInfos.length > 0){
				QuestionInfo info = questionInfos[ position];

				Bundle bundle = new Bundle();
				bundle.putLong("question_id", info.getId());
				bundle.putInt("width", size.getWidth());
				bundle.putInt("height", size.getHeight());
				bundle.putInt("position", position);
				fragment = new StudyAnswerFragment();
				fragment.setArguments(bundle);
			}
			return fragment;
		}
		
		/**
		 * Removes every fragment the manager holds in one transaction and runs it at once.
		 * commitAllowingStateLoss lets this proceed even after state has been saved.
		 */
		public  void clearCache() {
			List<Fragment> fragments = fm.getFragments();
			if(fragments != null ){
				FragmentTransaction ft = fm.beginTransaction();
				for(Fragment f : fragments){
					if(f != null ){
						ft.remove(f);
					}
				}
				ft.commitAllowingStateLoss();
				fm.executePendingTransactions();
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-add every page when notifyDataSetChanged
			// is called.
			return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			// Zero when the questions never loaded, which leaves the pager empty.
			return questionInfos == null ? 0: questionInfos.length;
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
	 * 一般请求进度条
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
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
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
