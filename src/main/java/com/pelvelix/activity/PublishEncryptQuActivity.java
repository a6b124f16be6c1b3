/*
 * Publishes a locally drafted topic as a password-protected topic of type 1. On create it reads
 * the topic_id extra, loads that draft from the local SQLite store to prefill the title and
 * course, and wires the back, course and publish controls. The course row opens
 * CourseChoiseActivity, and the chosen course comes back through onActivityResult into courseId
 * and the course label. Publishing needs a non-empty password and then runs doAsync with three
 * steps: show the progress dialog, collect uploaded question ids and send a SaveTopicRequest, then
 * act on the response code. Success clears the draft data and closes the screen with RESULT_OK.
 */
package com.pelvelix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.model.MyQuestionInfo;
import com.pelvelix.model.MyTopicInfo;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.pelvelix.sqlite.QuestionUtils;
import com.pelvelix.util.AppConfig;
import com.pelvelix.util.DeviceUtil;
import com.pelvelix.view.ProgressDialogCustom;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.SaveTopicRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishEncryptQuActivity extends AbstractFragmentActivity implements View.OnClickListener {
	
	/**
	 * Request code for the course chooser; onActivityResult only applies a result that returns
	 * with this code.
	 */
	private final int COURSE_REQUEST = 90;

	private final String TAG = PublishEncryptQuActivity.class.getSimpleName();

	private LinearLayout courseLy;

	private TextView courseView;

	private EditText subjectView = null;

	private EditText passwordtView = null;

	private Button publishBtn;

	private ToggleButton receiverToggleBtn;

	/**
	 * Selected course id; 0 means none, and publishTopic only puts it on the request when it is
	 * above 0.
	 */
	private long courseId;

	/**
	 * Draft topic whose title, course and questions are loaded; it stays 0 when the intent carries
	 * no topic_id extra.
	 */
	private long topicId;

	/**
	 * Created on the first startProgressDialog call and reused after that.
	 */
	private ProgressDialogCustom myProgressDialog = null;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.fragment_encrypt_q_basic);

		if (getIntent() != null) {
			this.topicId = getIntent().getLongExtra("topic_id", 0L);
		}
		findViewById();
	}

	/**
	 * Binds views and listeners, then calls initVals last, because initVals writes into
	 * subjectView and courseView and needs them bound.
	 */
	public void findViewById() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("加密题");

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		subjectView = (EditText) findViewById(R.id.subject);
		passwordtView = (EditText) findViewById(R.id.password);
		publishBtn = (Button) findViewById(R.id.generalBtn);
		publishBtn.setOnClickListener(this);
		courseLy = (LinearLayout) findViewById(R.id.courseLy);
		courseLy.setOnClickListener(this);
		courseView = (TextView) findViewById(R.id.course);

		/* 题目获得焦点，输入完成，内容居右显示 */
		subjectView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFoces) {
				if (hasFoces) {
					subjectView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				} else {
					subjectView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
				}
			}
		});
		
		passwordtView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFoces) {
				if(hasFoces) {
					passwordtView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				} else {
					passwordtView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
				}
			}
		});
		
		receiverToggleBtn = (ToggleButton) findViewById(R.id.toggleBtn);
		receiverToggleBtn
				.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean checked) {
						// Clearing focus makes both focus listeners realign their text to the
						// right whenever the push toggle changes.
						subjectView.clearFocus();
						passwordtView.clearFocus();
					}
				});
		initVals();
	}

	/**
	 * Opens the shared database only for the query and closes it right after. The title is copied
	 * only when non-empty and the course only when its id is above 0, so empty draft values leave
	 * the layout defaults in place.
	 */
	private void initVals() {
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager dbMgr = DataBaseManager.getInstance(helper);
		SQLiteDatabase sqlQid = dbMgr.openDatabase();
		// 题目内容
		MyTopicInfo myTopicInfo = QuestionUtils.queryTopic(sqlQid, topicId);
		dbMgr.closeDatabase();

		if (!TextUtils.isEmpty(myTopicInfo.getTitle()))
			this.subjectView.setText(myTopicInfo.getTitle());

		if (myTopicInfo.getCourseId() > 0) {
			this.courseId = myTopicInfo.getCourseId();
			this.courseView.setText(myTopicInfo.getCourseName());
		}
	}

	@Override
	public void onClick(View v) {

		// Dropping focus first puts both fields back into their right-aligned display before any
		// action runs.
		subjectView.clearFocus();
		passwordtView.clearFocus();
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.courseLy:
			Intent intent = new Intent(PublishEncryptQuActivity.this,
					CourseChoiseActivity.class);
			// Sends category 1 to the chooser, the same value this screen later sends as the
			// request type.
			intent.putExtra("category_id", 1);
			startActivityForResult(intent, COURSE_REQUEST);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.generalBtn:
			// Whitespace-only input trims to empty, so it shows the encrypt_hint toast and no
			// request is sent.
			String password = passwordtView.getText().toString().trim();
			if(TextUtils.isEmpty(password)) {
				Toast.makeText(PublishEncryptQuActivity.this, getString(R.string.encrypt_hint), Toast.LENGTH_SHORT).show();
				break;
			}
			
			publishTopic();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return changes the course; a missing course_id extra gives 0, which
		// publishTopic then leaves off the request.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case COURSE_REQUEST:
				/* 处理courseId */
				String courseInfo = data.getStringExtra("course_name");
				this.courseView.setText(courseInfo);
				this.courseId = data.getLongExtra("course_id", 0L);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();

		// Every close, including the back key and a successful publish, goes through here and
		// plays the back_left_in and back_right_out transition.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public void startProgressDialog(int what) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(PublishEncryptQuActivity.this);
			myProgressDialog.setMessage("");
		}
		// This guard means a repeated publish tap does not call show on a dialog that is already
		// on screen.
		if (myProgressDialog.isShowing() == false)
			myProgressDialog.show();
	}

	@Override
	public void stopProgressDialog(int what) {
		if (myProgressDialog != null)
			myProgressDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through finish so the closing transition plays; false is returned
		// for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
	/**
	 * The three steps are passed to doAsync in order: the first shows the dialog, the second
	 * builds the request from the current view values, and only the third dismisses the dialog.
	 */
	private void publishTopic() {
		doAsync(null,context,new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		},new Callable<ServiceResponse<Long>, String>() {

			@Override
			public ServiceResponse<Long> call(String... arg0) throws Exception {
				MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getApplicationContext(), AppConfig.DB_VERSION);
				DataBaseManager dbMgr = DataBaseManager.getInstance(helper);
				SQLiteDatabase sqlQid = dbMgr.openDatabase();
				List<MyQuestionInfo> myQuestionInfos = QuestionUtils.queryQuestionInfo(
						sqlQid, topicId, 0L);
				dbMgr.closeDatabase();
				List<Long> questionIds = new ArrayList<Long>();
				// 已上传的题目ID
				if (myQuestionInfos != null && myQuestionInfos.size() > 0) {
					for (MyQuestionInfo myQuestion : myQuestionInfos) {
						if (myQuestion.getQuestionId() > 0) {
							questionIds.add(myQuestion.getQuestionId());
						}
					}
				}

				// With no uploaded question nothing is sent, and the null result reaches the
				// callback's final err_publish branch.
				if (questionIds.size() == 0) {
					logcat.d("未找到题目");
					return null;
				}
				
				// Copies the ids into the Long array that setQuestions takes, keeping the query
				// order.
				Long []questions = new Long[questionIds.size()];
				for (int i = 0; i < questions.length; i++) {
					questions[i] = questionIds.get(i);
				}
				
				SaveTopicRequest savedTopicRequest = new SaveTopicRequest();
				if (PublishEncryptQuActivity.this.courseId > 0) {
					savedTopicRequest.setCourseId(PublishEncryptQuActivity.this.courseId);
				}
				if (!TextUtils.isEmpty(subjectView.getText().toString()))
					savedTopicRequest.setTitle(subjectView.getText().toString());
				savedTopicRequest.setPassword(passwordtView.getText().toString());
				// 加密题
				savedTopicRequest.setType(1);
				savedTopicRequest.setQuestions(questions);
				// 是否推送
				savedTopicRequest.setSendPush(receiverToggleBtn.isChecked());

				logcat.d("==publish==",savedTopicRequest.toString());

				DefaultApiService apiService = DefaultApiService.getDefaultApiService();

				ServiceResponse<Long> serviceResponse = apiService.saveTopic(savedTopicRequest);

				return serviceResponse;
			}
		
		},new Callback<ServiceResponse<Long>>() {
			
			@Override
			public void onCallback(ServiceResponse<Long> result) {
				stopProgressDialog(0);
				
				// Success needs code 0 and non-null data. A null result, or code 0 with null data,
				// falls through to err_publish.
				if (result != null && result.getCode() != null 
						&& result.getCode() == 0
						&& result.getData() != null) {
					Toast.makeText(context, getString(R.string.success_publish),Toast.LENGTH_SHORT).show();
					// The push_question_ok_receiver broadcast stays inside the app and tells any
					// registered receiver that publishing finished.
					LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(PublishEncryptQuActivity.this);
					Intent intent = new Intent();
					intent.setAction("push_question_ok_receiver");
					broadcastManager.sendBroadcast(intent);
					
					// Removes the stored draft pointers together with the cached rows deleted
					// below, so no stale topic or question id is left behind.
					SharedPreferences.Editor editor = prefs.edit();
					editor.remove("my_topic_id");
					editor.remove("my_question_id");
					editor.commit();
					
					// 删除草稿, 完成发布操作
					MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getApplicationContext(), AppConfig.DB_VERSION);
					DataBaseManager dbMgr = DataBaseManager.getInstance(helper);
					SQLiteDatabase sqlQid = dbMgr.openDatabase();

					QuestionUtils.deleteAllCache(sqlQid);
					dbMgr.closeDatabase();

					// finish does not end this method, so the temporary photo and voice
					// directories are still emptied after it.
					setResult(RESULT_OK);
					finish();
					DeviceUtil.deletedDirAllFile(new File(AppConfig.QUESTION_PHOTOT_TEMP_DIR));// 清除图片临时文件夹
					DeviceUtil.deletedDirAllFile(new File(AppConfig.QUESTION_VOICE_TEMP_DIR));// 清除录音临时文件夹
				} else if(result != null && result.getCode() != null 
						&& result.getCode() == 29) {
					// Code 29 gets its own err_password_used message, and the screen stays open so
					// the password can be changed.
					Toast.makeText(context, getString(R.string.err_password_used), Toast.LENGTH_SHORT).show();
				} else if(result != null && result.getCode() != null 
						&& (result.getCode() == 99
							|| result.getCode() == 210002)){
					// Codes 99 and 210002 both show err_word_sensitive, and the screen stays open
					// for editing.
					Toast.makeText(PublishEncryptQuActivity.this, getResources().getString(R.string.err_word_sensitive), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(context, getString(R.string.err_publish), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
