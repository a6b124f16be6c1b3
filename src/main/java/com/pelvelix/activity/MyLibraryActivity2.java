/*
 * Shows a paged list of questions fetched from the remote API, filtered by a three-column picker
 * (category, course, publish state), and lets the user pick questions to publish. On start,
 * loadCourseTask fetches three course lists, builds the picker columns from them and then calls
 * loadQues for the first page; picker changes and pull gestures reset or advance pageIndex and
 * reload. topicList and selectedList are shared with the adapter, so every change to them is
 * followed by notifyDataSetChanged. Pressing next writes the selected question ids under one new
 * topic in the local SQLite database and opens the publish screen that matches the category.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.adapter.MyLibraryListAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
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
import com.pelvelix.view.pickerView.OptionsPopupWindow.OnOptionsSelectListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.TuestServiceRequest;
import com.mivevan.pelvelix.api.client.model.study.QueryCourseRequest;
import com.mivevan.pelvelix.api.client.model.study.QuestionListRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.CatalogInfo;
import com.mivevan.pelvelix.api.infos.CourseInfo;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.QuestionListInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MyLibraryActivity2 extends AbstractFragmentActivity implements OnClickListener,OnRefreshListener2<ListView>,OnItemClickListener{

	private final String TAG = MyLibraryActivity2.class.getSimpleName();
	private final int COURSE_REQUEST = 90;

	private TextView numView;
	private Button categoryBtn,courseBtn,typeBtn;
	private Button nextBtn;
	private CheckBox allChekcBox;
	private MyLibraryListAdapter adapter;
	/**
	 * pageIndex is the zero-based page requested by the next loadQues call.
	 */
	private int pageIndex = 0,totalRows = 0;
	/**
	 * A null filter means no restriction and is sent to the request unchanged; categoryId also
	 * decides between single and multiple selection and which publish screen opens.
	 */
	private Integer categoryId,qTypeId;
	private Long courseId;
	private LinearLayout noDataLy;
	/**
	 * Both collections are handed to the adapter by reference, so mutating them here and notifying
	 * the adapter redraws the rows. selectedList holds question ids, so a duplicate add is ignored
	 * and selections survive page reloads.
	 */
	private List<QuestionInfo> topicList = new ArrayList<QuestionInfo>();
	private Set<Long> selectedList = new HashSet<Long>();
	private PullToRefreshListView pullToRefreshListView;
	private ProgressDialogCustom myProgressDialog;
	private List<CatalogInfo> catalogInfoList;
	private OptionsPopupWindow pwOptions;//选项选择器

	/**
	 * The course lists are filled in the background task; the task's callback then inserts a
	 * placeholder at index 0 of the public, encrypted and reward lists, so a picker index in
	 * column two equals an index into the matching list.
	 */
	private List<CourseInfo> coursePublicList;//公共科目数据列表
	private List<CourseInfo> courseEncryptList;//加密科目数据列表
	private List<CourseInfo> courseRewardList;//悬赏科目数据列表
	private List<CourseInfo> courseAllList;//全部科目数据列表

	private List<QuestionType> questionTypeList;//题库类型

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_library);
		findViewById();
		pageIndex = 0;totalRows = 0;
		loadCourseTask();
	}

	@SuppressWarnings("deprecation")
	public void findViewById(){

		ImageView imgView = (ImageView)findViewById(R.id.btn_back);
		imgView.setVisibility(View.VISIBLE);imgView.setOnClickListener(this);
		TextView topTitle = (TextView)findViewById(R.id.title);topTitle.setText(getString(R.string.btn_s_db));
		categoryBtn = (Button)findViewById(R.id.category);categoryBtn.setOnClickListener(this);
		courseBtn = (Button)findViewById(R.id.course);courseBtn.setOnClickListener(this);
		typeBtn = (Button)findViewById(R.id.qtype);typeBtn.setOnClickListener(this);
		nextBtn = (Button)findViewById(R.id.nextBtn);nextBtn.setOnClickListener(this);
		allChekcBox = (CheckBox)findViewById(R.id.allSelect);allChekcBox.setChecked(false);allChekcBox.setOnClickListener(this);
		numView = (TextView)findViewById(R.id.num);
		noDataLy = (LinearLayout)findViewById(R.id.no_data);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnItemClickListener(this);
		adapter = new MyLibraryListAdapter(this,topicList,selectedList);
		pullToRefreshListView.setAdapter(adapter);

		//题目分类选择器初始化
		pwOptions = new OptionsPopupWindow(this);
		//分类选择器的监听
		pwOptions.setOnoptionsSelectListener(new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				//分类选择的时候三项数据同时变化
				index1 = options1;
				index2 = option2;
				index3 = options3;
				//分类选择
				//当点击了全部之后，清空分类ID
				if(options1 == 0){
					categoryId = null;
					categoryBtn.setText("全部");
					allChekcBox.setVisibility(View.VISIBLE);
				}else{
					for(int i=0;catalogInfoList!=null && i<catalogInfoList.size();i++){
						if(i == options1){
							// The loop only acts when i equals options1, so options1 = 2 reads
							// catalogInfoList.get(2); the Long id is converted to Integer through
							// its string form.
							categoryId = Integer.parseInt( String.valueOf(catalogInfoList.get(i).getId()) );
							categoryBtn.setText(catalogInfoList.get(i).getTitle());
						}
					}
					// Only category 1 shows the select-all box, matching the multi-select rule in
					// onItemClick.
					if(categoryId != null && categoryId == 1){
						allChekcBox.setVisibility(View.VISIBLE);
					}else{
						allChekcBox.setVisibility(View.GONE);
					}
				}
				//科目类型选择
				if(option2 == 0){
					courseId = null;
					courseBtn.setText("科目类型");
				}else if(categoryId != null){
					List<CourseInfo> courseList = null;
					// The category id picks the course list behind column two. Any id other than
					// 0, 1 or 2 leaves courseList null, and courseId stays unchanged.
					switch (categoryId) {
					case 0:		//公共题库分类
						courseList = coursePublicList;
						break;
					case 1:		//加密题库分类
						courseList = courseEncryptList;
						break;
					case 2:		//悬赏题库分类
						courseList = courseRewardList;
						break;
					}
					for(int i=0;courseList!=null && i<courseList.size();i++){
						if(i == option2){
							courseId = courseList.get(i).getId();
							courseBtn.setText(courseList.get(i).getTitle());
						}
					}
				}
				//题库类型选择
				if(options3 == 0){
					qTypeId = null;
					typeBtn.setText("题库类型");
				}else{
					for(int i=0;questionTypeList!=null && i<questionTypeList.size();i++){
						if(i == options3){
							// Type id 1 is turned into a published flag of true, and 2 into false,
							// when loadQues builds the request.
							qTypeId = questionTypeList.get(i).getTypeId();
							typeBtn.setText(questionTypeList.get(i).getTypeName());
						}
					}
				}
				// Categories other than 1 allow only one question, so leaving category 1 with
				// several picked drops them all; a single pick is kept.
				if(categoryId != null && categoryId != 1 && selectedList.size() > 1){
					selectedList.clear();
					numView.setText("已选"+selectedList.size()+"题");
				}
				// Any filter change restarts paging from the first page.
				pageIndex = 0;totalRows = 0;loadQues();
			}
		});
	}

	int index1 = 0,index2 = 0,index3 = 0;
	//获取分类
	private ArrayList<String> pickviewCatalog() {
		// Prepends a synthetic entry with id -1 to the configured categories and returns their
		// titles in the same order, so picker index i matches catalogInfoList.get(i). An empty or
		// null list still yields that single entry.
		catalogInfoList = AppConfig.getCategoryList(this);
		ArrayList<String> options = new ArrayList<String>();
		if(catalogInfoList == null || catalogInfoList.size() == 0){
			catalogInfoList = new ArrayList<CatalogInfo>();
		}
		CatalogInfo info = new CatalogInfo();
		info.setId(Long.valueOf(-1));
		info.setTitle("全部");
		catalogInfoList.add(0,info);
		for(CatalogInfo catalog : catalogInfoList){
			options.add(catalog.getTitle());
		}
		return options;
	}

	//题库类型
	private ArrayList<String> pickviewQuestionType() {
		// Fixed third column: index 0 is a placeholder with id -1, followed by published (id 1)
		// and unpublished (id 2).
		questionTypeList = new ArrayList<QuestionType>();
		ArrayList<String> options = new ArrayList<String>();
		QuestionType info = new QuestionType();
		info.setTypeId(-1);
		info.setTypeName("题库类型");
		questionTypeList.add(info);

		QuestionType info2 = new QuestionType();
		info2.setTypeId(1);
		info2.setTypeName("已发布");
		questionTypeList.add(info2);

		QuestionType info3 = new QuestionType();
		info3.setTypeId(2);
		info3.setTypeName("未发布");
		questionTypeList.add(info3);

		for(QuestionType catalog : questionTypeList){
			options.add(catalog.getTypeName());
		}
		return options;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The pull-to-refresh list reports a header row before the data rows, so subtracting one
		// maps the clicked row to its topicList index.
		QuestionInfo info = topicList.get(position-1);
		if(info!=null){
			// For example, with {5} selected, clicking question 9 in category 1 gives {5, 9}, and
			// clicking it again removes it; in any other category, or with no category, the result
			// is {9}.
			if(categoryId != null && categoryId == 1){		//加密题库可以多选
				if(selectedList.contains(info.getId())){
					selectedList.remove(info.getId());
				}else{
					selectedList.add(info.getId());
				}
			}else{											//非加密题库，处理单选
				selectedList.clear();
				selectedList.add(info.getId());
			}
			adapter.notifyDataSetChanged();
		}
		numView.setText("已选"+selectedList.size()+"题");
	}

	//下拉是第一页
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull down reloads from page 0, and loadQues's callback clears the list before adding the
		// new rows.
		pageIndex = 0;totalRows = 0;loadQues();
	}

	//上拉是第N页
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull up asks for the next page; if that load fails, loadQues's callback steps pageIndex
		// back.
		pageIndex++;loadQues();
	}

	//按钮事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:		//返回键
			finish();break;
		case R.id.course:		//选择科目
		case R.id.category:		//选择分类
		case R.id.qtype:		//选择题库类型
			// All three buttons open the same picker, restored to the last chosen indices.
			pwOptions.setSelectOptions(index1, index2, index3);
			pwOptions.showAtLocation(categoryBtn, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.nextBtn:
			//要检测是否选中了题目
			if(selectedList.size() == 0){
				Toast.makeText(context, "请选择题目", Toast.LENGTH_SHORT).show();
			}else{
				// Several questions with no category chosen are treated as category 1, the only
				// category that accepts more than one; a single question still asks the user to
				// choose.
				if(categoryId == null && selectedList.size()>1){
					categoryId = 1;		//没有选择分类之前的加密处理
				}
				if(categoryId == null){		//说明分类没有选中，打开提示，让用户选择分类
					choiseCategory();
				}else{						//说明分类选中了，可以直接保存
					saveQuestion();
				}
			}
			break;
		case R.id.allSelect:	//全选
			// With nothing loaded, the box is forced back to unchecked.
			if(topicList==null || topicList.size() == 0){
				allChekcBox.setChecked(false);
			}else if(allChekcBox.isChecked()){
				// Select-all adds only the ids of rows loaded so far, and unchecking removes only
				// those; ids picked under other filters stay selected.
				for(QuestionInfo info:topicList){
					selectedList.add(info.getId());
				}
			}else{
				for(QuestionInfo info:topicList){
					selectedList.remove(info.getId());
				}
			}
			numView.setText("已选"+selectedList.size()+"题");
			adapter.notifyDataSetChanged();
			break;
		default:break;
		}
	}

	//加载科目列表
	private void loadCourseTask(){
		// The first callback shows the progress dialog; the Callable makes the network requests
		// and fills the course lists; its result type is the one the Callback receives, though the
		// Callback builds the picker from the fields rather than from that value.
		doAsync(null,this,
				new CallEarliest<String>(){
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		},
		new Callable<ServiceResponse<CourseInfo[]>, String>(){
			@Override
			public ServiceResponse<CourseInfo[]> call(String... params) throws Exception {
				QueryCourseRequest request = new QueryCourseRequest();
				//设置加密题库科目列表
				request.setType(1);
				// The three requests run one after another; a failed or empty response leaves that
				// list empty, not null.
				ServiceResponse<CourseInfo[]> response = DefaultApiService.getDefaultApiService().queryCourse(request);
				courseEncryptList = new ArrayList<CourseInfo>();
				if(response!=null && response.getCode()!=null && response.getCode() == 0
						&& response.getData()!=null){
					for(int i=0;i<response.getData().length;i++){
						courseEncryptList.add(response.getData()[i]);
					}
				}
				//设置公共题库科目列表
				request.setType(0);
				response = DefaultApiService.getDefaultApiService().queryCourse(request);
				coursePublicList = new ArrayList<CourseInfo>();
				if(response!=null && response.getCode()!=null && response.getCode() == 0
						&& response.getData()!=null){
					for(int i=0;i<response.getData().length;i++){
						coursePublicList.add(response.getData()[i]);
					}
				}
				//设置悬赏题库科目列表
				TuestServiceRequest tuestServiceRequest = new TuestServiceRequest();
				response = DefaultApiService.getDefaultApiService().queryDefCourse(tuestServiceRequest);
				courseRewardList = new ArrayList<CourseInfo>();
				if(response!=null && response.getCode()!=null && response.getCode() == 0
						&& response.getData()!=null){
					for(int i=0;i<response.getData().length;i++){
						courseRewardList.add(response.getData()[i]);
					}
				}
				//返回的是悬赏类别的返回，用不了
				courseAllList = new ArrayList<CourseInfo>();
				// Only the reward query's response is returned; courseAllList is created empty
				// here, so its column later holds just the placeholder.
				return response;
			}
		},
		new Callback<ServiceResponse<CourseInfo[]>>(){
			@Override
			public void onCallback(ServiceResponse<CourseInfo[]> serviceResponse) {
				//选项1
				ArrayList<String> options1Items = pickviewCatalog();
				//选项2
				ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
				// One course column is built per category, in catalog order. Each matching list
				// gets a placeholder at index 0, so a picked index equals a list index in the
				// select listener; a category with any other id gets an empty column.
				int i = 0;
				for(i=0;i<catalogInfoList.size();i++){	//根据分类的选项枚举科目列表
					ArrayList<String> options2Items_01 = new ArrayList<String>();
					//全部分类
					if(catalogInfoList.get(i).getId().longValue() == -1){
						CourseInfo info = new CourseInfo();
						info.setTitle("科目类型");
						info.setId(-1L);
						courseAllList.add(0,info);
						//处理全部科目列表
						for(int j=0;j<courseAllList.size();j++){
							options2Items_01.add(courseAllList.get(j).getTitle());
						}
					}else if(catalogInfoList.get(i).getId().longValue() == 1){	//设置加密题库科目列表
						CourseInfo info = new CourseInfo();
						info.setTitle("科目类型");
						info.setId(-1L);
						courseEncryptList.add(0,info);
						//处理加密科目列表
						for(int j=0;j<courseEncryptList.size();j++){
							options2Items_01.add(courseEncryptList.get(j).getTitle());
						}
					}else if(catalogInfoList.get(i).getId().longValue() == 2){	//设置悬赏题库科目列表
						CourseInfo info = new CourseInfo();
						info.setTitle("科目类型");
						info.setId(-1L);
						courseRewardList.add(0,info);
						//处理悬赏科目列表
						for(int j=0;j<courseRewardList.size();j++){
							options2Items_01.add(courseRewardList.get(j).getTitle());
						}
					}else if(catalogInfoList.get(i).getId().longValue() == 0){		//设置公共题库科目列表
						CourseInfo info = new CourseInfo();
						info.setTitle("科目类型");
						info.setId(-1L);
						coursePublicList.add(0,info);
						//处理公共科目列表
						for(int j=0;j<coursePublicList.size();j++){
							options2Items_01.add(coursePublicList.get(j).getTitle());
						}
					}
					options2Items.add(options2Items_01);
				}
				//选项3
				ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();
				ArrayList<String> options3Items_01 = pickviewQuestionType();
				// Every course row shares the same three-entry publish-state column.
				for(i=0;i<options2Items.size();i++){
					ArrayList<ArrayList<String>> options3Items_02 = new ArrayList<ArrayList<String>>();
					for(int j=0;j<options2Items.get(i).size();j++){
						options3Items_02.add(options3Items_01);
					}
					options3Items.add(options3Items_02);
				}
				//设置其分类选择器数据
				pwOptions.setPicker(options1Items, options2Items,options3Items,true); 
				//设置默认选中的三级项目
				pwOptions.setSelectOptions(0, 0,0);
				// The first question load starts only after the picker has its data.
				loadQues();
			}
		});
	}

	//加载题目列表
	private void loadQues(){
		doAsync(null,this,
				new CallEarliest<String>(){
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		},
		new Callable<ServiceResponse<QuestionListInfo>, String>(){
			@Override
			public ServiceResponse<QuestionListInfo> call(String... params) throws Exception {
				QuestionListRequest request = new QuestionListRequest();
				request.setType(categoryId);
				request.setCourse(courseId);
				// Maps the type id to a published flag: 1 gives true, 2 gives false, null sends no
				// filter.
				request.setPubliced(qTypeId==null?null:qTypeId==1);
				request.setPageIndex(pageIndex);
				request.setPageSize(AppConfig.PAGE_SIZE);
				logcat.d(request.toString());
				ServiceResponse<QuestionListInfo> response = DefaultApiService.getDefaultApiService().questionList(request);
				return response;
			}
		},
		new Callback<ServiceResponse<QuestionListInfo>>(){
			@Override
			public void onCallback(ServiceResponse<QuestionListInfo> response) {
				// Page 0 replaces the list; later pages append to it.
				if(pageIndex == 0){
					topicList.clear();
				}
				if(response!=null && response.getCode()==0 && response.getData()!=null && response.getData().getList()!=null){
					topicList.addAll(response.getData().getList());
					totalRows = response.getData().getTotal();
				}else{
					// A failed page rolls the index back, so if page 3 fails, pageIndex returns to
					// 2 and the next pull-up asks for page 3 again.
					pageIndex = (pageIndex>0)?pageIndex-1:pageIndex;
				}
				// Newly loaded rows may not be selected, so the select-all box is reset after
				// every load.
				allChekcBox.setChecked(false);
				adapter.notifyDataSetChanged();
				// Ends the pull-to-refresh animation for both directions.
				pullToRefreshListView.onRefreshComplete();

				if(topicList==null || topicList.size() == 0){
					noDataLy.setVisibility(View.VISIBLE);
				}else{
					noDataLy.setVisibility(View.GONE);
				}
				stopProgressDialog(0);
			}
		});
	}

	//选择分类
	private void choiseCategory(){
		List<String> strList = new ArrayList<String>();
		// Starts at 1 to skip the synthetic entry, so dialog position pos maps to catalogInfoList
		// index pos + 1.
		for(int i=1;i<catalogInfoList.size();i++){
			strList.add(catalogInfoList.get(i).getTitle());
		}
		ActionDialog actionDialog = new ActionDialog(this, strList, 
				new DialogActionClickEventBack() {

			@Override
			public void cancelClick(Dialog dialog) {

			}

			@Override
			public void actionClick(Dialog dialog, int pos) {
				dialog.dismiss();
				// For example, pos 0 picks catalogInfoList.get(1), the first real category.
				categoryId = Integer.parseInt( String.valueOf( catalogInfoList.get(pos+1).getId() ) );
				saveQuestion();
			}
		},"请选择分类");
		actionDialog.show();
	}

	//把题目保存到本地库
	private void saveQuestion(){
		// The current time becomes the topic id; it links the topic row to its question rows and
		// is passed to the next screen as topic_id.
		long myTopicId = System.currentTimeMillis();
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getApplicationContext(),AppConfig.DB_VERSION);
		DataBaseManager manager = DataBaseManager.getInstance(helper);
		final SQLiteDatabase db = manager.openDatabase();
		MyTopicInfo topicInfo = new MyTopicInfo();
		topicInfo.setTid(myTopicId);
		topicInfo.setCategoryId(categoryId);
		QuestionUtils.insertTopic(db, topicInfo);
		// Writes one question row per selected id, all under the same topic id, in the HashSet's
		// iteration order.
		for(Iterator<Long> iterator = selectedList.iterator();iterator.hasNext();){
			MyQuestionInfo myQuestionInfo = new MyQuestionInfo();
			myQuestionInfo.setTid(myTopicId);
			myQuestionInfo.setQid(2);
			myQuestionInfo.setQuestionId(iterator.next());
			QuestionUtils.insertQuestionInfo(db, myQuestionInfo);
		}
		//跳转到发题界面
		Intent intent = null;
		// Callers set categoryId before this point: 0 opens the public screen, 1 the encrypted
		// screen, and any other id the reward screen.
		switch (categoryId) {
		case 0:		//公共题库分类
			intent = new Intent(this, PublishPublicQuActivity.class);
			break;
		case 1:		//加密题库分类
			intent = new Intent(this, PublishEncryptQuActivity.class);
			break;
		default:	//悬赏题库分类
			intent = new Intent(this, PublishRewardQuActivity.class);break;
		}
		intent.putExtra("topic_id", myTopicId);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	//加载数据显示
	@Override
	public void startProgressDialog(int sessionId) {
		// The dialog is created once and reused; it is shown only if it is not already visible, so
		// overlapping loads do not stack dialogs.
		if(myProgressDialog == null){
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	//停止加载数据显示
	@Override
	public void stopProgressDialog(int sessionId) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the reverse slide for every exit, including the back arrow and the hardware back
		// key.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finish so the exit animation plays; returning false leaves the
		// key event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

}
