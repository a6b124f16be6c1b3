/*
 * Shows a paged list of question topics that can be filtered by a keyword and by course, with
 * pull-down to reload and pull-up to load the next page. All loads go through loadQues, which
 * reads the shared fields searchTxt, courseId and pageIndex, so each caller sets pageIndex first:
 * 0 for a fresh list, or one higher for the next page. The course picker in the sliding drawer is
 * rebuilt from a JSON list kept in the default SharedPreferences each time the drawer opens.
 * Tapping a row hands the topic to AppContext and opens a detail or answer screen, and an answer
 * result updates that row's answer count in place. Row buttons toggle attention through
 * FavoritesUtil and open the share sheet.
 */
package com.pelvelix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.TopicListRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.CourseInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.mivevan.pelvelix.api.infos.TopicListInfo;
import com.mivevan.pelvelix.api.infos.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own buttons, the pull-to-refresh list, row taps and the course
 * radio group, so all of their events come back to the methods below.
 */
public class RewardListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener,
		MultiLineRadioGroup.OnCheckedChangedListener {

	public static String FRAGMENT_TAG = RewardListFragment.class.getSimpleName();

	/**
	 * Request code for every startActivityForResult here; onActivityResult only handles results
	 * that carry this code.
	 */
	private final int ANSWER_RESULT = 8;

	private Button btnSearch;
	private Button panLy;
	private EditText searchEdit;
	private LinearLayout courseLy;

	private String searchTxt;
	private View rootView;
	private QuestionListAdapter adapter;
	private ProgressDialogCustom myProgressDialog;

	/**
	 * A value of -1 means the fragment arguments have not been read yet, so "tag" and "course_id"
	 * are copied only on the first onCreateView.
	 */
	private int iTag = -1;

	/**
	 * Zero-based page sent with each request; the failure branch of loadQues steps it back so a
	 * failed pull-up can be retried.
	 */
	private int pageIndex = 0;
	private int totalRows = 0;
	/**
	 * 0 stands for all courses, and loadQues then sends a null course.
	 */
	private long courseId;

	private List<TopicInfo> topicList = new ArrayList<TopicInfo>();
	private PullToRefreshListView pullToRefreshListView;

	// 标识Fragment 是否可见 -- 用于Http页面数据加载
	private boolean isVisible = true;
	private SlidingDrawer slidingDrawer;

	private TextView courseTxtView;
	private ImageButton courseview;
	private MultiLineRadioGroup radioGroup;
	/**
	 * Index-aligned with the radio group items, and index 0 is always the "全部" entry with id 0.
	 */
	private List<CourseInfo> courseInfoList = new ArrayList<CourseInfo>();

	private LinearLayout noDataLy;

	/** 编辑框输入监听 **/
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// searchTxt follows every edit, so any later load uses the typed keyword, even when
			// the search button was never pressed.
			String str = searchEdit.getText().toString();
			if (TextUtils.isEmpty(str)) {
				btnSearch.setVisibility(View.GONE);
				courseLy.setVisibility(View.VISIBLE);

			} else {
				btnSearch.setVisibility(View.VISIBLE);
				courseLy.setVisibility(View.GONE);
			}
			searchTxt = str;
		}
	};
	
	public RewardListFragment() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null arguments Bundle would throw here, so the fragment must be created with
		// arguments.
		if (iTag == -1) {
			Bundle args = getArguments();
			iTag = args.getInt("tag");
			courseId = args.getLong("course_id");
		}
		if (topicList == null)
			topicList = new ArrayList<TopicInfo>();

		// rootView and each widget are kept across view recreation; the null guards keep listeners
		// from being attached twice when the same view is returned again.
		if (rootView == null) {
			rootView = inflater.inflate(com.pelvelix.dddd.R.layout.fragment_reward_list, null);
		}
		if (slidingDrawer == null) {
			slidingDrawer = (SlidingDrawer) rootView.findViewById(com.pelvelix.dddd.R.id.drawer);
		}
		if (panLy == null) {
			panLy = (Button) rootView.findViewById(com.pelvelix.dddd.R.id.outsid);
			panLy.setOnClickListener(this);
		}

		if (courseLy == null) {
			courseLy = (LinearLayout) rootView.findViewById(com.pelvelix.dddd.R.id.courseLy);
		}

		if (courseview == null) {
			courseview = (ImageButton) rootView.findViewById(com.pelvelix.dddd.R.id.arrow);
			courseview.setOnClickListener(this);
		}
		if (courseTxtView == null) {
			courseTxtView = (TextView) rootView.findViewById(com.pelvelix.dddd.R.id.course);
			courseTxtView.setOnClickListener(this);
			courseTxtView.setText("全部");
		}
		if (searchEdit == null) {
			searchEdit = (EditText) rootView.findViewById(com.pelvelix.dddd.R.id.edit_search);
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean ret = false;
					// Both the plain and the search IME actions run a fresh page-0 search;
					// returning true consumes the key event.
					if ((actionId == EditorInfo.IME_ACTION_NONE) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
						searchReset();
						// 搜索
						pageIndex = 0;
						totalRows = 0;
						loadQues();
						ret = true;
					}
					return ret;
				}
			});
			searchEdit.addTextChangedListener(textWatcher);
			searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// 有焦点
						if (!TextUtils.isEmpty(searchEdit.getText())) {
							// 有内容 隐藏--分科目表格
							btnSearch.setVisibility(View.VISIBLE);
							courseLy.setVisibility(View.GONE);
						}
					}
				}
			});
		}

		if (radioGroup == null) {
			radioGroup = (MultiLineRadioGroup) rootView.findViewById(com.pelvelix.dddd.R.id.radiogroup);
			radioGroup.setOnCheckChangedListener(this);
			radioGroup.setItemChecked(0);
		}
		if (pullToRefreshListView == null) {

			// 获取屏幕参数
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 屏幕宽度(像素)
			int screenWidth = dm.widthPixels;

			pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(com.pelvelix.dddd.R.id.pull_refresh_list);
			// BOTH mode enables the two callbacks: pull-down reloads page 0 and pull-up fetches
			// pageIndex + 1.
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			pullToRefreshListView.setOnRefreshListener(this);
			pullToRefreshListView.setOnItemClickListener(this);
			// The adapter is given this same topicList instance, which loadQues clears and fills
			// in place, so the field must not be replaced by a new list.
			adapter = new QuestionListAdapter(getActivity(), topicList, screenWidth, actionClickEvent);
			pullToRefreshListView.setAdapter(adapter);
		}

		if (btnSearch == null) {
			btnSearch = (Button) rootView.findViewById(com.pelvelix.dddd.R.id.btn_right);
			btnSearch.setOnClickListener(this);
		}

		if (noDataLy == null) {
			noDataLy = (LinearLayout) rootView.findViewById(com.pelvelix.dddd.R.id.no_data);
		}
		return rootView;
	}

	/**
	 * 搜索还原
	 */
	private void searchReset() {
		// Hides the keyboard, drops focus and shows the course bar again, but searchTxt is kept,
		// so the keyword stays in effect.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		searchEdit.clearFocus();

		btnSearch.setVisibility(View.GONE);
		courseLy.setVisibility(View.VISIBLE);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		searchReset();
		// List positions are offset by one from topicList, so the first row (position 1) maps to
		// index 0.
		TopicInfo topicInfo = topicList.get(position - 1);
		if (topicInfo != null) {

			AppContext app = (AppContext) getActivity().getApplication();
			UserInfo userInfo = app.getmUser();
			try {
				// The topic is handed over through AppContext rather than the intent, and only the
				// show_answer flag travels as an extra.
				app.setTopicInfo(topicInfo);
				// The user's own topics open without a result request, so no answer count is
				// updated when returning from them.
				if (userInfo.getUid().longValue() == topicInfo.getUid().longValue()) {

					// 查看自己提的题
					Intent intent = new Intent(getActivity(), MyAskedDetailActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(com.pelvelix.dddd.R.anim.in_from_right, com.pelvelix.dddd.R.anim.out_to_left);

				} else if (topicInfo.getAnswerable() != null && !topicInfo.getAnswerable() && topicInfo.getShowAnswer() != null
						&& !topicInfo.getShowAnswer()) {

					// 查看别人提问的题 -- 不可回答且不直接显示答案
					Intent intent = new Intent(getActivity(), AnsweredDetailActivity.class);
					intent.putExtra("show_answer", false);
					startActivityForResult(intent, ANSWER_RESULT);
					getActivity().overridePendingTransition(com.pelvelix.dddd.R.anim.in_from_right, com.pelvelix.dddd.R.anim.out_to_left);

				} else {

					// 查看别人提问的题 -- 根据showAnswer(是否直接显示答案)打开对应页面
					Intent intent = new Intent(getActivity(), topicInfo.getShowAnswer() != null && topicInfo.getShowAnswer() ? AnsweredDetailActivity.class
							: AnswerActivity.class);
					intent.putExtra("show_answer", true);
					startActivityForResult(intent, ANSWER_RESULT);
					getActivity().overridePendingTransition(com.pelvelix.dddd.R.anim.in_from_right, com.pelvelix.dddd.R.anim.out_to_left);
				}

			} catch (Exception e) {
				// Any exception while routing, such as a missing uid, ends in the same load-error
				// toast.
				Toast.makeText(getActivity(), getResources().getString(com.pelvelix.dddd.R.string.err_questions_load), Toast.LENGTH_SHORT).show();
			}

		}
	}

	private void slidingToggle() {
		// Before opening, the course list is rebuilt so newly stored courses appear. The arrow
		// turns 0 to 180 degrees when opening and back when closing, over 100 ms, and fillAfter
		// keeps the final angle.
		RotateAnimation rotateAnimation = null;
		if (slidingDrawer.isOpened()) {
			rotateAnimation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			courseOnPan();
			rotateAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		rotateAnimation.setDuration(100);
		rotateAnimation.setFillAfter(true);
		courseview.setAnimation(rotateAnimation);
		slidingDrawer.animateToggle();
	}

	private void courseOnPan() {
		// Starts the list with the "全部" entry, then appends the courses parsed from the
		// "course_info" preference in stored order.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		List<String> groupList = new ArrayList<String>();
		CourseInfo courseInfo = new CourseInfo();
		courseInfo.setTitle("全部");
		courseInfo.setId(0l);
		courseInfoList = new ArrayList<CourseInfo>();
		courseInfoList.add(courseInfo);
		groupList.add(courseInfo.getTitle());
		int position = 0;
		String courseInfoStr = preferences.getString("course_info", "");
		if (!TextUtils.isEmpty(courseInfoStr)) {
			// 不为空
			try {
				GsonBuilder gsonBuilder = new GsonBuilder();
				Gson gson = gsonBuilder.create();
				List<CourseInfo> courses = gson.fromJson(courseInfoStr, new TypeToken<List<CourseInfo>>() {
				}.getType());
				if (courses != null) {
					for (int i = 0; i < courses.size(); i++) {
						courseInfo = courses.get(i);
						courseInfoList.add(courseInfo);
						groupList.add(courseInfo.getTitle());
						if (courseId == courseInfo.getId()) {
							// The offset of 1 accounts for the "全部" entry. Example: if the stored
							// courses are ids 5 and 9 and courseId is 9, position becomes 2.
							position = i + 1;
						}
					}
				}

			} catch (Exception e) {
				// If the JSON cannot be parsed, the group still shows only "全部", with position 0
				// checked.
				logcat.e(e, "解析科目类别[" + courseInfoStr + "]失败:");
			}
		}

		radioGroup.removeAll();
		radioGroup.addAll(groupList);
		radioGroup.setItemChecked(position);
	}

	@Override
	public void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked) {
		if (isChecked) {
			CourseInfo courseInfo = courseInfoList.get(position);
			// Picking the course that is already active does no reload and only closes the drawer.
			if (courseId != courseInfo.getId()) {
				courseId = courseInfo.getId();
				pageIndex = 0;
				totalRows = 0;
				String course = courseInfo.getTitle();
				// Example: a six-character title shows as its first three characters plus "...",
				// while a four-character title is shown unchanged.
				if (course.length() > 4) {
					course = course.substring(0, 3) + "...";
				}
				courseTxtView.setText(course);
				loadQues();
			}
		}
		// Runs for checked and unchecked events alike, so the drawer toggles on every callback.
		slidingToggle();
	}

	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// 下拉刷新
		pageIndex = 0;
		totalRows = 0;
		loadQues();
	}

	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// 载入更多
		pageIndex = pageIndex + 1;
		loadQues();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isVisible = true;
			// Loads only when the list is still empty, so switching back to a filled tab keeps its
			// rows and page.
			if (topicList.size() == 0) {
				// 加载数据 -- 只有topicList.size()为0会加载
				pageIndex = 0;
				totalRows = 0;
				loadQues();
			}
		} else {
			isVisible = false;
		}
	}

	/** 进度加载框-- 屏蔽用户多次点击, **/
	public void startProgressDialog(int pageIndex) {
		// The dialog is shown only while the fragment is visible to the user, and a single
		// instance is reused for all loads.
		if (isVisible) {// isVisible -- 标识Fragment 是否可见
			if (myProgressDialog == null) {
				myProgressDialog = new ProgressDialogCustom(getActivity());
				myProgressDialog.setMessage("");
			}
			if (!myProgressDialog.isShowing()) {
				myProgressDialog.show();
			}
		}
	}

	/** 停止加载框 **/
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.pelvelix.dddd.R.id.btn_right:
			// 搜索
			pageIndex = 0;
			totalRows = 0;
			searchReset();
			loadQues();
			break;
		case com.pelvelix.dddd.R.id.course:
		case com.pelvelix.dddd.R.id.arrow:// 三角形
			slidingToggle();
			break;
		case com.pelvelix.dddd.R.id.outsid:
			slidingToggle();
			break;

		default:
			break;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK replies with ANSWER_RESULT are acted on. The answer screen is expected to
		// return "topic_id", and a value of 0 or less changes nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case ANSWER_RESULT:
				// 回答结果处理
				long tid = data.getLongExtra("topic_id", 0);
				if (tid > 0 && topicList != null) {
					for (TopicInfo topicInfo : topicList) {
						if (topicInfo.getId() == tid) {
							// The count rises only the first time a topic becomes answered.
							// Example: answerNumber null and answered false gives 1, and a repeat
							// answer leaves it at 1.
							if (topicInfo.getAnswered() == null || !topicInfo.getAnswered()) {
								int i = topicInfo.getAnswerNumber() == null ? 0 : topicInfo.getAnswerNumber();
								i = i + 1;
								topicInfo.setAnswerNumber(i);
							}

							topicInfo.setAnswered(true);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}

			}
		default:
			break;
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onDestroyView() {
		super.onDestroyView();
		// The cached rootView is detached from its old container so onCreateView can return it
		// again.
		if (rootView != null && rootView.getParent() != null)
			((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	private void loadQues() {
		// Three stages: show the dialog, build and send the request, then apply the response to
		// the list.
		doAsync(null, getActivity(), new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				// 显示进度对话框
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<TopicListInfo>, String>() {
			@Override
			public ServiceResponse<TopicListInfo> call(String... params) throws Exception {
				TopicListRequest request = new TopicListRequest();
				// An empty keyword is left unset, so the request falls back to course filtering
				// alone.
				if (!TextUtils.isEmpty(searchTxt))// 搜索
					request.setKeyword(searchTxt);
				request.setType(2);
				request.setCourse(courseId == 0 ? null : courseId);
				request.setPageIndex(pageIndex);
				request.setPageSize(AppConfig.PAGE_SIZE);
				logcat.d("==request==",request.toString());
				ServiceResponse<TopicListInfo> response = DefaultApiService.getDefaultApiService().topicList(request);
				return response;
			}
		}, new Callback<ServiceResponse<TopicListInfo>>() {
			@Override
			public void onCallback(ServiceResponse<TopicListInfo> response) {
				// 清理数据
				if (pageIndex == 0) {
					topicList.clear();
				}
				if (response != null && response.getCode() == 0 && response.getData() != null && response.getData().getList() != null) {
					topicList.addAll(response.getData().getList());
					// 更新总条数
					totalRows = response.getData().getTotal();
				} else {
					// A failed or empty response undoes the page step. Example: a failed pull-up
					// to page 3 sets pageIndex back to 2, and a failure at page 0 keeps it at 0.
					pageIndex = pageIndex > 0 ? pageIndex - 1 : pageIndex;
				}
				adapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				// The empty-state view appears whenever the list ends up empty, including after a
				// failed page-0 load.
				if (topicList == null || topicList.size() == 0) {
					noDataLy.setVisibility(View.VISIBLE);
				} else {
					noDataLy.setVisibility(View.GONE);
				}
				// 处理结束--停止进度对话框
				stopProgressDialog(0);
			}
		});
	}

	/** 题目列表控件--点击相关控件事件监听 **/
	QuestionListActionClickEvent actionClickEvent = new QuestionListActionClickEvent() {
		@Override
		public void actionClick(String type, View view, final Object object) {
			searchReset();
			// The adapter reports the tapped control as "attention", "share" or "answer", and any
			// other type does nothing except reset the search bar.
			if (type.equals("attention")) {
				// 关注点击事件
				final TopicInfo topicInfo = (TopicInfo) object;
				// A null or -1 markResult counts as not followed, so the tap adds attention; any
				// other value removes it.
				if (topicInfo.getMarkResult() == null || topicInfo.getMarkResult() == -1) {
					addAttention(topicInfo);
				} else {
					removeAttention(topicInfo);
				}
			} else if (type.equals("share")) {
				// 分享
				TopicInfo topicInfo = (TopicInfo) object;
				// The share sheet uses fixed string resources and the launcher icon, not the
				// tapped topic.
				String logoPath = DeviceUtil.drawableImagePath(getActivity(), R.drawable.ic_launcher);

				ShareUtil.showShare(getActivity(), getString(R.string.share_content), getString(R.string.share_comment), logoPath,
						getString(R.string.share_url));
			} else if (type.equals("answer")) {
				// 回答问题

				TopicInfo topicInfo = (TopicInfo) object;
				AppContext app = (AppContext) getActivity().getApplication();
				try {
					app.setTopicInfo(topicInfo);
					Intent intent = new Intent(getActivity(), AnswerActivity.class);
					startActivityForResult(intent, ANSWER_RESULT);
					getActivity().overridePendingTransition(com.pelvelix.dddd.R.anim.in_from_right, com.pelvelix.dddd.R.anim.out_to_left);

				} catch (Exception e) {
					Toast.makeText(getActivity(), getResources().getString(com.pelvelix.dddd.R.string.err_questions_load), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/***
	 * 加入关注
	 * 
	 * @param topicInfo
	 */
	private void addAttention(final TopicInfo topicInfo) {
		FavoritesUtil.addAttention(getActivity(), 0, topicInfo.getId(), new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				// 显示进度对话框
				startProgressDialog(0);
			}
		}, new Callback<ServiceResponse>() {
			@Override
			public void onCallback(ServiceResponse response) {
				stopProgressDialog(0);
				// Either 0 or 600003 is treated as success and marks the topic as followed.
				if (response != null && response.getCode() != null && (response.getCode().intValue() == 0 || response.getCode().intValue() == 600003)) {
					topicInfo.setMarkResult(1);
					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), getString(R.string.success_favorites), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), getString(R.string.err_favorites), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 取消关注
	 * 
	 * @param topicInfo
	 */
	private void removeAttention(final TopicInfo topicInfo) {
		FavoritesUtil.removeAttention(getActivity(), new Long[] { topicInfo.getId() }, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				// 显示进度对话框
				startProgressDialog(0);
			}
		}, new Callback<ServiceResponse>() {
			@Override
			public void onCallback(ServiceResponse response) {
				stopProgressDialog(0);
				// Only code 0 clears the mark, setting it back to -1 so the next tap adds
				// attention again.
				if (response != null && response.getCode() != null && response.getCode().intValue() == 0) {
					topicInfo.setMarkResult(-1);
					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), getString(R.string.success_favorites_cancel), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), getString(R.string.err_favorites_cancel), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
