/*
 * Screen for choosing a course from a server list, filtering it by typing and adding a new course
 * when nothing matches. Each onStart runs loadTask, which calls queryDefCourse when the category
 * id is 2 and queryCourse otherwise. The result is kept in catalogInfos and turned by setListItem
 * into the list of maps the adapter shows. Typing filters catalogInfos, and for categories 0 and 1
 * a filter with no matches swaps the list for an add row, which AddTask sends to the server.
 * Picking an item returns its id and title as the activity result.
 */
package com.pelvelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.adapter.CourseChoiseAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.view.ProgressDialogCustom;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.TuestServiceRequest;
import com.mivevan.pelvelix.api.client.model.study.AddCourseRequest;
import com.mivevan.pelvelix.api.client.model.study.QueryCourseRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.CourseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseChoiseActivity extends AbstractFragmentActivity implements
		TextWatcher,AdapterView.OnItemClickListener,View.OnClickListener {

	private final String TAG = CourseChoiseActivity.class.getSimpleName();

	private PullToRefreshListView listView;
	private ProgressDialogCustom myProgressDialog;
	/**
	 * Backs the adapter. Each entry maps "object" to a CourseInfo and "checked" to "1" or "0".
	 * setListItem clears and refills this same instance, so the adapter keeps seeing current data.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private CourseChoiseAdapter adapter;
	private EditText editText;
	/**
	 * Comes from the "category_id" extra, -1 if the extra is missing and 0 if there is no intent.
	 * A value of 2 selects the default-course query and its hints; 0 and 1 allow adding a course.
	 */
	private int categoryId;
	/**
	 * The add-course row. It is shown only when a filter in category 0 or 1 matches nothing, and
	 * it is hidden at start and by every setListItem call.
	 */
	private LinearLayout ly;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_choise);
		if (getIntent() != null) {
			categoryId = getIntent().getIntExtra("category_id", -1);
		}
		
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(getResources().getString(R.string.course));
		
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-to-refresh is off, so new data comes only from loadTask: on each onStart and after
		// a successful add.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(this);
		
		editText = (EditText) findViewById(R.id.edit_search);
		editText.addTextChangedListener(this);
		if(2 == categoryId)
			editText.setHint(getString(R.string.course_search_hint));
		else
			editText.setHint(getString(R.string.course_search_edit_hint));
		
		ly = (LinearLayout) findViewById(R.id.courseLy);
		ly.setVisibility(View.GONE);
		ly.setOnClickListener(this);
		
		adapter = new CourseChoiseAdapter(context, R.layout.course_choise_item, list);
		listView.setAdapter(adapter);
	}

	/**
	 * Loading here rather than in onCreate fetches the courses again every time the screen becomes
	 * visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		loadTask();
	}

	/**
	 * On a code of 0 with data, this replaces catalogInfos and shows the full list, even if the
	 * search box holds text. Any other result keeps the previous list and shows a not-found
	 * message, with separate wording for category 2.
	 */
	private void loadTask() {
		doAsync(null, context, new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<CourseInfo[]>, String>() {
			@Override
			public ServiceResponse<CourseInfo[]> call(String... params) throws Exception {
				ServiceResponse<CourseInfo[]> response;
				if(2 == categoryId){
					TuestServiceRequest request = new TuestServiceRequest();
					response = DefaultApiService
						.getDefaultApiService().queryDefCourse(request);
				}else{
					QueryCourseRequest request = new QueryCourseRequest();
					request.setType(categoryId);
					response = DefaultApiService
							.getDefaultApiService().queryCourse(request);
				}
				return response;
			}
		},
		new Callback<ServiceResponse<CourseInfo[]>>() {

			@Override
			public void onCallback(ServiceResponse<CourseInfo[]> serviceResponse) {
				stopProgressDialog(0);
				if (serviceResponse != null && serviceResponse.getCode() == 0 && serviceResponse.getData() != null) {
					list.clear();
					catalogInfos = serviceResponse.getData();
					setListItem(catalogInfos);
				} else {
					if(2 == categoryId)
						Toast.makeText(context, getResources().getString(R.string.err_category_not_found2),
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(context, getResources().getString(R.string.err_category_not_found),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Sends the search text as a new course title in this category. On code 0 it clears the search
	 * box, which through afterTextChanged shows the old catalog, then reloads with loadTask and
	 * sends a local broadcast with action "update_course_receiver". Any other result shows an
	 * error and keeps the text.
	 */
	private void AddTask() {
		doAsync(null, context, new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<CourseInfo[]>, String>() {
			@Override
			public ServiceResponse<CourseInfo[]> call(String... params) throws Exception {
				AddCourseRequest request = new AddCourseRequest();
				request.setTitle(editText.getText().toString());
				request.setType(categoryId);
				ServiceResponse<CourseInfo[]> response = DefaultApiService
						.getDefaultApiService().addCourse(request);
				return response;
			}
		},
		new Callback<ServiceResponse<CourseInfo[]>>() {

			@Override
			public void onCallback(ServiceResponse<CourseInfo[]> serviceResponse) {
				stopProgressDialog(0);
				if (serviceResponse != null && serviceResponse.getCode() != null && serviceResponse.getCode() == 0) {
					Toast.makeText(context, getResources().getString(R.string.success_save),
							Toast.LENGTH_SHORT).show();
					editText.setText("");
					loadTask();
					LocalBroadcastManager m = LocalBroadcastManager.getInstance(CourseChoiseActivity.this);
					Intent i = new Intent();
					i.setAction("update_course_receiver");
					m.sendBroadcast(i);
				} else {
					Toast.makeText(context, getResources().getString(R.string.err_category_add),
						Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * The last full result of loadTask and the source for every filter; null until the first
	 * successful load.
	 */
	private CourseInfo[] catalogInfos;
	
	/**
	 * Empty text shows the whole catalog. Otherwise a title matches when String.contains finds the
	 * text in it, which is case-sensitive: typing "Math" keeps "Math 1" but not "math 2". With no
	 * matches, categories 0 and 1 show the add row holding the typed text, and other categories
	 * show an empty list.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String text = editText.getText().toString();
		if(TextUtils.isEmpty(text)){
			listView.setVisibility(View.VISIBLE);
			ly.setVisibility(View.GONE);
			setListItem(catalogInfos);
		}else{
			List<CourseInfo> li = new ArrayList<CourseInfo>();
			if(catalogInfos != null){
				for(CourseInfo info : catalogInfos){
					if(info.getTitle().contains(text)){
						li.add(info);
					}
				}
			}
			if(li.size()>0){
				CourseInfo[] courseInfos = new CourseInfo[li.size()];
				for(int i=0;i<li.size();i++){
					courseInfos[i] = li.get(i);
				}
				listView.setVisibility(View.VISIBLE);
				ly.setVisibility(View.GONE);
				setListItem(courseInfos);
			}else{ 
				if(1 ==  categoryId || 0 == categoryId){
					TextView t = (TextView) findViewById(R.id.course);
					t.setText(text);
					listView.setVisibility(View.GONE);
					ly.setVisibility(View.VISIBLE);
				}else{
					setListItem(null);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The code subtracts one from position, treating row 0 as the list's header, so position 1
		// maps to list index 0. Only the picked entry is marked checked before the result is
		// returned.
		Map<String, Object> map = list.get(position - 1);
		if(map != null){
			CourseInfo courseInfo = (CourseInfo) map.get("object");
			for(int i=0;i<list.size();i++){
				Map<String, Object> map2 = list.get(i);
				if(i == (position - 1))
					map2.put("checked", "1");
				else
					map2.put("checked", "0");
			}
			adapter.notifyDataSetChanged();
			Intent intent = new Intent();
			intent.putExtra("course_id", courseInfo.getId());
			intent.putExtra("course_name", courseInfo.getTitle());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Tapping the add row does nothing while the search box is empty.
		case R.id.courseLy:
			if(!TextUtils.isEmpty(editText.getText().toString()))
				AddTask();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Rebuilds list from array with every entry unchecked; a null array gives an empty list. It
	 * always shows the list and hides the add row, so afterTextChanged sets the add row's
	 * visibility only on paths that do not call this.
	 */
	private void setListItem(CourseInfo[] array) {
		list.clear();
		for(int i=0;array != null && i<array.length;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("checked", "0");
			map.put("object", array[i]);
			list.add(map);
		}
		adapter.notifyDataSetChanged();
		listView.setVisibility(View.VISIBLE);
		ly.setVisibility(View.GONE);
	}
	
	/**
	 * Creates the dialog once, on first use, and shows it only if it is not already showing;
	 * pageIndex is not used.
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

	@Override
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
	
	/**
	 * Every way of closing, including picking a course, plays the back animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	/**
	 * The back key goes through finish and returns false; every other key goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
