/*
 * Shows a paged list of locally stored messages of one category, picked by the "type" intent
 * extra, and lets the user open, mark read or delete them. loadData queries SQLite ten rows at a
 * time through doAsync, and its callback merges each page into messageInfoList, the list handed to
 * the adapter. Pull-down sets pageIndex to 0 so the callback replaces the list. Pull-up advances
 * pageIndex so the page is appended. Tapping a row marks it read and opens a dialog or a detail
 * screen from its JSON extend field. Long press and the title-bar button delete one row, or all
 * rows of this type, after confirmation.
 */
package com.pelvelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.adapter.MyMessageListAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.model.MessageInfo;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MessageUtils;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.pelvelix.view.AlterDialog;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.util.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息列表界面
 *		> type: 消息类型(1: 问了我的 / 2: 问题被采纳 / 3: 回答了我的 / 4: 系统消息)
 */
public class MyMessageListActivity extends AbstractFragmentActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2 {
	private final String TAG = MyMessageListActivity.class.getSimpleName();
	/**
	 * Category string "1" to "4" from the intent. It picks the title and the tap behaviour, and it
	 * is the filter for both the query and delete-all. When the extra is absent it is null: the
	 * title falls back to "消息", and a tap only marks the row read.
	 */
	private String type;
	private MyMessageListAdapter adapter;
	/**
	 * Backs the adapter; every change to it here is followed by notifyDataSetChanged so the rows
	 * redraw.
	 */
	private List<MessageInfo> messageInfoList = new ArrayList<MessageInfo>();
	/**
	 * Zero-based page number sent to the query with a page size of 10; after two pull-ups it is 2,
	 * the third page.
	 */
	private int pageIndex = 0;
	private int totalRows = 0;
	private PullToRefreshListView pullToRefreshListView;
	private LinearLayout noDataLy;
	private ProgressDialogCustom myProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_list);
		if(getIntent() != null){
			// getStringExtra returns null when the extra is missing.
			type = getIntent().getStringExtra("type");;
		}
		findViewById();
	}

	public void findViewById() {
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);

		Button submitBtn = (Button) findViewById(R.id.btn_right);
		submitBtn.setVisibility(View.VISIBLE);
		submitBtn.setBackgroundResource(R.drawable.transparent);
		submitBtn.setText("全部清除");
		submitBtn.setOnClickListener(this);
		// 设置 标题栏名称
		TextView topTitleView = (TextView) findViewById(R.id.title);
		if("3".equals(type)){
			topTitleView.setText(getString(R.string.msg_answer_me));
		}else if("4".equals(type)){
			topTitleView.setText(getString(R.string.msg_system));
		}else if("2".equals(type)){
			topTitleView.setText(getString(R.string.msg_accept_me));
		}else if("1".equals(type)){
			topTitleView.setText(getString(R.string.msg_inquiry_me));
		}else {
			topTitleView.setText("消息");
		}
		noDataLy = (LinearLayout) findViewById(R.id.no_data);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down (reload from page 0) and pull-up (next page).
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(this);
		adapter = new MyMessageListAdapter(this, messageInfoList);
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
		// First load runs with pageIndex still 0, so it fills an empty list.
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				setResult(RESULT_CANCELED);
				this.finish();
				break;
			case R.id.btn_right:// 全部清除
				// The confirm dialog only appears when rows are shown; with an empty list the
				// button does nothing.
				if(messageInfoList != null && messageInfoList.size() > 0 ){
					Dialog dialog = new ConfirmDialog(MyMessageListActivity.this, new DialogButtonsClickEventBack() {
						@Override
						public void okClick(Dialog dialog, Object object) {
							dialog.dismiss();
							deleteAll();
						}

						@Override
						public void cancelClick(Object object) {
						}
					}, "确定要全部删除?", "");
					dialog.show();
				}
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Page 0 makes the callback clear the list before adding, so a pull-down replaces the list
		// instead of appending to it.
		pageIndex = 0;
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Incremented before loading; if that page comes back empty the callback steps it back, so
		// repeated pulls past the end keep asking for the same page.
		pageIndex ++;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions are offset by one from messageInfoList, so row position 1 maps to index
		// 0.
		MessageInfo messageInfo = this.messageInfoList.get(position - 1);
		if(messageInfo != null){

			// The in-memory flag lets the adapter redraw the row as read without a reload, and
			// setReadFlag below stores the same flag in the database.
			messageInfo.setIsRead(1);

			MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getApplicationContext(),
					AppConfig.DB_VERSION);
			DataBaseManager manager = DataBaseManager.getInstance(helper);
			SQLiteDatabase database = manager.openDatabase();
			MessageUtils.setReadFlag(database, messageInfo.getmId(), 1);
			// Each use of the database is a matching openDatabase/closeDatabase pair through the
			// shared manager.
			manager.closeDatabase();

			adapter.notifyDataSetChanged();

			// System messages (type "4") show their text in a dialog; types "3", "2" and "1"
			// instead parse the extend JSON to open a detail screen.
			if ("4".equals(type)) {
				Dialog dialog = new AlterDialog(MyMessageListActivity.this, new DialogButtonsClickEventBack() {
					@Override
					public void okClick(Dialog dialog, Object object) {
						dialog.dismiss();
					}

					@Override
					public void cancelClick(Object object) {
					}
				}, getString(R.string.msg_system), messageInfo.getContent());
				dialog.show();
			} else if ("3".equals(type)) {// 回答了我的
				String extend = messageInfo.getExtend();
				JSONObject object = null;
				try {
					// Bad JSON or a missing key throws here, is caught below and logged, and no
					// screen opens; type "3" needs only topicId.
					object = new JSONObject(extend);
					Intent intent = new Intent(this, MyMessageAnsweredActivity.class);
					intent.putExtra("topic_id", object.getLong("topicId"));
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} catch (Exception e) {
					logcat.e(e, "消息扩展信息解析失败");
				}

			} else if ("2".equals(type)) {// 问题被采纳
				String extend = messageInfo.getExtend();
				JSONObject object = null;
				try {
					object = new JSONObject(extend);
					Intent intent = new Intent(this, MyMessageAcceptActivity.class);
					intent.putExtra("topic_id", object.getLong("topicId"));
					// Types "2" and "1" need topicId, qid and answerId. For example, extend
					// {"topicId":5,"qid":7,"answerId":9} gives the extras topic_id 5, question_id
					// 7 and answer_id 9.
					intent.putExtra("question_id", object.getLong("qid"));
					intent.putExtra("answer_id", object.getLong("answerId"));
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} catch (Exception e) {
					logcat.e(e, "消息扩展信息解析失败");
				}

			} else if ("1".equals(type)) {// 问了我的
				String extend = messageInfo.getExtend();
				JSONObject object = null;
				try {
					object = new JSONObject(extend);
					Intent intent = new Intent(this, MyMessageInquiryActivity.class);
					intent.putExtra("topic_id", object.getLong("topicId"));
					intent.putExtra("question_id", object.getLong("qid"));
					intent.putExtra("answer_id", object.getLong("answerId"));
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} catch (Exception e) {
					logcat.e(e, "消息扩展信息解析失败");
				}

			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Same one-row position offset as in onItemClick.
		MessageInfo messageInfo = this.messageInfoList.get(position - 1);
		// Captured as a final local so the dialog callback can delete this row after the user
		// confirms.
		final int aId = messageInfo.getmId();
		Dialog dialog = new ConfirmDialog(MyMessageListActivity.this, new DialogButtonsClickEventBack() {
			@Override
			public void okClick(Dialog dialog, Object object) {
				dialog.dismiss();
				delete(aId);
			}

			@Override
			public void cancelClick(Object object) {
			}
		}, "确定要删除?", "");
		dialog.show();
		// Returning true consumes the long press, so the row's normal click does not also fire.
		return true;//构造回调，在回调中选择是要删除还是取消，成功的时候刷新列表

	}

	private void delete(int aId) {
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getApplicationContext(),
				AppConfig.DB_VERSION);
		DataBaseManager manager = DataBaseManager.getInstance(helper);
		SQLiteDatabase database = manager.openDatabase();
		// The in-memory list is only changed when the database delete reports success.
		boolean b = MessageUtils.delete(database, aId);
		manager.closeDatabase();
		if(b){
			// Removes the first row with a matching id. The break right after remove ends the
			// for-each before it can touch the modified list and throw
			// ConcurrentModificationException.
			for(MessageInfo info: messageInfoList){
				if(info.getmId() == aId ){
					messageInfoList.remove(info);
					break;
				}
			}
			adapter.notifyDataSetChanged();
			Toast.makeText(this, getString(R.string.success_delete), Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(this, getString(R.string.err_delete), Toast.LENGTH_SHORT).show();
		}
	}

	private void deleteAll() {
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getApplicationContext(),
				AppConfig.DB_VERSION);
		DataBaseManager manager = DataBaseManager.getInstance(helper);
		SQLiteDatabase database = manager.openDatabase();
		// Deletes by this screen's type, so all rows of this category go, not only the loaded
		// pages.
		boolean b = MessageUtils.delete(database, type, null);
		manager.closeDatabase();
		if(b){
			// Paging is reset along with the emptied list.
			pageIndex = 0;
			messageInfoList.clear();
			adapter.notifyDataSetChanged();
			Toast.makeText(this, getString(R.string.success_delete), Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(this, getString(R.string.err_delete), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载数据方法
	 */
	private void loadData() {
		doAsync(null, this, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				// Shows the progress dialog before the query starts; the callback dismisses it.
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<List<MessageInfo>>, String>() {
			@Override
			public ServiceResponse<List<MessageInfo>> call(String... params) throws Exception {
				ServiceResponse<List<MessageInfo>> response = new ServiceResponse<List<MessageInfo>>();
				MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getApplicationContext(),
						AppConfig.DB_VERSION);
				DataBaseManager manager = DataBaseManager.getInstance(helper);
				SQLiteDatabase database = manager.openDatabase();
				// Asks for page pageIndex with a page size of 10, filtered by type.
				List<MessageInfo> list = MessageUtils.queryDBFromDB(database, type, pageIndex,10);
				manager.closeDatabase();
				// An empty or null result maps to code 1 with no data, and a non-empty one to code
				// 0 with the list. The callback only appends on code 0 with non-null data.
				if(list == null || list.size() == 0){
					response.setReturnCode(0);
					response.setCode(1);
				}else {
					response.setReturnCode(200);
					response.setCode(0);
					response.setData(list);
				}
				return response;
			}
		}, new Callback<ServiceResponse<List<MessageInfo>>>() {
			@Override
			public void onCallback(ServiceResponse<List<MessageInfo>> response) {
				stopProgressDialog(0);
				// Page 0 replaces the list, while later pages append.
				if (pageIndex == 0) {
					messageInfoList.clear();
				}
				if (response != null && response.getCode() != null && response.getCode() == 0
						&& response.getData() != null) {
					messageInfoList.addAll(response.getData());
				} else {
					// A page with no rows steps pageIndex back, never below 0; at 3 an empty page
					// leaves it at 2.
					pageIndex = pageIndex > 0 ? pageIndex - 1 : pageIndex;
				}
				// Ends the pull indicator whether or not rows arrived.
				pullToRefreshListView.onRefreshComplete();// 停止刷新
				adapter.notifyDataSetChanged();
				// The no-data layout shows only when the merged list is empty.
				if (messageInfoList.size() == 0) {// 显示无数据
					noDataLy.setVisibility(View.VISIBLE);
				} else {
					noDataLy.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 开启加载进度条 回调方法
	 */
	@Override
	public void startProgressDialog(int pageIndex) {
		// The dialog is created on first use and reused after that, and the isShowing check avoids
		// showing it twice; the pageIndex parameter is not used.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	/**
	 * 关闭加载进度条 回调方法
	 */
	@Override
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
		// Called after super.finish so this exit animation replaces the default one.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page timing for TAG starts here and ends in onPause.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * 监听手机屏幕 按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finish so its exit animation applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return false;
	}


}
