/*
 * Shows every question of a topic, fetched by id, in a swipeable ViewPager of
 * MyAskedDetailFragment, with a page counter and a title picked by topic type. onCreate reads the
 * ids from the intent and wires the header. loadData then runs through doAsync: a pre-call opens
 * the progress dialog, the request fetches the topic, and the callback stores it in AppContext,
 * copies its questions into questionInfos, retitles the header and builds the pager. questionInfos
 * feeds the adapter and topicInfo feeds the counter; both are set before the pager is created. A
 * missing topic or question list shows an error dialog that closes the screen.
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

public class MyMessageAnsweredActivity extends  AbstractFragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	private final String TAG = MyMessageAnsweredActivity.class.getSimpleName();
	
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	/**
	 * Each id is 0 when its intent extra is missing; only topicId is sent to the server.
	 */
	private long topicId;
	private long questionId;
	private long answerId;
	/**
	 * All questions of the loaded topic, in response order; the adapter's page count is its
	 * length.
	 */
	private QuestionInfo[] questionInfos;
	/**
	 * Holds the AppContext copy after loading; its question count is the denominator of the
	 * counter text.
	 */
	private TopicInfo topicInfo;
	private ProgressDialogCustom myProgressDialog = null;
	private int position = 0;
	private TextView indexView;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_asked_detail);
		
		if (getIntent() != null) {
			topicId = getIntent().getLongExtra("topic_id", 0);
			questionId = getIntent().getLongExtra("question_id", 0);
			answerId = getIntent().getLongExtra("answer_id", 0);
		}
		
		// Views are bound first because the load callback writes to indexView and the title.
		findViewById();
		loadData();
	}

	public void findViewById() {
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setOnClickListener(this);
		
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText(getString(R.string.msg_answer_me));
		
		Button submitBtn = (Button) findViewById(R.id.btn_right);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setBackgroundResource(R.drawable.transparent);
        submitBtn.setText("分享");
		submitBtn.setOnClickListener(this);
		
		// Unlike the accept screen, the counter stays visible and is filled once loading finishes.
		indexView = (TextView) findViewById(R.id.index);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int page) {
		// Keeps position and the dots in step with swipes; e.g. swiping to page 2 of 5 writes 3/5.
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
			String screenPath = DeviceUtil.drawableImagePath(MyMessageAnsweredActivity.this, R.drawable.ic_launcher);
			// Shares fixed text, link and the launcher icon's path, nothing from the shown topic.
			ShareUtil.showShare(MyMessageAnsweredActivity.this, getString(R.string.share_content), getString(R.string.share_comment), screenPath, getString(R.string.share_url));
			break;
		default:
			break;
		}
	}

	/**
	 * The progress dialog opens in the pre-call and closes in the callback, before either the
	 * error dialog or the pager appears.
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
				// A response with null data counts as a failure here, leaving topicInfo null for
				// the check below.
				if (response != null && response.isSuccessful() && response.getData()!=null) {
					topicInfo = response.getData();
					
					try {
						AppContext app = (AppContext) getApplication();
						app.setTopicInfo(topicInfo);
					} catch (Exception e) {
						questionInfos = null;
					}
					
					// 处理答复我的，问题标题显示
					questionInfos = topicInfo.getQuestions();
					
					TextView topTitleView = (TextView) findViewById(R.id.title);
					// Type 0, 1 and 2 pick the public, encryption and reward tab names, each with
					// 题 appended; any other value keeps the msg_answer_me title.
					int categoryId = topicInfo.getType();
			        if (1 == categoryId) {
			        	topTitleView.setText(getString(R.string.tab_encryption) + "题");
			        } else if (categoryId == 0) {
			        	topTitleView.setText(getString(R.string.tab_public) + "题");
			        } else if (2 == categoryId) {
			        	topTitleView.setText(getString(R.string.tab_reward) + "题");
			        }
					
					AppContext app = (AppContext) getApplication();
					// From here on, topicInfo is whatever AppContext returns; the error check and
					// the counter below read it.
					topicInfo = app.getTopicInfo();
				}
				
				stopProgressDialog(0);
				
				// An empty question array passes this check and builds a pager with 0 pages, with
				// the counter reading 1/0.
				if (topicInfo == null || topicInfo.getQuestions() == null) {
					Dialog d = new AlterDialog(MyMessageAnsweredActivity.this, new DialogButtonsClickEventBack() {
						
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
			        mPager.setOnPageChangeListener(MyMessageAnsweredActivity.this);
			        mPager.setCurrentItem(position);  
					
				    // Written here for the first page shown; later pages update it in
				    // onPageSelected. With position 0 and 4 questions it reads 1/4.
				    indexView.setText((position+1) + "/" + topicInfo.getQuestions().length);
				}
			}
		});
	}
	
	@Override
	public void startProgressDialog(int pageIndex) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(MyMessageAnsweredActivity.this);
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
	 * change rebuild every page.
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
			MyAskedDetailFragment fragment = null;
			// Returns null when there are no questions; getCount is 0 then, so no item is
			// requested.
			if (questionInfos !=null && questionInfos.length > 0) {
				QuestionInfo info = questionInfos[position];
				
				// Each fragment receives its question id, image size and page index as arguments.
				Bundle bundle = new Bundle();
				bundle.putLong("question_id", info.getId());
				bundle.putInt("width", size.getWidth());
				bundle.putInt("height", size.getHeight());
				bundle.putInt("position", position);
				
				fragment = new MyAskedDetailFragment();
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
