/*
 * Shows per-question answer statistics for one topic and opens the list of people behind a tapped
 * option or result. onCreate reads the topic id, question id, open flag and title from the intent
 * before binding the views, so the adapter is created with the intent's isOpenAnswer. loadQues
 * then fetches the statistics through doAsync and fills dataList in place. The adapter reports
 * taps through actionClickEvent, which starts MyAskStatPeopleActivity with the topic, the question
 * and either the chosen option or the comma-joined result ids and names. Time on the page is
 * reported to MobclickAgent from onResume and onPause.
 */
package com.pelvelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.adapter.MyAskStatListAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.interfaces.QuestionListActionClickEvent;
import com.pelvelix.view.ProgressDialogCustom;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.GetAnswerStatRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.AnswerStatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 我的互动题， 答题统计
 * 
 * 动态答题统计详情
 * 
 * 
 */
public class MyAskStatActivity extends AbstractFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private final String TAG = MyAskStatActivity.class.getSimpleName();
	private PullToRefreshListView pullToRefreshListView;
	private ProgressDialogCustom myProgressDialog; // loading 对话框
	private MyAskStatListAdapter adapter;
	
	private long topicId;
	private long questionId;
	/**
	 * Held by the adapter by reference, so it is only cleared and refilled, never replaced.
	 */
	private List<AnswerStatInfo> dataList = new ArrayList<AnswerStatInfo>();
	/**
	 * Read from the intent before findViewById, then passed to the adapter and forwarded to every
	 * people screen opened from here.
	 */
	private boolean isOpenAnswer = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ask_stat);
		
		if (getIntent() != null) {
			topicId = getIntent().getLongExtra("topic_id", 0);
			questionId = getIntent().getLongExtra("question_id", 0);
			isOpenAnswer = getIntent().getBooleanExtra("is_open", false);
			String title = getIntent().getStringExtra("title");
			TextView topTitleView = (TextView) findViewById(R.id.title);
			// A missing title extra shows an empty title rather than null.
			topTitleView.setText(title == null ? "":title);
		}

		findViewById();
		loadQues();
	}

	public void findViewById() {
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);

		// The screen width in pixels is measured here and handed to the adapter.
		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm);    
		int screenWidth = dm.widthPixels;
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// actionClickEvent is a field initializer, so it already exists when the adapter receives
		// it here.
		adapter = new MyAskStatListAdapter(MyAskStatActivity.this, dataList,screenWidth,actionClickEvent,isOpenAnswer);
		pullToRefreshListView.setAdapter(adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {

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

	// 加载答题统计
	private void loadQues() {
		doAsync(null, context, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<AnswerStatInfo[]>, String>() {

			@Override
			public ServiceResponse<AnswerStatInfo[]> call(String... params)
					throws Exception {
				GetAnswerStatRequest statRequest = new GetAnswerStatRequest();
				// The request is keyed by the topic id alone.
				statRequest.setTopicId(topicId);
				ServiceResponse<AnswerStatInfo[]> serviceResponse = DefaultApiService
						.getDefaultApiService().getAnswerStat(statRequest);
				return serviceResponse;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse<AnswerStatInfo[]>>() {

			@Override
			public void onCallback(
					ServiceResponse<AnswerStatInfo[]> pCallbackValue) {
				// The dialog is closed before either branch, so it does not stay up once a
				// response arrives.
				stopProgressDialog(0);
				// Only a non-null, non-empty data array replaces the rows; a null response or
				// empty array keeps the previous rows and shows an error toast.
				if (pCallbackValue != null && pCallbackValue.getData() != null 
						&& pCallbackValue.getData().length != 0) {
					dataList.clear();
					dataList.addAll(Arrays.asList(pCallbackValue.getData()));
				} else {
					Toast.makeText(
							MyAskStatActivity.this,
							getResources().getString(R.string.err_stat_answer),
							Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 接口方法
	 */
	QuestionListActionClickEvent actionClickEvent = new QuestionListActionClickEvent() {
		@Override
		public void actionClick(String type, View view, Object object) {
			// For option_stat the tapped object is a map with qid and option, and both go to the
			// people screen as extras.
			if ("option_stat".equals(type)) { // 选择人
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) object;
				Intent intent = new Intent(MyAskStatActivity.this,
						MyAskStatPeopleActivity.class);
				intent.putExtra("topic_id", topicId);
				intent.putExtra("question_id", (Long)map.get("qid"));
				intent.putExtra("option", (String)map.get("option"));
				intent.putExtra("is_open", isOpenAnswer);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				
			}else if("result_stat".equals(type)){// 结果人显示
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) object;
				Intent intent = new Intent(MyAskStatActivity.this,
						MyAskStatPeopleActivity.class);
				intent.putExtra("topic_id", topicId);
				intent.putExtra("question_id", (Long)map.get("qid"));
				intent.putExtra("is_open", isOpenAnswer);
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
				StringBuilder idBuf = new StringBuilder();
				StringBuilder nameBuf = new StringBuilder();
				// Example: entries (7, A) and (9, B) give result "7,9" and page_name "A,B"; an
				// empty list gives two empty strings.
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> mp = list.get(i);
					//第一个前面不加逗号
					if(i == 0){
						idBuf.append(mp.get("id"));
						nameBuf.append(mp.get("name"));
					}else{
						idBuf.append(",").append(mp.get("id"));
						nameBuf.append(",").append(mp.get("name"));
					}
				}
				intent.putExtra("result", idBuf.toString());//结果目标id
				intent.putExtra("page_name", nameBuf.toString());//结果目标名称
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		}
	};

	@Override
	public void startProgressDialog(final int pageIndex) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			// Built once and reused; the isShowing check keeps it from being shown twice.
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	@Override
	public void stopProgressDialog(final int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish so the back animation replaces the default exit transition.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause share the same TAG, so each stretch the page
		// is in the foreground is timed.
		MobclickAgent.onPageStart(TAG); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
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
