/*
 * Shows one question from a topic, fetched by id, in a single-page ViewPager of
 * MyAnsweredDetailFragment. onCreate reads topic, question and answer ids from the intent and
 * wires the header. loadData then hands doAsync three steps: a pre-call that opens the progress
 * dialog, the topic request, and a callback. The callback keeps only the question whose id equals
 * questionId, stores the trimmed topic in AppContext and builds the pager. The adapter reads the
 * questionInfos field, so that field must be set before the adapter is attached; if no question
 * matched, an error dialog closes the screen instead.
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
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.util.DeviceUtil;
import com.pelvelix.util.ShareUtil;
import com.pelvelix.view.AlterDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.TopicDetailRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class MyMessageAcceptActivity extends  AbstractFragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	private final String TAG = MyMessageAcceptActivity.class.getSimpleName();
	
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	/**
	 * Each id is 0 when its intent extra is missing; topicId drives the request and questionId
	 * picks the question to show.
	 */
	private long topicId;
	private long questionId;
	private long answerId;
	/**
	 * After a match this holds exactly one question; it stays null when the response failed or no
	 * id matched.
	 */
	private QuestionInfo[] questionInfos;
	/**
	 * The success path assigns a local of the same name, so this field is set only on the error
	 * path, from AppContext.
	 */
	private TopicInfo topicInfo;
	private ProgressDialogCustom myProgressDialog = null;
	/**
	 * Page to restore with setCurrentItem once the adapter is attached; 0 on first load.
	 */
	private int position = 0;
	private TextView indexView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_answered_detail);
		
		if (getIntent() != null) {
			topicId = getIntent().getLongExtra("topic_id", 0);
			questionId = getIntent().getLongExtra("question_id", 0);
			answerId = getIntent().getLongExtra("answer_id", 0);
		}
		
		// The header is wired before the request starts, so back and share respond while loading.
		findViewById();
		loadData();
	}

	public void findViewById() {
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setOnClickListener(this);
		
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText(getString(R.string.msg_accept_me));
		
		Button submitBtn = (Button) findViewById(R.id.btn_right);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setBackgroundResource(R.drawable.transparent);
        submitBtn.setText("分享");
		submitBtn.setOnClickListener(this);
		
		indexView = (TextView) findViewById(R.id.index);
		// The page counter is hidden because the pager holds a single question.
		indexView.setVisibility(View.GONE);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int page) {
		// Keeps position and the dots in step with swipes; e.g. page 0 of a 3-question topic
		// writes 1/3, but only when topicInfo is set.
		position = page;
		mIndicator.setCurrentItem(page);
		
		if (topicInfo != null) {
			indexView.setText((page+1) + "/" + topicInfo.getQuestions().length);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			//分享
			String screenPath = DeviceUtil.drawableImagePath(MyMessageAcceptActivity.this, R.drawable.ic_launcher);
			// Shares fixed text, link and the launcher icon's path, nothing from the shown
			// question.
			ShareUtil.showShare(MyMessageAcceptActivity.this, getString(R.string.share_content), getString(R.string.share_comment), screenPath, getString(R.string.share_url));
			break;
		default:
			break;
		}
	}

	/**
	 * The progress dialog opens in the pre-call and closes in the callback, so every outcome of
	 * the request passes through stopProgressDialog.
	 */
	private void loadData(){
		doAsync(null, context, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<TopicInfo>, String>() {
			@Override
			public ServiceResponse<TopicInfo> call(String... params)
					throws Exception {
				TopicDetailRequest request = new TopicDetailRequest();
				request.setId(topicId);
				return DefaultApiService.getDefaultApiService().topicDetail(request);
			}
			
		}, new com.pelvelix.http.Callback<ServiceResponse<TopicInfo>>() {
			
			@Override
			public void onCallback(ServiceResponse<TopicInfo> response) {
				// A null or failed response skips to the error check below with questionInfos
				// still null.
				if (response != null && response.isSuccessful() ) {
					TopicInfo topicInfo = response.getData();
					QuestionInfo[] topicInfoQuestions = topicInfo.getQuestions();
					if (topicInfoQuestions != null && topicInfoQuestions.length > 0) {
						for (QuestionInfo info : topicInfoQuestions) {
							// E.g. questions with ids 5, 8 and 9 and questionId 8 leave a
							// one-element array holding id 8; the first match wins and the loop
							// stops.
							if (info.getId() == questionId) {
								questionInfos = new QuestionInfo[] { info };
								// The topic is trimmed to that single question before going into
								// AppContext, so readers of the cache see only it.
								topicInfo.setQuestions(questionInfos);
								try {
									AppContext app = (AppContext) getApplication();
									app.setTopicInfo(topicInfo);
								} catch (Exception e) {
									// A failed cast or store clears questionInfos, which sends the
									// flow to the error dialog rather than the pager.
									questionInfos = null;
								}
								break;
							}
						}
					}
				}
				
				stopProgressDialog(0);
				
				if (questionInfos == null || questionInfos.length ==0) {
					// The pager depends on questionInfos alone, so the error shows even when the
					// topic cached in AppContext (maybe another screen's) has questions.
					AppContext app = (AppContext) getApplication();
					topicInfo = app.getTopicInfo();
					
					// Both buttons finish the activity, so the screen never stays open without a
					// question.
					Dialog d = new AlterDialog(MyMessageAcceptActivity.this, new DialogButtonsClickEventBack() {
						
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
				else {
					// The base class's screen size travels to each fragment as width and height
					// arguments.
					ImageSize size = new ImageSize(screenWidth, screenHeight);
					DetailPageAdapter mAdapter = new DetailPageAdapter(getSupportFragmentManager(), size);
			        
					mPager  = (ViewPager) findViewById(R.id.pager);
			        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

			        // Keeps one neighbouring page alive on each side of the current one.
			        mPager.setOffscreenPageLimit(1);
			        mPager.setAdapter(mAdapter);

			        mIndicator.setViewPager(mPager);
			        // ViewPager keeps a single listener set this way, so this replaces the
			        // indicator's own hookup; that is why onPageSelected moves the dots itself.
			        mPager.setOnPageChangeListener(MyMessageAcceptActivity.this);
			        mPager.setCurrentItem(position);  
				}
			}
		});
	}
	
	@Override
	public void startProgressDialog(int pageIndex) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(MyMessageAcceptActivity.this);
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
	
	/**
	 * Pages come straight from the outer questionInfos; returning POSITION_NONE makes a data-set
	 * change rebuild every page rather than reuse cached fragments.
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
			MyAnsweredDetailFragment fragment = null;
			// Returns null when there are no questions; getCount is 0 then, so the pager does not
			// request items.
			if (questionInfos !=null && questionInfos.length > 0) {
				QuestionInfo info = questionInfos[position];
				
				// Each fragment receives its question id, image size and page index as arguments.
				Bundle bundle = new Bundle();
				bundle.putLong("question_id", info.getId());
				bundle.putInt("width", size.getWidth());
				bundle.putInt("height", size.getHeight());
				bundle.putInt("position", position);
				
				fragment = new MyAnsweredDetailFragment();
				fragment.setArguments(bundle);
			}
			
			return fragment;
		}
		
		/**
		 * Removes every fragment the manager holds, not only this adapter's, and runs the removal
		 * at once; commitAllowingStateLoss lets it run after state has been saved.
		 */
		public void clearCache() {
			List<Fragment> fragments = this.fm.getFragments();
			if (fragments != null) {
				FragmentTransaction ft = this.fm.beginTransaction();
				for (Fragment f : fragments) {
					 if (f != null) {
						 ft.remove(f);
					 }
				}
				ft.commitAllowingStateLoss();
				this.fm.executePendingTransactions();
			}
		}
		
		@Override
		public int getItemPosition(Object object){
			return  POSITION_NONE;
		}

		@Override
		public int getCount() {
			return  questionInfos == null ? 0 : questionInfos.length;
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
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return  false;
	}
}
