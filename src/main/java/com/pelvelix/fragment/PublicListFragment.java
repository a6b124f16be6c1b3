/*
 * Shows a paged, pull-to-refresh list of topics, filtered by a course picked in a sliding drawer
 * and by a typed keyword, and lets the user open, answer, follow or share each topic. The course
 * list is fetched when the activity is created and again on the local broadcast
 * "update_course_receiver". Its first entry is always a synthetic "全部" course with id 0, which the
 * topic request sends as no course filter. loadQues reads the shared fields pageIndex, courseId
 * and searchTxt. Callers set pageIndex to 0 for a fresh list, and the callback clears topicList
 * only in that case. Topics are handed to other screens through AppContext, and answer results
 * come back through onActivityResult.
 */
package com.pelvelix.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.AppContext;
import com.pelvelix.activity.AnswerActivity;
import com.pelvelix.activity.AnsweredDetailActivity;
import com.pelvelix.activity.MyAskedDetailActivity;
import com.pelvelix.adapter.QuestionListAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.interfaces.QuestionListActionClickEvent;
import com.pelvelix.util.DeviceUtil;
import com.pelvelix.util.FavoritesUtil;
import com.pelvelix.util.ShareUtil;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.widget.MultiLineRadioGroup;
import com.pelvelix.widget.SlidingDrawer;
import com.pelvelix.util.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.QueryCourseRequest;
import com.mivevan.pelvelix.api.client.model.study.TopicListRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.CourseInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.mivevan.pelvelix.api.infos.TopicListInfo;
import com.mivevan.pelvelix.api.infos.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PublicListFragment extends BaseFragment implements View.OnClickListener,
		com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener, MultiLineRadioGroup.OnCheckedChangedListener{
	
	public static String FRAGMENT_TAG = PublicListFragment.class.getSimpleName();

	/**
	 * Request code for both the answered-detail and the answer screens; onActivityResult acts only
	 * on results carrying this code.
	 */
	private final int ANSWER_RESULT = 9;
	
	/**
	 * -1 means the arguments bundle has not been read yet. It is read only once, so a recreated
	 * view keeps the courseId chosen in the drawer instead of going back to the argument.
	 */
	private int iTag = -1;
	private View rootView;
	/**
	 * 0 selects every course; loadQues sends null for it, and the synthetic "全部" entry uses the
	 * same id.
	 */
	private long courseId = 0l;
	/**
	 * Zero-based page that loadQues asks for next. Page 0 replaces the list; any higher page
	 * appends to it.
	 */
	private int pageIndex = 0;//当前页码数
	private int totalRows = 0;//总记录数
	private List<TopicInfo> topicList = new ArrayList<TopicInfo>();
	/**
	 * Tracks setUserVisibleHint; startProgressDialog shows nothing while this is false.
	 */
	private boolean isVisible = true;	
	
	//++++ 搜索、滑动tab模块 ++++
	private SlidingDrawer slidingDrawer;
	private Button panLy;
	private ImageButton courseview;
	private TextView courseTxtView;
	private LinearLayout courseLy;
	private EditText searchEdit;
	private MultiLineRadioGroup radioGroup;
	private Button btnSearch;
	
	private List<CourseInfo> courseInfoList = new ArrayList<CourseInfo>();//主分类列表
	
	private ProgressDialogCustom myProgressDialog;
	
	/**
	 * Mirrors the search field on every edit, so a pull-up page load uses the current text even
	 * before a search is confirmed.
	 */
	private String searchTxt;
	private CourseUpateReceiver receiver;
	
	private PullToRefreshListView pullToRefreshListView;
	private LinearLayout noDataLy;
	private QuestionListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires the fragment to be created with an arguments bundle, because getArguments() is
		// dereferenced without a check.
		if(iTag == -1){
			Bundle bundle = getArguments();
			this.iTag = bundle.getInt("tag");
			this.courseId = bundle.getLong("course_id");
		}
		
		if(topicList == null){
			topicList = new ArrayList<TopicInfo>();
		}
		
		// The inflated view and every widget field are cached, and each block runs only while its
		// field is null. Listeners are therefore attached once even if onCreateView runs again;
		// onDestroyView detaches rootView so it can be returned again.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_public_list, null);
		}
		
		//侧滑控件
		if(slidingDrawer == null){
			slidingDrawer = (SlidingDrawer)rootView.findViewById(R.id.drawer);
		}
		
		if(panLy == null){
			panLy = (Button)rootView.findViewById(R.id.outsid);
			panLy.setOnClickListener(this);
		}
		
		if(courseview == null){
			courseview = (ImageButton)rootView.findViewById(R.id.arrow);
			courseview.setOnClickListener(this);
		}
		
		if(courseLy == null){
			courseLy = (LinearLayout)rootView.findViewById(R.id.courseLy);
		}
		
		if(courseTxtView == null){
			courseTxtView = (TextView)rootView.findViewById(R.id.course);
			courseTxtView.setOnClickListener(this);
			courseTxtView.setText("全部");
		}
		
		if(searchEdit == null){
			searchEdit = (EditText)rootView.findViewById(R.id.edit_search);
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Both the keyboard's search key and an action with no id start a new search
					// from the first page.
					if(actionId == EditorInfo.IME_ACTION_NONE
							   || actionId == EditorInfo.IME_ACTION_SEARCH){
						//完成回车搜索
						searchReset();

						pageIndex = 0;
						totalRows = 0;
						loadQues();
						
						return true;
					}
					return false;
				}
			});
			
			searchEdit.addTextChangedListener(textWatcher);
			
			// When the field regains focus with text still in it, restore the search-button state
			// that afterTextChanged set, hiding the course selector.
			searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if(!TextUtils.isEmpty(searchEdit.getText())){
							btnSearch.setVisibility(View.VISIBLE);
							courseLy.setVisibility(View.GONE);
						}
					}
				}
			});
		}
		
		if(radioGroup == null){
			radioGroup = (MultiLineRadioGroup)rootView.findViewById(R.id.radiogroup);
			radioGroup.setOnCheckChangedListener(this);
			
			//默认全选--全选保存在第0个位置
			radioGroup.setItemChecked(0);
		}
		
		if(pullToRefreshListView == null){
			// Screen width in pixels is measured once and given to the adapter.
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			
			pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
			// BOTH lets a pull down reload page 0 and a pull up fetch the next page.
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			pullToRefreshListView.setOnRefreshListener(this);
			pullToRefreshListView.setOnItemClickListener(this);
			adapter = new QuestionListAdapter(getActivity(), topicList, screenWidth, actionClickEvent);
			pullToRefreshListView.setAdapter(adapter);
		}
		
		if(btnSearch == null){
			btnSearch = (Button)rootView.findViewById(R.id.btn_right);
			btnSearch.setOnClickListener(this);
		}
		
		if(noDataLy == null){
			noDataLy = (LinearLayout)rootView.findViewById(R.id.no_data);
		}
		
		//添加课程修改后的更新
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("update_course_receiver");
		receiver = new CourseUpateReceiver();
		localBroadcastManager.registerReceiver(receiver, intentFilter);
				
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(courseInfoList == null){
			courseInfoList = new ArrayList<CourseInfo>();
		}
		
		// Courses are fetched only when the list is empty. loadCourseTask always leaves at least
		// the "全部" entry, so a retained list is not fetched again.
		if(courseInfoList.size() == 0){
			loadCourseTask();
		}
	}
	
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field hides the search button and shows the course selector; any text does
			// the reverse.
			String txt = searchEdit.getText().toString();
			if(TextUtils.isEmpty(txt)){
				btnSearch.setVisibility(View.GONE);
				courseLy.setVisibility(View.VISIBLE);
			}else{
				btnSearch.setVisibility(View.VISIBLE);
				courseLy.setVisibility(View.GONE);
			}
			
			searchTxt = txt;
		}
	};
	
	/**
	 * Hides the keyboard and restores the course selector but keeps the text, so the keyword still
	 * filters later loads.
	 */
	private void searchReset(){
		// 搜索完成
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		searchEdit.clearFocus();
		btnSearch.setVisibility(View.GONE);
		courseLy.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 列表项被点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		searchReset();
		
		// The position counts the pull-to-refresh header row, so the first topic arrives as
		// position 1 and maps to index 0.
		TopicInfo topicInfo = topicList.get(position - 1);
		if(topicInfo != null){
			AppContext appContext = (AppContext)getActivity().getApplication();
			UserInfo userInfo = appContext.getmUser();
			
			try{
				appContext.setTopicInfo(topicInfo);
				
				// The user's own topic opens a detail screen with no result. Other topics open
				// with ANSWER_RESULT so an answer can update the row. A null user or uid throws
				// inside the try and shows the load-error toast.
				if(userInfo.getUid().longValue() == topicInfo.getUid().longValue()){
					//我提问的详情
					Intent intent = new Intent(getActivity(), MyAskedDetailActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else{
					Intent intent = new Intent(getActivity(), AnsweredDetailActivity.class);
					startActivityForResult(intent, ANSWER_RESULT);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}catch(Exception ex){
				Toast.makeText(getActivity(), getResources().getString(R.string.err_questions_load), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * 打开或关闭侧滑
	 */
	private void slidingToggle(){
		RotateAnimation rotateAnimation;
		// When open, the arrow rotates back from 180 to 0. When closed, the radio group is
		// refilled from courseInfoList before opening and the arrow turns to 180. setFillAfter
		// keeps the final angle.
		if(slidingDrawer.isOpened() == true){
			rotateAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		}else{
			courseOnPan();
			rotateAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		}
		rotateAnimation.setDuration(100);
		rotateAnimation.setFillAfter(true);
		courseview.setAnimation(rotateAnimation);
		slidingDrawer.animateToggle();
	}
	
	/**
	 * Titles are added in courseInfoList order, so a radio index equals a list index, which
	 * onItemChecked relies on. If courseId matches no entry, item 0 is checked.
	 */
	private void courseOnPan() {
		List<String> menuList = new ArrayList<String>();
		int defaultSelected = 0;
		
		if(courseInfoList != null){
			for(int i = 0; i < courseInfoList.size(); i ++){
				CourseInfo info = courseInfoList.get(i);
				menuList.add(info.getTitle());
				
				if(courseId == info.getId().longValue()){
					defaultSelected = i;
				}
			}
		}
		radioGroup.removeAll();
		radioGroup.addAll(menuList);
		radioGroup.setItemChecked(defaultSelected);
	}
	
	
	
	@Override
	public void onItemChecked(MultiLineRadioGroup parent, int checkId,
			boolean isChecked) {
		if(isChecked){
			// checkId is used directly as an index into courseInfoList. Choosing the current
			// course again reloads nothing.
			CourseInfo info = courseInfoList.get(checkId);
			if(courseId != info.getId().longValue()){
				courseId = info.getId();
				pageIndex = 0;
				totalRows = 0;
				String course = info.getTitle();
				// Titles over four characters are cut to three plus "...": a six-character title
				// shows its first three characters followed by "...".
				if(course.length() > 4){
					course = course.substring(0, 3) + "...";
				}
				courseTxtView.setText(course);
				
				loadQues();
			}
			
		}
		slidingToggle();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull down restarts from page 0, and the callback clears the list before adding the
		// results.
		pageIndex = 0;
		totalRows = 0;
		
		loadQues();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before loading; a failed load steps it back in the callback.
		pageIndex ++;
		loadQues();
	}
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // fragment可见时加载数据
        	isVisible = true;
        	
        	// The first page loads on becoming visible only when no topics are held yet; returning
        	// to a filled list does not reload it.
        	if(topicList.size() == 0){
        		pageIndex = 0;
        		totalRows = 0;
        		loadQues();
        	}
        }else{
            // 不可见时不执行操作
        	isVisible = false;
        }
    }
	
	public void startProgressDialog(int page){
		if(isVisible){
			// The dialog is created lazily and shown only if it is not already showing. The page
			// argument is not read.
			if(myProgressDialog == null){
				myProgressDialog = new ProgressDialogCustom(getActivity());
				myProgressDialog.setMessage("");
			}
			
			if(!myProgressDialog.isShowing()){
				myProgressDialog.show();
			}
		}
	}
	
	public void stopProgressDialog(int page){
		if(myProgressDialog != null){
			myProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.course:
		case R.id.arrow:
			slidingToggle();
			break;
		case R.id.btn_right:
			pageIndex = 0;
			totalRows = 0;
			searchReset();
			loadQues();
			break;
		case R.id.outsid:
			slidingToggle();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if(resultCode == Activity.RESULT_OK && 
				requestCode == ANSWER_RESULT){
			// Missing extras default to 0, and only positive ids are searched for.
			long topicId = intent.getLongExtra("topic_id", 0l);
			
			if(topicId > 0 && topicList != null){
				for(TopicInfo topic : topicList){
					if(topic.getId().longValue() == topicId){
						// The answer count is raised only if the topic was not already marked
						// answered, so repeated results do not double count. For example, count 3
						// and unanswered becomes 4 and answered, and a second result leaves it at
						// 4. A null count is treated as 0.
						if(topic.getAnswered() == null || !topic.getAnswered()){
							int answNum = topic.getAnswerNumber() == null ? 0 : topic.getAnswerNumber();
							answNum ++;
							topic.setAnswerNumber(answNum);
						}
						topic.setAnswered(true);
						
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Page timing for analytics runs between onResume and onPause, keyed by TAG.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//添加课程修改后的更新
		if(receiver != null){
			// Pairs with the registration made in onCreateView.
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			localBroadcastManager.unregisterReceiver(receiver);
		}
		
		// Removes the cached rootView from its old parent; otherwise returning it from the next
		// onCreateView would fail because the view already has a parent.
		if(rootView != null && rootView.getParent() != null){
			((ViewGroup)rootView.getParent()).removeView(rootView);
		}
	}
	
	QuestionListActionClickEvent actionClickEvent = new QuestionListActionClickEvent(){

		@Override
		public void actionClick(String flag, View view, Object obj) {
			searchReset();
			
			// A null markResult or -1 means the topic is not followed yet, so the tap follows it;
			// any other value unfollows it.
			if(flag.equals("attention")){
				//点击关注
				TopicInfo infos = (TopicInfo)obj;
				if(infos.getMarkResult() == null || infos.getMarkResult() == -1){
					addAttention(infos);
				}else{
					removeAttention(infos);
				}
			}else if(flag.equals("share")){
				//点击分享
				TopicInfo infos = (TopicInfo)obj;
				
				// Sharing uses fixed app strings and the launcher icon's image path, not content
				// from the tapped topic.
				String appLogPath = DeviceUtil.drawableImagePath(getActivity(), R.drawable.ic_launcher);
				ShareUtil.showShare(getActivity(), getString(R.string.share_content), getString(R.string.share_comment) , appLogPath, getString(R.string.share_url));
			}else if(flag.equals("answer")){
				//点击回答！
				TopicInfo infos = (TopicInfo)obj;
				AppContext appContext = (AppContext)getActivity().getApplication();
				try{
					// As in onItemClick, the topic is passed through AppContext rather than the
					// intent.
					appContext.setTopicInfo(infos);
					Intent intent = new Intent(getActivity(), AnswerActivity.class);
					startActivityForResult(intent, ANSWER_RESULT);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}catch(Exception ex){
					Toast.makeText(getActivity(), getResources().getString(R.string.err_questions_load), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * 加载问题列表
	 */
	private void loadQues(){
		// The first stage shows the dialog, the second builds and sends the request, and the third
		// applies the response. The request uses the field values as they are when call() runs.
		doAsync(null, getActivity(), new CallEarliest<String>(){
			
		    @Override
		    public void onCallEarliest() throws Exception {
		    	startProgressDialog(0);
	    	}
		}, new Callable<ServiceResponse<TopicListInfo>, String>() {

			@Override
			public ServiceResponse<TopicListInfo> call(String... params)
					throws Exception {
				TopicListRequest request = new TopicListRequest();
				// The keyword is sent only when it is non-empty, and courseId 0 becomes null so
				// the server applies no course filter.
				if(!TextUtils.isEmpty(searchTxt)){
					request.setKeyword(searchTxt);
				}
				request.setType(0);
				request.setCourse(courseId == 0 ? null : courseId);
				
				request.setPageIndex(pageIndex);
				request.setPageSize(AppConfig.PAGE_SIZE);
				
				logcat.d("==request==", request.toString());
				
				ServiceResponse<TopicListInfo> response = DefaultApiService.getDefaultApiService().topicList(request);
				
				return response;
			}
		}, new Callback<ServiceResponse<TopicListInfo>>() {

			@Override
			public void onCallback(ServiceResponse<TopicListInfo> response) {
				// On page 0 the list is cleared even when the request fails, so a failed refresh
				// leaves the no-data view showing.
				if(pageIndex == 0){
					topicList.clear();
				}
				if(response != null && (response.getCode() == 0) && response.getData() != null
						&& response.getData().getList() != null){
					topicList.addAll(response.getData().getList());
					totalRows = response.getData().getTotal();
				}else{
					// On failure a later page steps back, so the next pull-up asks for the same
					// page again. For example, a failed page 2 sets the index to 1, and the next
					// pull-up requests 2.
					pageIndex = pageIndex > 0 ? (pageIndex - 1) : pageIndex;
				}
				
				adapter.notifyDataSetChanged();
				// Always ends the pull indicator, whether the load succeeded or failed.
				pullToRefreshListView.onRefreshComplete();
				
				if(topicList == null || topicList.size() == 0){
					noDataLy.setVisibility(View.VISIBLE);
				}else{
					noDataLy.setVisibility(View.GONE);
				}
				
				stopProgressDialog(0);
			}
		});
	}
	
	/**
	 * 关注
	 * @param topicInfo
	 */
	private void addAttention(final TopicInfo topicInfo){
		FavoritesUtil.addAttention(getActivity(), 0, topicInfo.getId(), new CallEarliest<String>(){
			
			@Override
	    	public void onCallEarliest() throws Exception {
				startProgressDialog(0);
	    	}
	    }, new Callback<ServiceResponse>() {
	    	public void onCallback(ServiceResponse response) {
				stopProgressDialog(0);
				// Either of the two accepted codes counts as followed and sets markResult to 1,
				// which actionClick then treats as followed. A null code counts as failure.
				if(response != null && response.getCode() != null
						&& (response.getCode() == 0 || response.getCode() == 600003)){
					topicInfo.setMarkResult(1);
					
					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), getString(R.string.success_favorites), Toast.LENGTH_SHORT).show();
	        	}else{
	        		Toast.makeText(getActivity(), getString(R.string.err_favorites), Toast.LENGTH_SHORT).show();
	        	}
	    	}
	    });
	}
	/**
	 * 取消关注
	 * @param topicInfo
	 */
	private void removeAttention(final TopicInfo topicInfo){
		FavoritesUtil.removeAttention(getActivity(), new Long[]{topicInfo.getId()}, new CallEarliest<String>(){
			
			@Override
	    	public void onCallEarliest() throws Exception {
				startProgressDialog(0);
	    	}
	    }, new Callback<ServiceResponse>() {
	    	public void onCallback(ServiceResponse response) {
				stopProgressDialog(0);
	    		// Only code 0 counts as success; it resets markResult to -1 so the next tap
	    		// follows again.
	    		if(response != null && response.getCode() != null
						&& response.getCode() == 0){
	    			topicInfo.setMarkResult(-1);
					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), getString(R.string.success_favorites_cancel), Toast.LENGTH_SHORT).show();
				}else{
	        		Toast.makeText(getActivity(), getString(R.string.err_favorites_cancel), Toast.LENGTH_SHORT).show();
				}
	    	}
	    });
	}
	
	
	private void loadCourseTask() {
		doAsync(null, getActivity(), new CallEarliest<String>(){
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<CourseInfo[]>, String>() {
			@Override
			public ServiceResponse<CourseInfo[]> call(String... params) throws Exception {
				QueryCourseRequest request = new QueryCourseRequest();
				request.setType(0);

				ServiceResponse<CourseInfo[]> response = DefaultApiService.getDefaultApiService().queryCourse(request);
				
				return response;
			}
		}, new Callback<ServiceResponse<CourseInfo[]>>() {

			@Override
			public void onCallback(ServiceResponse<CourseInfo[]> serviceResponse) {
				stopProgressDialog(0);
				
				if(courseInfoList == null){
					courseInfoList = new ArrayList<CourseInfo>();
				}
				// The list is rebuilt from scratch with the synthetic "全部" entry first. Server
				// courses are appended only on success. The radio group shows the new list only
				// when the drawer next opens, because courseOnPan fills it then.
				courseInfoList.clear();
				if(serviceResponse == null || serviceResponse.getCode() != 0
						|| serviceResponse.getData() == null){
					CourseInfo info = new CourseInfo();
					info.setTitle("全部");
					info.setId(0l);
					courseInfoList.add(info);
					
				}else{
					CourseInfo info = new CourseInfo();
					info.setTitle("全部");
					info.setId(0l);
					courseInfoList.add(info);
					
					CourseInfo[] catalogInfos = serviceResponse.getData();
					for(CourseInfo c : catalogInfos){
						courseInfoList.add(c);
					}
				}
			}
		});
	}
	
	/**
	 * Refetches the course list whenever the "update_course_receiver" local broadcast arrives
	 * while a view is registered.
	 */
	class CourseUpateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			loadCourseTask();
		}
	}
}
