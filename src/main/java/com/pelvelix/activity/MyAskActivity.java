/*
 * Lists the signed-in user's own published topics in a pull-to-refresh list, filtered by a
 * three-column picker (category, course, question type), and offers per-topic actions. Loading
 * runs in a fixed order: onCreate calls loadCourseTask, which fetches three course lists in the
 * background and then builds the picker before the first loadQues call. The filter fields
 * categoryId, courseId and qTypeId, plus pageIndex, are shared state read by each loadQues
 * request. topicList is the same list the adapter renders, so every result is applied by changing
 * it and then calling notifyDataSetChanged. Edits (password, answer visibility, course tag) call
 * the server first and patch the matching row only on a zero response code.
 */
package com.pelvelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.AppContext;
import com.pelvelix.adapter.MyAskListAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.interfaces.DialogActionClickEventBack;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.interfaces.QuestionListActionClickEvent;
import com.pelvelix.model.MyQuestionInfo;
import com.pelvelix.model.MyTopicInfo;
import com.pelvelix.model.QuestionType;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.pelvelix.sqlite.QuestionUtils;
import com.pelvelix.util.AppConfig;
import com.pelvelix.view.ActionDialog;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.EditPwdDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.view.pickerView.OptionsPopupWindow;
import com.pelvelix.view.pickerView.OptionsPopupWindow.OnOptionsSelectListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.TuestServiceRequest;
import com.mivevan.pelvelix.api.client.model.study.AddTagRequest;
import com.mivevan.pelvelix.api.client.model.study.EditTopicRequest;
import com.mivevan.pelvelix.api.client.model.study.QueryCourseRequest;
import com.mivevan.pelvelix.api.client.model.study.TopicListRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.CatalogInfo;
import com.mivevan.pelvelix.api.infos.CourseInfo;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.mivevan.pelvelix.api.infos.TopicListInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyAskActivity extends AbstractFragmentActivity implements View.OnClickListener,
		OnRefreshListener2<ListView>, OnItemClickListener,OnItemLongClickListener{

	/**
	 * Request code for CourseChoiseActivity; onActivityResult acts on a result only when it
	 * carries this code.
	 */
	private final int COURSE_REQUEST = 90;
	
	private final String TAG = MyAskActivity.class.getSimpleName();
	private Button categoryBtn;
	private Button courseBtn;
	private Button typeBtn;
	private LinearLayout qtypeLy;
	
	private PullToRefreshListView pullToRefreshListView;
	private MyAskListAdapter adapter;
	/**
	 * Zero-based page number sent to the server; it is reset to 0 whenever the filter changes or
	 * the user pulls down.
	 */
	private int pageIndex = 0;
	private int totalRows = 0;
	/**
	 * The adapter holds this same instance, so the list is only cleared or added to in place and
	 * never replaced.
	 */
	private List<TopicInfo> topicList = new ArrayList<TopicInfo>();
	private ProgressDialogCustom myProgressDialog;
	private OptionsPopupWindow pwOptions;
	
	/**
	 * After pickviewCatalog runs, index 0 is the "全部" entry (id -1), so picker column-one
	 * positions map straight onto this list.
	 */
	private List<CatalogInfo> catalogInfoList;
	private List<QuestionType> questionTypeList;
	/**
	 * A null filter value means "no filter" and is passed to TopicListRequest as null.
	 */
	private Integer categoryId;
	private Long courseId;
	private Integer qTypeId;
	/**
	 * Index into topicList of the topic whose course is being changed; upadteCourse reads it after
	 * CourseChoiseActivity returns.
	 */
	private int selectedIndex;
	private LinearLayout noDataLy;
	
	/**
	 * Each course list gets a placeholder at index 0 in loadCourseTask, so picker column-two
	 * positions index these lists directly.
	 */
	private List<CourseInfo> coursePublicList;
	private List<CourseInfo> courseEncryptList;
	private List<CourseInfo> courseRewardList;
	private List<CourseInfo> courseAllList;
	
	/**
	 * Paging counters start at zero; list data is not requested here because loadCourseTask calls
	 * loadQues once the picker is ready.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ask);
		findViewById();
		pageIndex = 0;
		totalRows = 0;
		loadCourseTask();
	}
	
	/**
	 * 初始化控件
	 */
	public void findViewById() {
		// Binds the views, sets the title from the "title" extra (an empty string if it is absent)
		// and wires the picker callback.
		ImageView btnView = ((ImageView) findViewById(R.id.btn_back));
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);
		//标题
		if (getIntent() != null) {
			String title = getIntent().getStringExtra("title");
			((TextView) findViewById(R.id.title)).setText(title == null ? "" : title) ;
		}
		
		categoryBtn = (Button) findViewById(R.id.category);
		categoryBtn.setOnClickListener(this);
		
		courseBtn = (Button) findViewById(R.id.course);
		courseBtn.setOnClickListener(this);
		
		typeBtn = (Button) findViewById(R.id.qtype);
		typeBtn.setOnClickListener(this);
		
		noDataLy = (LinearLayout) findViewById(R.id.no_data);
		
		qtypeLy = (LinearLayout) findViewById(R.id.qtypeLy);
		qtypeLy.setVisibility(View.GONE);
		
		// The screen width in pixels and the current user's avatar URL are both passed to
		// MyAskListAdapter for drawing rows.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		
		AppContext app = (AppContext)getApplication();
		
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.setMode(Mode.BOTH);	
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
		adapter = new MyAskListAdapter(MyAskActivity.this, topicList, app.getmUser().getAvatarUrl(), 
				screenWidth, actionClickEvent);
		pullToRefreshListView.setAdapter(adapter);
		
		pwOptions = new OptionsPopupWindow(MyAskActivity.this);
		// The picker reports three column positions; each one is turned into a filter value and a
		// button label, and then the list reloads from page 0.
		pwOptions.setOnoptionsSelectListener(new OnOptionsSelectListener() {
			
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// The positions are saved so the picker reopens at the same place when a filter
				// button is tapped.
				index1 = options1;
				index2 = option2;
				index3 = options3;
				// Position 0 is the prepended "全部" entry, so it clears the category filter; any
				// other position takes the id of catalogInfoList at that index.
				if(options1 == 0){
					categoryId = null;
					categoryBtn.setText("全部");
				} else {
					if(catalogInfoList !=null){
						for (int i = 0; i < catalogInfoList.size(); i++) {
							if(i == options1){
								categoryId = Integer.valueOf(String.valueOf(catalogInfoList.get(i).getId()));
								categoryBtn.setText(catalogInfoList.get(i).getTitle());
							}
						}
					}
				}
				
				// The course column lists courses for the chosen category; position 0 is the
				// "科目类型" placeholder and clears the course filter.
				if(option2 == 0){
					courseId = null;
					courseBtn.setText("科目类型");
				} else if(categoryId != null){
					List<CourseInfo> list = null;
					// Category ids 0, 1 and 2 select the public, encrypt and reward lists, the
					// same lists loadCourseTask used to build column two. For example, categoryId
					// 1 with option2 3 gives courseEncryptList.get(3), the third fetched course,
					// since index 0 is the placeholder.
					switch (categoryId) {
					case 0:
						list = coursePublicList;
						break;
					case 1:
						list = courseEncryptList;
						break;
					case 2:
						list = courseRewardList;
						break;
					default:
						break;
					}
					
					for (int i = 0; list!=null && i < list.size(); i++) {
						if(i == option2){
							courseId = list.get(i).getId();
							courseBtn.setText(list.get(i).getTitle());
						}
					}
				}
				
				// Question-type position 0 is the "全部" entry added by pickviewQuestionType, so it
				// clears qTypeId.
				if(options3 == 0){
					qTypeId = null;
					typeBtn.setText("题目类型");
				} else {
					if(questionTypeList !=null){
						for (int i = 0; i < questionTypeList.size(); i++) {
							if(i == options3){
								qTypeId = questionTypeList.get(i).getTypeId();
								typeBtn.setText(questionTypeList.get(i).getTypeName());
							}
						}
					}
				}
				
				// A new filter always restarts paging, so loadQues clears topicList before adding
				// the first page.
				pageIndex = 0;
				totalRows = 0;
				loadQues();
			}
		});
	}
	
	/**
	 * Last picker positions, one per column; onClick restores them before showing the picker.
	 */
	int index1 = 0;
	int index2 = 0;
	int index3 = 0;
	
	/**
	 * @Title: pickviewCatalog
	 * @Description:返回目录列表
	 * @return ArrayList<String>
	 */
	private ArrayList<String> pickviewCatalog(){
        
        // Reloads the category list on every call and prepends a "全部" entry with id -1, so index i
        // of the returned titles matches catalogInfoList.get(i). An empty or null source still
        // yields a list holding just "全部".
        catalogInfoList = AppConfig.getCategoryList(this);
        
        ArrayList<String> options=new ArrayList<String>();
        if(catalogInfoList == null || catalogInfoList.size() == 0){
        	catalogInfoList = new ArrayList<CatalogInfo>();
        }
        
        CatalogInfo info = new CatalogInfo();
        info.setId(-1L);
        info.setTitle("全部");
        catalogInfoList.add(0,info);
        
        for (CatalogInfo catalogInfo : catalogInfoList) {
        	options.add(catalogInfo.getTitle());
		}
        
        return options;
    }
	
	/**
	 * @Title: pickviewQuestionType
	 * @Description:题目类型
	 * @return ArrayList<String>
	 */
	private ArrayList<String> pickviewQuestionType(){
        
        // Same as pickviewCatalog, but for question types: a "全部" entry with type id -1 sits at
        // index 0, so picker positions line up with questionTypeList.
        questionTypeList = AppConfig.getQuestionType(this);
        
        ArrayList<String> options=new ArrayList<String>();
        if(questionTypeList == null || questionTypeList.size() == 0){
        	questionTypeList = new ArrayList<QuestionType>();
        }
        
        QuestionType info = new QuestionType();
        info.setTypeId(-1);
        info.setTypeName("全部");
        questionTypeList.add(0,info);
        
        for (QuestionType catalogInfo : questionTypeList) {
        	options.add(catalogInfo.getTypeName());
		}
        
        return options;
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Row positions run one ahead of topicList, so position 1 opens topicList.get(0); the
		// chosen topic is handed on through AppContext, not through the Intent.
		selectedIndex = position-1;
		TopicInfo topicInfo = topicList.get(selectedIndex);
		if (topicInfo!=null) {
		    AppContext app = (AppContext)getApplication();
		    try {	
		    	app.setTopicInfo(topicInfo);
			    Intent intent = new Intent(this,MyAskedDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.err_questions_load), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Long-press offers a course change for the row; it uses the same one-position offset as
	 * onItemClick and always returns true, so the press counts as handled.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l){
		TopicInfo topicInfo = topicList.get(position-1);
		if (topicInfo!=null) {
		   selectedIndex = position-1;
		   updateCourseDialog(topicInfo);
		}
		return true;
	}
	
	/**
	 * 修改题目科目
	 * @param topicInfo 
	 */
	private void updateCourseDialog(TopicInfo topicInfo){
		
		// The topic's type is sent as "category_id" so CourseChoiseActivity can offer courses for
		// that category; the result comes back in onActivityResult under COURSE_REQUEST.
		final int cId = topicInfo.getType();
		
		Dialog dialog = new ConfirmDialog(MyAskActivity.this,
				new DialogButtonsClickEventBack() {

					@Override
					public void okClick(Dialog dialog, Object object) {
						dialog.dismiss();
						Intent intent = new Intent(MyAskActivity.this, CourseChoiseActivity.class);
						intent.putExtra("category_id", cId);
						startActivityForResult(intent, COURSE_REQUEST);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}

					@Override
					public void cancelClick(Object object) {
					}
					
				},
				getResources().getString(R.string.update_q_category), "");
		dialog.show();
	}
	
	/**
	 * Receives row-button events from the adapter and dispatches on the action string; unknown
	 * strings do nothing.
	 */
	private QuestionListActionClickEvent actionClickEvent=new QuestionListActionClickEvent() {
		
		@Override
		public void actionClick(String type,View view,Object object) {
			if(type.equals("show_answer_stat")){
				TopicInfo topicInfo = (TopicInfo)object;
				toAskStat(topicInfo);
			} else if(type.equals("encrypt_update")){
				TopicInfo topicInfo = (TopicInfo)object;
				// The request carries only the topic id until the dialog returns the new password;
				// updatePwd then sends it.
				final EditTopicRequest request = new EditTopicRequest();
			    request.setId(topicInfo.getId());
				Dialog dialog = new EditPwdDialog(MyAskActivity.this, new DialogButtonsClickEventBack() {
					
					@Override
					public void okClick(Dialog dialog, Object object) {
						dialog.dismiss();
						request.setPassword((String)object);
						updatePwd(request);
					}
					
					@Override
					public void cancelClick(Object object) {
						
					}
				}, topicInfo.getPassword());
				dialog.show();
			} else if(type.equals("re_publish")){
				TopicInfo topicInfo = (TopicInfo)object;
				
				 QuestionInfo[] questionInfos = topicInfo.getQuestions();
				 
				//取出有效分类
				 final List<String> itemList = new ArrayList<String>();
				 final List<CatalogInfo> itemsList = new ArrayList<CatalogInfo>();
				 // The loop starts at 1 to skip the "全部" entry, so catalogInfoList must already be
				 // built by loadCourseTask. The category with id 0 is offered only when the topic
				 // has exactly one question; every other category is always offered.
				 for (int i = 1; i < catalogInfoList.size(); i++) {
					if(catalogInfoList.get(i).getId() == 0){
						//公开类型只适用于单个题目
						if(questionInfos.length == 1){
							itemList.add(catalogInfoList.get(i).getTitle());
							itemsList.add(catalogInfoList.get(i));
						}
						 continue;
					}
					itemList.add(catalogInfoList.get(i).getTitle());
					itemsList.add(catalogInfoList.get(i));
				 }
				 
				 Dialog dialog = new ActionDialog(MyAskActivity.this, itemList, new DialogActionClickEventBack() {
						
						@Override
						public void actionClick(Dialog dialog, int selectedIndex) {
							dialog.dismiss();
							// selectedIndex here is the dialog's position in itemsList, which runs
							// parallel to itemList, so it picks the matching category.
							int categoryId = Integer.valueOf(String.valueOf(itemsList.get(selectedIndex).getId()));
							publishQuestion(topicInfo, categoryId);
						}
						
						@Override
						public void cancelClick(Dialog dialog) {
						}
				}, "请选择分类");
				dialog.show();
			} else if(type.equals("open_answer")){
				TopicInfo topicInfo = (TopicInfo)object;
				// Toggles answer visibility: a null or false flag requests true, and true requests
				// false.
				openAnswer(topicInfo.getId(), topicInfo.getShowAnswer() == null || !topicInfo.getShowAnswer());
			} else if(type.equals("update_course")){
				TopicInfo topicInfo  = (TopicInfo) object;
				// Finds the topic's row index by id so upadteCourse patches the right row when the
				// result comes back.
				for (int i = 0; i < topicList.size(); i++) {
					if(topicList.get(i).getId().longValue() == topicInfo.getId().longValue()){
						selectedIndex = i;
						break;
					}
				}
				updateCourseDialog(topicInfo);
			}
		}
	}; 
	
	/**
	 * @Title: publishQuestion
	 * @Description: 从题目重新发一题
	 */
	private void publishQuestion(TopicInfo topicInfo, int categoryId ){
		//重新布置题目
		long myTopicId = System.currentTimeMillis();
        // Builds a local draft from the topic, using the current time in milliseconds as its local
        // id, and copies null fields as 0 or "". The draft goes into the SQLite cache, and a
        // publish screen chosen by category is opened with that id.
        MyTopicInfo myTopicInfo = new MyTopicInfo();
        myTopicInfo.setTid(myTopicId);
        myTopicInfo.setCategoryId(categoryId);
        myTopicInfo.setShowAnswer(topicInfo.getShowAnswer() == null ? 0 : (topicInfo.getShowAnswer() ? 1 : 0));
        myTopicInfo.setSeconds(topicInfo.getSeconds() == null ? 0 : topicInfo.getSeconds());
        myTopicInfo.setMaxRewardNumber(topicInfo.getMaxRewardNumber() == null ? 0 : topicInfo.getMaxRewardNumber());
        myTopicInfo.setReward(topicInfo.getReward() == null ? 0 : topicInfo.getReward());
        myTopicInfo.setTitle(topicInfo.getTitle() == null ? "" : topicInfo.getTitle());
        QuestionInfo[] questionInfos = topicInfo.getQuestions();
        
        MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getApplicationContext(), AppConfig.DB_VERSION);
        DataBaseManager manager = DataBaseManager.getInstance(helper);
        // The cache is emptied before inserting, so only this draft is stored afterwards.
        SQLiteDatabase database = manager.openDatabase();
        //清理已存储数据
        QuestionUtils.deleteAllCache(database);
        
        //保存新题目
        QuestionUtils.insertTopic(database, myTopicInfo);
        for (int i = 0; i < questionInfos.length; i++) {
        	MyQuestionInfo myQuestionInfo = new MyQuestionInfo();
        	myQuestionInfo.setTid(myTopicId);
            // Question slots are numbered from 1 in array order, each linked to the server
            // question id.
            myQuestionInfo.setQid(i+1);
            myQuestionInfo.setQuestionId(questionInfos[i].getId());
            QuestionUtils.insertQuestionInfo(database, myQuestionInfo);
		}
        // The manager hands out the database, so it is closed through the manager and not
        // directly.
        manager.closeDatabase();
        
        Intent intent = null;
        
        // Category 0 opens the public screen and 1 the encrypt screen; any other id, for example
        // 2, opens the reward screen.
        switch (categoryId) {
		case 0:
			intent = new Intent(this,PublishPublicQuActivity.class);
			break;
		case 1:
			intent = new Intent(this,PublishEncryptQuActivity.class);
			break;
		default:
			intent = new Intent(this,PublishRewardQuActivity.class);
			break;
		}
        
        intent.putExtra("topic_id", myTopicId);
        startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Pull-down restarts at page 0, and loadQues replaces the list once the response arrives.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		pageIndex = 0;
		totalRows = 0;
		loadQues();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pull-up asks for the next page; loadQues steps pageIndex back if the request fails, so
		// the page can be retried.
		pageIndex++;
		loadQues();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.course:
		case R.id.category:
		case R.id.qtype:
			// All three filter buttons open the same three-column picker, anchored at the bottom
			// of the window.
			pwOptions.setSelectOptions(index1,index2,index3);  
			pwOptions.showAtLocation(categoryBtn, Gravity.BOTTOM, 0, 0);  
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == COURSE_REQUEST) {
				// A missing "course_id" becomes 0L, and that value is still sent to upadteCourse.
				long cId = data.getLongExtra("course_id", 0L);
				String cName = data.getStringExtra("course_name");
				upadteCourse(cId,cName);
			}
		}
	}
	

	/**
	 * Opens answer statistics for the topic, with the "is_open" flag always true.
	 */
	private void toAskStat(TopicInfo topicInfo){
		Intent intent = new Intent(this,MyAskStatActivity.class);
	    intent.putExtra("topic_id", topicInfo.getId());
		intent.putExtra("title", getResources().getString(R.string.my_ask_stat));
		intent.putExtra("is_open", true);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	
	
	/**
	 * Fetches course lists in the background and then, on the callback, builds the picker columns
	 * and starts the first topic load.
	 */
	private void loadCourseTask(){
		
		doAsync(null, this, new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<CourseInfo[]>, String>() {

			@Override
			public ServiceResponse<CourseInfo[]> call(String... params) throws Exception {
				
				QueryCourseRequest request = new QueryCourseRequest();
				// Type 1 fills courseEncryptList and type 0 fills coursePublicList; a failed or
				// non-zero response leaves the list empty but never null.
				request.setType(1);
				ServiceResponse<CourseInfo[]> response  = DefaultApiService.getDefaultApiService().queryCourse(request);
				courseEncryptList = new ArrayList<CourseInfo>();
				if(response != null && response.getCode()!=null && response.getCode() == 0 && response.getData() != null){
					for (int i = 0; i < response.getData().length; i++) {
						courseEncryptList.add(response.getData()[i]);
					}
				}
				
				request.setType(0);
				response = DefaultApiService.getDefaultApiService().queryCourse(request);
				coursePublicList = new ArrayList<CourseInfo>();
				if(response != null && response.getCode()!=null && response.getCode() == 0 && response.getData() != null){
					for (int i = 0; i < response.getData().length; i++) {
						coursePublicList.add(response.getData()[i]);
					}
				}
				
				// The default-course query fills courseRewardList.
				TuestServiceRequest tuestServiceRequest = new TuestServiceRequest();
				response = DefaultApiService.getDefaultApiService().queryDefCourse(tuestServiceRequest);
				courseRewardList = new ArrayList<CourseInfo>();
				if(response != null && response.getCode()!=null && response.getCode() == 0 && response.getData() != null){
					for (int i = 0; i < response.getData().length; i++) {
						courseRewardList.add(response.getData()[i]);
					}
				}
				
				courseAllList = new ArrayList<CourseInfo>();
				// Only the last response is returned, and the callback does not read it: all
				// results reach the callback through the fields.
				return response;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse<CourseInfo[]>>() {

			@Override
			public void onCallback(ServiceResponse<CourseInfo[]> serviceResponse) {
				 // Builds column two with one course-title list per category, in catalogInfoList
				 // order; categories with no matching id get an empty list.
				 ArrayList<String> options1Items = pickviewCatalog(); 
				 ArrayList<ArrayList<String>> options2Items=new ArrayList<ArrayList<String>>();
				 
				 for (int i = 0; i < catalogInfoList.size(); i++) {
					 ArrayList<String> items = new ArrayList<String>();
					
					 // Id -1 ("全部") uses courseAllList, which at this point holds only the
					 // placeholder added here.
					 if(catalogInfoList.get(i).getId() == -1){
						 CourseInfo courseInfo = new CourseInfo();
						 courseInfo.setTitle("科目类型");
						 courseInfo.setId(-1L);
						 courseAllList.add(0,courseInfo);
						 for (int j = 0; j < courseAllList.size(); j++) {
							 items.add(courseAllList.get(j).getTitle());
						 }
					 } else if(catalogInfoList.get(i).getId() == Long.valueOf(1L)){
						 CourseInfo courseInfo = new CourseInfo();
						 courseInfo.setTitle("科目类型");
						 courseInfo.setId(-1L);
						 courseEncryptList.add(0,courseInfo);
						 for (int j = 0; j < courseEncryptList.size(); j++) {
							 items.add(courseEncryptList.get(j).getTitle());
						 }
					 } else if(catalogInfoList.get(i).getId() == Long.valueOf(2L)){
						 CourseInfo courseInfo = new CourseInfo();
						 courseInfo.setTitle("科目类型");
						 courseInfo.setId(-1L);
						 courseRewardList.add(0,courseInfo);
						 for (int j = 0; j < courseRewardList.size(); j++) {
							 items.add(courseRewardList.get(j).getTitle());
						 }
					 } else if(catalogInfoList.get(i).getId() == Long.valueOf(0L)){
						 CourseInfo courseInfo = new CourseInfo();
						 courseInfo.setTitle("科目类型");
						 courseInfo.setId(-1L);
						 coursePublicList.add(0,courseInfo);
						 for (int j = 0; j < coursePublicList.size(); j++) {
							 items.add(coursePublicList.get(j).getTitle());
						 }
					 }
					 // Each inner list must be added even when empty, so column-two index i stays
					 // aligned with category i.
					 options2Items.add(items);
				 }
				 
				 //三级联动
		         ArrayList<ArrayList<ArrayList<String>>> options3=new ArrayList<ArrayList<ArrayList<String>>>();
		         // Column three repeats the same question-type titles under every category/course
		         // pair; calling pickviewQuestionType also fills questionTypeList, which
		         // onOptionsSelect reads.
		         ArrayList<String> options3Items01=pickviewQuestionType(); 
				 for (int i = 0; i < options2Items.size(); i++) {
					ArrayList<ArrayList<String>> options3Items=new ArrayList<ArrayList<String>>(); 
					for (int j = 0; j < options2Items.get(i).size(); j++) {
						options3Items.add(options3Items01);
					}
					options3.add(options3Items);
				 }
				 
				 // Selections reset to the first entry of each column, which matches the all-null
				 // filters.
				 pwOptions.setPicker(options1Items, options2Items,null,true);  
				 pwOptions.setSelectOptions(0,0,0); 
				 // The first topic load starts only now, after catalogInfoList and the course
				 // lists exist for the row actions and the picker callback.
				 loadQues();
			}
		});
	}
	
	private void loadQues(){
		
		doAsync(null, context, new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<TopicListInfo>, String>() {

			@Override
			public ServiceResponse<TopicListInfo> call(String... params) throws Exception {
				TopicListRequest request = new TopicListRequest();
				// Reads the current filter fields and page when the background call runs.
				request.setType(categoryId);
				request.setCourse(courseId);
				request.setQuestionType(qTypeId);
				request.setPageIndex(pageIndex);
				request.setPageSize(AppConfig.PAGE_SIZE);
				ServiceResponse<TopicListInfo> response  = DefaultApiService.getDefaultApiService().myTopicList(request);
				return response;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse<TopicListInfo>>() {

			@Override
			public void onCallback(ServiceResponse<TopicListInfo> response) {
				// The list is cleared in the callback and not before the request, so old rows stay
				// visible during a reload.
				if(pageIndex == 0){
					topicList.clear();
				}
				if (response!=null && response.getCode()!=null && response.getCode().intValue()== 0 && response.getData()!=null && response.getData().getList() != null) {
					topicList.addAll(response.getData().getList());
					// The server's total row count is stored for the current filter.
					totalRows = response.getData().getTotal();
				} else {
					// On failure the page counter steps back by one, never below 0, so the next
					// pull-up asks for the same page again.
					pageIndex = pageIndex > 0 ? (pageIndex - 1) : pageIndex;
				}
				
				if(topicList == null || topicList.size() == 0){
					noDataLy.setVisibility(View.VISIBLE);
				} else {
					noDataLy.setVisibility(View.GONE);
				}
				
				adapter.notifyDataSetChanged();
				// Stops the pull-to-refresh indicator whether or not the load succeeded.
				pullToRefreshListView.onRefreshComplete();
				stopProgressDialog(0);
			}
		});
	}
	
	/**
	 * Sends the password change; the callback patches the matching row and shows a success or
	 * failure message.
	 */
	private void updatePwd(EditTopicRequest request){
		
		doAsync(new EditTopicRequest[]{request}, context, new CallEarliest<EditTopicRequest>() {

			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse, EditTopicRequest>() {

			@Override
			public ServiceResponse call(EditTopicRequest... params) throws Exception {
				EditTopicRequest req = params[0];
				ServiceResponse response = DefaultApiService.getDefaultApiService().editTopic(req);
				if (response!= null) {
					// The request is put into the response so the callback knows which topic and
					// password were sent.
					response.setData(req);
				}
				return response;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse>() {

			@Override
			public void onCallback(ServiceResponse pCallbackValue) {
				stopProgressDialog(0);
				if (pCallbackValue!=null && pCallbackValue.getCode()!=null && pCallbackValue.getCode().intValue() == 0) {
					EditTopicRequest req = (EditTopicRequest)pCallbackValue.getData();
					// Patches the first row whose id matches the request's id, then stops.
					for(TopicInfo topicInfo : topicList){
						if(topicInfo.getId() == req.getId()){
							topicInfo.setPassword(req.getPassword());
							adapter.notifyDataSetChanged();
							break;
						}
					}
					Toast.makeText(MyAskActivity.this, getResources().getString(R.string.reset_password,"成功"), Toast.LENGTH_SHORT).show();
				} else {
					String s = pCallbackValue == null ? "":pCallbackValue.getMessage();
					// The server message is shown when it is not empty; otherwise a generic
					// failure text is shown.
					Toast.makeText(MyAskActivity.this, TextUtils.isEmpty(s)?getResources().getString(R.string.reset_password,"失败"):s, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Tags the topic at selectedIndex with the chosen course; on success the row is either patched
	 * in place or the list is reloaded.
	 */
	private void upadteCourse(long cId,String cName){
		doAsync(new Long[]{cId}, context, new CallEarliest<Long>() {

			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse, Long>() {

			@Override
			public ServiceResponse call(Long... params) throws Exception {
				// The topic is read from topicList again when the background call runs, so
				// selectedIndex must still point at it.
				TopicInfo topicInfo = topicList.get(selectedIndex);
				AddTagRequest request = new AddTagRequest();
				request.setTopicId(topicInfo.getId());
				request.setCourseId(params[0]);
				ServiceResponse response = DefaultApiService.getDefaultApiService().addTag(request);
				return response;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse>() {

			@Override
			public void onCallback(ServiceResponse response) {
				stopProgressDialog(0);
				if (response!= null && response.getCode()!=null && response.getCode().intValue() == 0) {
					Toast.makeText(context,getString(R.string.success_update), Toast.LENGTH_SHORT).show();
					// If a course filter is active and the new course differs from it, the row is
					// dropped and the list reloads from page 0. For example, filter 5 with new
					// course 7 reloads, while filter 7 or no filter patches the row.
					TopicInfo topicInfo = topicList.get(selectedIndex);
					//检查科目类别是否匹配，不匹配则重新加载列表
					if(courseId == null || courseId == 0  || cId == courseId){
						//匹配
					} else {
						topicInfo = null;
					}
					
					if(topicInfo == null){
						pageIndex = 0;
						totalRows = 0;
						loadQues();
					} else {
						//刷新
						topicInfo.setCourseId(cId);
						topicInfo.setCourseName(cName);
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(context,getString(R.string.err_update_q_category), Toast.LENGTH_SHORT).show();
				}
			}
		});  
	}
	
	/**
	 * Sends the new show-answer flag for topic tId; on success the matching row's flag is updated
	 * and a message is shown.
	 */
	private void openAnswer(long tId,boolean isOpen){
		doAsync(null, context, new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse, String>() {

			@Override
			public ServiceResponse call(String... params) throws Exception {
				EditTopicRequest request = new EditTopicRequest();
				request.setId(tId);
				request.setShowAnswer(isOpen);
				return DefaultApiService.getDefaultApiService().editTopic(request);
			}
		}, new com.pelvelix.http.Callback<ServiceResponse>() {

			@Override
			public void onCallback(ServiceResponse response) {
				stopProgressDialog(0);
				if(response!=null && response.getCode() !=null && response.getCode()  == 0){
					for (int i = 0; i < topicList.size(); i++) {
						// Only the first row with this id is updated.
						if(tId == topicList.get(i).getId()){
							topicList.get(i).setShowAnswer(isOpen);
							break;
						}
					}
					Toast.makeText(context, (isOpen?"公开":"取消公开") + "答案成功", Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(context, (isOpen?"公开":"取消公开") + "答案失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Creates the dialog on first use and shows it only if it is hidden, so nested loads do not
	 * show it twice.
	 */
	@Override
	public void startProgressDialog(int pageIndex) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(MyAskActivity.this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	/**
	 * A single dismiss closes the shared dialog, even if more than one call is still running.
	 */
	@Override
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
	
	/**
	 * Starts analytics page timing under the class name; onPause ends it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计 
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计 
		MobclickAgent.onPageEnd(TAG);
	}
	
	/**
	 * Every exit path, the back key included, plays the reverse slide animation here.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
	
	/**
	 * The back key goes through finish so the animation runs; the method still returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyAskActivity.this.finish();
		}
		return false;
	}
}
