/*
 * Shows the current user's score for each answered question of one topic, followed by a total row.
 * onCreate reads the topic id, binds the list to an adapter over mapList, then calls loadQues.
 * loadQues passes doAsync three hooks: one opens the progress dialog, one requests the topic's
 * answer list, and one turns the response into row maps. The adapter and that last hook share
 * mapList, so the list is edited in place and the adapter is then notified, never given a new
 * list.
 */
package com.pelvelix.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelix.adapter.MyAnswerScoreAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.util.AppConfig;
import com.pelvelix.view.ProgressDialogCustom;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.AnswerListRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.QuestionAnswerInfo;
import com.mivevan.pelvelix.api.infos.QuestionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自己答题的成绩
 */
public class MyAnswerScoreActivity extends AbstractFragmentActivity implements
		View.OnClickListener {

	private final String TAG = MyAnswerScoreActivity.class.getSimpleName();
	private PullToRefreshListView pullToRefreshListView;
	private LinearLayout noDataLy; // 没有数据时的文字提示
	private ProgressDialogCustom myProgressDialog; // loading 对话框
	private MyAnswerScoreAdapter adapter;
	/**
	 * Stays 0 when the starting intent has no topic_id extra, and is then sent as 0 in the
	 * answer-list request.
	 */
	private long topicId = 0;// 主题ID
	/**
	 * Row data held by the adapter by reference; each map carries question_id, sts and score
	 * strings, and after a successful load the last map is the total row.
	 */
	private List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_answer_score);

		if (getIntent() != null) {
			topicId = getIntent().getLongExtra("topic_id", 0);
		}

		findViewById();
		// Views must be bound before loading, because the load callback touches noDataLy, adapter
		// and the list view.
		loadQues();
	}

	public void findViewById() {
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText(getResources().getString(R.string.act_show_score));

		noDataLy = (LinearLayout) findViewById(R.id.no_data);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull gestures are off; the list is filled once per onCreate by loadQues.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new MyAnswerScoreAdapter(MyAnswerScoreActivity.this, mapList);
		pullToRefreshListView.setAdapter(adapter);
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

	// 加载答题记录
	private void loadQues() {
		doAsync(null, context, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<QuestionAnswerInfo[]>, String>() {

			@Override
			public ServiceResponse<QuestionAnswerInfo[]> call(String... params)
					throws Exception {

				AnswerListRequest answerListRequest = new AnswerListRequest();
				answerListRequest.setTopicId(topicId);

				ServiceResponse<QuestionAnswerInfo[]> res = DefaultApiService
						.getDefaultApiService().answerList(answerListRequest);

				return res;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse<QuestionAnswerInfo[]>>() {

			@Override
			public void onCallback(ServiceResponse<QuestionAnswerInfo[]> res) {
				// Cleared before the response is checked, so a failed or empty response leaves an
				// empty list with only the no-data hint visible.
				mapList.clear();
				// Rows are built only for a response with code 0 and at least one item; anything
				// else is treated as no data.
				if (res != null && res.getCode() != null
						&& res.getCode() == 0 && res.getData() != null
						&& res.getData().length > 0) {
					QuestionAnswerInfo answerInfo = null;
					QuestionInfo questionInfo = null;
					int total = 0; // 总得分
					noDataLy.setVisibility(View.GONE);
					for (int i = 0; i < res.getData().length; i++) {
						answerInfo = res.getData()[i];
						questionInfo = answerInfo.getQuestion();
						Map<String, String> map = new HashMap<String, String>();
						map.put("question_id", String.valueOf(questionInfo
								.getId()));
						map.put("sts", AppConfig.getAnswerResult(answerInfo
								.getResult()));
						Integer score = questionInfo.getScore();
						// Picks the shown score and the amount added to total. Example: a 5-point
						// question whose status is none of "-", "错误" or "未做" shows "+5" and adds
						// 5, a wrong one shows "0" and adds 0, and a question with a null or 0
						// score shows "-" and adds 0.
						if (score == null || score == 0) {// 得分为0时
							map.put("score", "-");
							score = 0;
						} else if ("-".equals(map.get("sts"))) {
							map.put("score", "-");
							score = 0;
						} else if ("错误".equals(map.get("sts"))
								|| "未做".equals(map.get("sts"))) { // 错误时，或者没做时
							score = 0;
							map.put("score", score + "");
						} else {
							map.put("score", "+" + score);
						}
						mapList.add(map);

						total += score;
					}

					//合计
					Map<String, String> map = new HashMap<String, String>();
					map.put("question_id", "");
					map.put("score", String.valueOf(total));
					map.put("sts", "合计");
					
					mapList.add(map);
				} else {
					noDataLy.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				// Reached on both branches, so the dialog opened in onCallEarliest is closed
				// whatever the response.
				stopProgressDialog(0);
			}
		});
	}

	@Override
	public void startProgressDialog(final int pageIndex) {
		// Created on first use and reused afterwards; the isShowing check keeps it from being
		// shown twice.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing())
			myProgressDialog.show();
	}

	@Override
	public void stopProgressDialog(final int pageIndex) {
		if (myProgressDialog != null)
			myProgressDialog.dismiss();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the back animation replaces the default exit transition on
		// every close path here.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through finish so it plays the same exit animation as the back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}
}
