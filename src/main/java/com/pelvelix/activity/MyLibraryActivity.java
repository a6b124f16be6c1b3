/*
 * Shows the user's questions, fetched page by page from the remote question-list service. The list
 * is filtered by question type and by published state, both picked in one two-column picker. The
 * user ticks questions into a set of ids. A filter change or a pull-down resets paging to page 0
 * and replaces the list, while a pull-up fetches the next page and appends it. The rows and the id
 * set are handed to the adapter and changed in place, each time followed by notifyDataSetChanged.
 * Next opens a category dialog; choosing a category writes a topic and its selected question ids
 * to local SQLite, then opens a publish screen chosen by category id.
 */
package com.pelvelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.adapter.MyLibraryListAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.interfaces.DialogActionClickEventBack;
import com.pelvelix.model.MyQuestionInfo;
import com.pelvelix.model.MyTopicInfo;
import com.pelvelix.model.QuestionType;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.pelvelix.sqlite.QuestionUtils;
import com.pelvelix.util.AppConfig;
import com.pelvelix.view.ActionDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.view.pickerView.OptionsPopupWindow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.QuestionListRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.CatalogInfo;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.QuestionListInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MyLibraryActivity extends AbstractFragmentActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
	private final String LOG_TAG = MyLibraryActivity.class.getSimpleName();
	private final int COURSE_REQUEST = 90;

	private ProgressDialogCustom myProgressDialog;

	private Button typeBtn, libTypeBtn, nextBtn;
	private PullToRefreshListView pullToRefreshListView;
	private CheckBox allChekcBox;
	private MyLibraryListAdapter adapter;
	/**
	 * pageIndex is the zero-based page the next request asks for; totalRows holds the total from
	 * the last successful response.
	 */
	private int pageIndex = 0, totalRows = 0;

	private List<QuestionInfo> topicList = new ArrayList<QuestionInfo>();
	/**
	 * Ids of ticked questions. Being a set, a second tap removes an id instead of duplicating it.
	 * Ids are kept across page loads and filter changes, so the set can hold ids that are not in
	 * topicList.
	 */
	private Set<Long> selectedList = new HashSet<Long>();
	private TextView numView;
	private LinearLayout noDataLy;

	private Integer qTypeId; // 题目类型
	private Integer categoryId; // 分类Id

	private List<QuestionType> questionTypeList;
	private List<QuestionType> libTypeList; // 库类型
	private List<CatalogInfo> catalogInfoList;
	private Integer libTypeId; // 库类型Id
	private OptionsPopupWindow pwOptions;
	/**
	 * Picker column indexes from the last choice, restored each time the picker opens.
	 */
	int index1 = 0, index2 = 0, index3 = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_library);
		this.findViewById();
		this.pageIndex = 0;
		this.totalRows = 0;
		// Both option lists carry a placeholder at index 0, so a picker index equals the matching
		// list index.
		ArrayList<String> listOne = this.pickviewQuestionType();
		ArrayList<ArrayList<String>> listTwo = new ArrayList<ArrayList<String>>();
		ArrayList<String> listThree = this.pickviewLibType();
		// The second column gets one shared list of library types, the same for every first-column
		// choice.
		listTwo.add(listThree);
		pwOptions.setPicker(listOne, listTwo, false);
		pwOptions.setSelectOptions(0, 0);// 默认选中第一项
		loadQues();
	}

	public void findViewById() {
		ImageView btnView = (ImageView) this.findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);
		TextView topTitleView = (TextView) this.findViewById(R.id.title);
		topTitleView.setText(this.getString(R.string.btn_s_db));

		typeBtn = (Button) this.findViewById(R.id.questiontype);
		typeBtn.setOnClickListener(this);

		libTypeBtn = (Button) this.findViewById(R.id.qtype);
		libTypeBtn.setOnClickListener(this);

		nextBtn = (Button) this.findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);

		allChekcBox = (CheckBox) this.findViewById(R.id.allSelect);
		allChekcBox.setChecked(false);
		allChekcBox.setOnClickListener(this);

		numView = (TextView) this.findViewById(R.id.num);
		noDataLy = (LinearLayout) this.findViewById(R.id.no_data);

		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		//普通列表
		pullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnItemClickListener(this);

		adapter = new MyLibraryListAdapter(this, topicList, selectedList);
		pullToRefreshListView.setAdapter(adapter);

		pwOptions = new OptionsPopupWindow(this);

		pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				index1 = options1;
				index2 = option2;
				index3 = options3;
				// Index 0 is the placeholder, meaning no filter. Any other index picks the entry
				// at that index, e.g. options1 = 2 selects the second real type.
				if (options1 == 0) {
					qTypeId = null;
					typeBtn.setText("题目类型");
				} else {
					if (questionTypeList != null) {
						for (int i = 0; i < questionTypeList.size(); i++) {
							if (i == options1) {
								// The type id is turned into an Integer through its String form.
								qTypeId = Integer.valueOf(String.valueOf(questionTypeList.get(i).getTypeId()));
								typeBtn.setText(questionTypeList.get(i).getTypeName());
							}
						}
					}
				}
				if (option2 == 0) {
					libTypeId = null;
					libTypeBtn.setText("题库类型");
				} else {
					if (libTypeList != null) {
						for (int i = 0; i < libTypeList.size(); i++) {
							if (i == option2) {
								// libTypeId becomes 1 for published or 2 for unpublished; loadQues
								// maps this to the request flag.
								libTypeId = libTypeList.get(i).getTypeId();
								libTypeBtn.setText(libTypeList.get(i).getTypeName());
							}
						}
					}
				}
				// A new filter restarts paging, so the callback clears the old rows before adding
				// new ones.
				pageIndex = 0;
				totalRows = 0;
				loadQues();
			}
		});
	}

	/**
	 * 题目类型
	 */
	private ArrayList<String> pickviewQuestionType() {
		questionTypeList = AppConfig.getQuestionType(this);
		ArrayList<String> listOne = new ArrayList<String>();
		// With no configured types, the picker shows only the placeholder.
		if (questionTypeList == null || questionTypeList.size() == 0) {
			questionTypeList = new ArrayList<QuestionType>();
		}

		QuestionType info = new QuestionType();
		info.setTypeId(new Integer(-1));
		info.setTypeName("题目类型");
		// Inserting at index 0 keeps picker indexes aligned with questionTypeList.
		questionTypeList.add(0, info);

		for(QuestionType questionType : questionTypeList){
			listOne.add(questionType.getTypeName());
		}
		return  listOne;
	}

	/**
	 *  题库类型
	 */
	private ArrayList<String> pickviewLibType(){
		// Fixed entries: -1 placeholder, 1 published, 2 unpublished.
		libTypeList = new ArrayList<QuestionType>();
		ArrayList<String> listThree = new ArrayList<String>();
		QuestionType info1 = new QuestionType();
		info1.setTypeId(new Integer(-1));
		info1.setTypeName("题库类型");
		libTypeList.add(info1);

		QuestionType info2 = new QuestionType();
		info2.setTypeId(new Integer(1));
		info2.setTypeName("已发布");
		libTypeList.add(info2);

		QuestionType info3 = new QuestionType();
		info3.setTypeId(new Integer(2));
		info3.setTypeName("未发布");
		libTypeList.add(info3);

		for(QuestionType questionType : libTypeList){
			listThree.add(questionType.getTypeName());
		}
		return listThree;
	}

	// 更新点击、刷新
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list counts its header row at position 0, so list position 1 maps to
		// topicList index 0.
		QuestionInfo info = topicList.get(position - 1);
		if (info != null) {
			// Tapping a row toggles its id in the selection and redraws the list.
			if (selectedList.contains(info.getId())) {
				selectedList.remove(info.getId());
			} else {
				selectedList.add(info.getId());
			}
			adapter.notifyDataSetChanged();
		}
		numView.setText("已选" + selectedList.size() + "题");
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		pageIndex = 0;
		totalRows = 0;
		loadQues();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		pageIndex++;
		loadQues();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				break;
			case R.id.nextBtn:
				// Next needs at least one ticked question.
				if (selectedList.size() == 0) {
					Toast.makeText(context, "请选择题目", Toast.LENGTH_SHORT).show();
					return;
				}
				choiseCategory();
				break;
			case R.id.questiontype:
			case R.id.qtype:
				// Both filter buttons open the same picker at the last chosen indexes.
				pwOptions.setSelectOptions(index1, index2, index3);
				pwOptions.showAtLocation(typeBtn, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.allSelect:
				// With no rows loaded, the select-all box cannot stay checked.
				if (topicList == null || topicList.size() == 0) {
					allChekcBox.setChecked(false);
				} else {
					// Checking or unchecking adds or removes only the ids of rows now loaded; ids
					// picked under other pages or filters stay selected.
					if (allChekcBox.isChecked()) {
						for (QuestionInfo info : topicList) {
							selectedList.add(info.getId());
						}
					} else {
						for (QuestionInfo info : topicList) {
							selectedList.remove(info.getId());
						}
					}
				}
				numView.setText("已选" + selectedList.size() + "题");
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	private void loadQues() {
		// doAsync takes three stages: onCallEarliest shows the progress dialog, call builds and
		// sends the request, and onCallback applies the response to the list.
		this.doAsync(null, this, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				MyLibraryActivity.this.startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<QuestionListInfo>, String>() {
			@Override
			public ServiceResponse<QuestionListInfo> call(String... params) throws Exception {
				QuestionListRequest request = new QuestionListRequest();
				request.setType(qTypeId);
				// libTypeId null sends null (no filter), 1 sends true, and 2 sends false.
				request.setPubliced((libTypeId == null ? null : (libTypeId == 1)));
				request.setPageIndex(pageIndex);
				request.setPageSize(AppConfig.PAGE_SIZE);
				MyLibraryActivity.this.logcat.d(request.toString());
				ServiceResponse<QuestionListInfo> response = DefaultApiService.getDefaultApiService().questionList(
						request);
				return response;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse<QuestionListInfo>>() {
			@Override
			public void onCallback(ServiceResponse<QuestionListInfo> response) {
				// Page 0 replaces the list; later pages append to it.
				if (pageIndex == 0) {
					topicList.clear();
				}
				if (response != null && response.getCode() == 0 && response.getData() != null
						&& response.getData().getList() != null) {
					topicList.addAll(response.getData().getList());
					totalRows = response.getData().getTotal();
				} else {
					// On a failed or empty response the page number steps back, so the next
					// pull-up asks for the same page again. For example, a pull-up from 0 to 1
					// that fails returns pageIndex to 0. Page 0 stays 0.
					pageIndex = pageIndex > 0 ? pageIndex - 1 : pageIndex;
				}
				// The select-all box is cleared after every load, since newly added rows are not
				// all ticked.
				allChekcBox.setChecked(false);
				adapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				// The empty-state view shows only when no rows remain after the load.
				if (topicList == null || topicList.size() == 0) {
					noDataLy.setVisibility(View.VISIBLE);
				} else {
					noDataLy.setVisibility(View.GONE);
				}
				MyLibraryActivity.this.stopProgressDialog(0);
			}
		});
	}

	/**
	 * 选择分类
	 */
	private void choiseCategory() {
		catalogInfoList = AppConfig.getCategoryList(MyLibraryActivity.this);
		List<String> list = new ArrayList<String>();
		List<CatalogInfo> infoList = new ArrayList<CatalogInfo>();
		for (int i = 0; i < catalogInfoList.size(); i++) {
			// Category id 0 is offered only when exactly one question is selected. With three
			// selected it is left out, so dialog indexes point into infoList, not catalogInfoList.
			if (catalogInfoList.get(i).getId() == 0) {
				if (selectedList.size() == 1) {
					list.add(catalogInfoList.get(i).getTitle());
					infoList.add(catalogInfoList.get(i));
				}
			} else {
				list.add(catalogInfoList.get(i).getTitle());
				infoList.add(catalogInfoList.get(i));
			}
		}
		// itemsList keeps the mapping from dialog index to category for the click callback.
		final List<CatalogInfo> itemsList = infoList;
		Dialog dialog = new ActionDialog(this, list, new DialogActionClickEventBack() {
			@Override
			public void cancelClick(Dialog dialog) {
			}

			@Override
			public void actionClick(Dialog dialog, int selectedIndex) {
				dialog.dismiss();
				// The chosen category id passes through its String form to an Integer;
				// saveQuestion relies on it being set here.
				categoryId = Integer.valueOf(String.valueOf(itemsList.get(selectedIndex).getId()));
				saveQuestion();
			}
		}, "请选择分类");
		dialog.show();
	}

	private void saveQuestion() {
		// The current time in milliseconds becomes the topic id. It is shared by the topic row and
		// every question row, and passed to the next screen as topic_id.
		long myTopicId = System.currentTimeMillis();
		// 表中插入新数据;
		MySQLiteOpenHelper mySQLiteHelper = MySQLiteOpenHelper.getInstance(getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager dataBaseManager = DataBaseManager.getInstance(mySQLiteHelper);
		SQLiteDatabase database = dataBaseManager.openDatabase();

		// 清空缓存的题目
		QuestionUtils.deleteAllCache(database);

		// 插入myTopic数据
		MyTopicInfo myTopic = new MyTopicInfo();
		myTopic.setTid(myTopicId);
		myTopic.setCategoryId(categoryId);
		QuestionUtils.insertTopic(database, myTopic);

		// 插入所选题目
		Iterator ite = selectedList.iterator();
		while (ite.hasNext()) {
			MyQuestionInfo info = new MyQuestionInfo();
			info.setTid(myTopicId);
			info.setQid(2);
			// The rows follow the HashSet's iteration order, which is not the order the questions
			// were ticked.
			info.setQuestionId(Long.valueOf(String.valueOf(ite.next())));
			QuestionUtils.insertQuestionInfo(database, info);
		}
		// 关闭数据库
		dataBaseManager.closeDatabase();
		Intent intent;
		// categoryId was set just before this call, so unboxing it here is safe. Category 0 opens
		// the public screen, 1 the encrypted one, and any other id the reward one.
		switch (categoryId) {
			case 0:
				intent = new Intent(MyLibraryActivity.this, PublishPublicQuActivity.class);
				break;
			case 1:
				intent = new Intent(MyLibraryActivity.this, PublishEncryptQuActivity.class);
				break;
			default:
				intent = new Intent(MyLibraryActivity.this, PublishRewardQuActivity.class);
				break;
		}
		intent.putExtra("topic_id", myTopicId);
		startActivity(intent);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void startProgressDialog(int pageIndex) { // 显示网络数据加载动画
		// The dialog is created once and reused. It is shown only if not already showing, so
		// overlapping loads do not stack dialogs. The pageIndex argument is not read.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	@Override
	public void stopProgressDialog(int pageIndex) { // 隐藏网络数据加载动画
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen clears the last category, so a new one must be chosen.
		categoryId = null;
		// 友盟 性能测试分析 页面统计
		MobclickAgent.onPageStart(LOG_TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟 性能测试分析 页面统计
		MobclickAgent.onPageEnd(LOG_TAG);
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the reverse slide of the entry animation used when opening a publish screen.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish() so the exit animation plays. The method returns false for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

}
