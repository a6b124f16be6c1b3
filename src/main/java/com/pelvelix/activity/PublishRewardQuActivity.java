/*
 * Publishes a reward topic built from questions cached on the device. On creation, the topic id
 * from the intent is used to read the cached topic from SQLite and prefill the title, course,
 * reward count, reward amount and show-answer toggle. The course is chosen in a separate picker
 * activity, whose result sets courseId and the course label. Publishing first validates the count
 * and amount, then runs doAsync in three stages: show a progress dialog, collect the topic's
 * question ids and send a SaveTopicRequest, then handle the response. On success it clears the
 * saved draft ids, the local question cache and the temp media folders, and finishes with
 * RESULT_OK.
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

/**
 * 悬赏题 发布
 */
public class PublishRewardQuActivity extends AbstractFragmentActivity implements View.OnClickListener {
	
	/**
	 * Request code for the course picker; onActivityResult matches it to take back the returned
	 * course name and id.
	 */
	private final int COURSE_REQUEST = 90;
	
	private final String TAG = PublishRewardQuActivity.class.getSimpleName();
	
	private EditText subjectView = null;
	
	private EditText numView = null;
	
	private EditText moneyView = null;
	
	private ToggleButton toggleButton = null;
	
	private Button publishBtn;
	
	private LinearLayout courseLy;
	
	private TextView courseView;
	
	/**
	 * Stays 0 until a course is loaded or picked, and publishTopic leaves the course off the
	 * request while it is 0.
	 */
	private long courseId;
	
	/**
	 * Sent to the course picker as category_id and to the request as the topic type; nothing here
	 * changes it.
	 */
	private int categoryId = 2;
	
	/**
	 * Cached topic whose questions are published; it is 0 when the intent has no topic_id extra.
	 */
	private long topicId;
	/**
	 * Its checked state becomes the request's sendPush flag.
	 */
	private ToggleButton receiverToggleBtn;
	
    private ProgressDialogCustom myProgressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_reward_q_basic);
		// topicId has to be set before initVals runs, because initVals queries the topic by it.
		if(getIntent() != null) {
			topicId = getIntent().getLongExtra("topic_id", 0);
		}
		findViewById();
		initVals();
	}
	
	public void findViewById() {
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText("悬赏题");
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setOnClickListener(this);
		
		subjectView = (EditText) findViewById(R.id.subject);
		numView = (EditText) findViewById(R.id.num);
		moneyView = (EditText) findViewById(R.id.money);
		
		toggleButton = (ToggleButton) findViewById(R.id.toggleBtn);
		// Starts unchecked; initVals may check it afterwards when the cached topic has a positive
		// showAnswer value.
		toggleButton.setChecked(false);
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Clearing focus fires each field's focus listener, which moves its text back to
				// right alignment.
				subjectView.clearFocus();
				numView.clearFocus();
				moneyView.clearFocus();
			}
		});
		
		receiverToggleBtn = (ToggleButton) findViewById(R.id.receiverToggleBtn);
		receiverToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				subjectView.clearFocus();
				numView.clearFocus();
				moneyView.clearFocus();
			}
		});
		publishBtn = (Button) findViewById(R.id.generalBtn);
		publishBtn.setOnClickListener(this);
		
		courseLy = (LinearLayout) findViewById(R.id.courseLy);
		courseLy.setOnClickListener(this);
		courseView = (TextView) findViewById(R.id.course);
		
		// Each field is left-aligned while it has focus and right-aligned otherwise, so clearing
		// focus elsewhere restores the right alignment.
		subjectView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					subjectView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				} else {
					subjectView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				}
			}
		});
		
		numView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					numView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				} else {
					numView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				}
			}
		});
		
		moneyView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					moneyView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				} else {
					moneyView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				}
			}
		});
		
	}
	
	private void initVals() {
		// Opens the shared database through the manager, reads the topic and closes the database
		// before any view is touched.
		MySQLiteOpenHelper mySQLiteOpenHelper = MySQLiteOpenHelper.getInstance(getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager dataBaseManager = DataBaseManager.getInstance(mySQLiteOpenHelper);
		SQLiteDatabase db = dataBaseManager.openDatabase();
		MyTopicInfo myTopicInfo = QuestionUtils.queryTopic(db, topicId);
		dataBaseManager.closeDatabase();
		
		// Only non-empty or positive cached values overwrite the form, so a topic with nothing
		// saved leaves the fields empty.
		if(!TextUtils.isEmpty(myTopicInfo.getTitle())) {
			subjectView.setText(myTopicInfo.getTitle());
		}
		if(myTopicInfo.getCourseId() > 0) {
			courseId = myTopicInfo.getCourseId();
			courseView.setText(myTopicInfo.getCourseName());
		}
		if(myTopicInfo.getMaxRewardNumber() > 0) {
			numView.setText(String.valueOf(myTopicInfo.getMaxRewardNumber()));
		}
		if(myTopicInfo.getReward() > 0) {
			moneyView.setText(String.valueOf(myTopicInfo.getReward()));
		}
		if(myTopicInfo.getShowAnswer() > 0) {
			toggleButton.setChecked(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clears focus before handling any click, so every field is right-aligned again.
		subjectView.clearFocus();
		numView.clearFocus();
		moneyView.clearFocus();
		switch (v.getId()) {
		case R.id.btn_back: {
			finish();
			break;
		}
		case R.id.generalBtn: {
			// The checks run in order: count empty, count not positive, amount empty, amount not
			// positive. Only the first failure shows a toast. For example, count "3" with amount
			// "0" shows reward_money_hint2, and publishTopic runs only when both values are
			// positive integers.
			if(TextUtils.isEmpty(numView.getText().toString().trim())) {
				Toast.makeText(this, getString(R.string.reward_num_hint), Toast.LENGTH_SHORT).show();
			} else if(Integer.parseInt(numView.getText().toString().trim()) <= 0) {
				Toast.makeText(this, getString(R.string.reward_num_hint2), Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(moneyView.getText().toString().trim())) {
				Toast.makeText(this, getString(R.string.reward_money_hint), Toast.LENGTH_SHORT).show();
			} else if(Integer.parseInt(moneyView.getText().toString().trim()) <= 0) {
				Toast.makeText(this, getString(R.string.reward_money_hint2), Toast.LENGTH_SHORT).show();
			} else {
				publishTopic();
			}
			break;
		}
		case R.id.courseLy: {
			Intent courseChoiseIntent = new Intent(this, CourseChoiseActivity.class);
			// The picker receives the fixed category id and replies to COURSE_REQUEST.
			courseChoiseIntent.putExtra("category_id", categoryId);
			startActivityForResult(courseChoiseIntent, COURSE_REQUEST);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
		default:
			break;
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so backing out of the picker keeps the previously chosen
		// course.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case COURSE_REQUEST: {
				courseView.setText(data.getStringExtra("course_name"));
				courseId = data.getLongExtra("course_id", 0L);
				break;
			}
			default:
				break;
			}
		}
    }
    
    @Override
	public void finish() {
		// Every exit goes through here and plays the reverse slide transition.
		super.finish();
		this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
    
    @Override
	public void startProgressDialog(int taskSegment) {
		// The dialog is created once and reused, and show is skipped while it is already visible,
		// so repeated calls never stack dialogs.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	@Override
	public void stopProgressDialog(int taskSegment) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through finish so that it uses the same transition; false is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
	/**
	 * doAsync calls onCallEarliest first to show the dialog, then call builds and sends the
	 * request, and then onCallback receives the result.
	 */
	private void publishTopic() {
		doAsync(null, context, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse<Long>, String>() {
				public ServiceResponse<Long> call(String... params) throws Exception {
					MySQLiteOpenHelper mySQLiteOpenHelper = MySQLiteOpenHelper.getInstance(getApplicationContext(), AppConfig.DB_VERSION);
					DataBaseManager dataBaseManager = DataBaseManager.getInstance(mySQLiteOpenHelper);
					SQLiteDatabase db = dataBaseManager.openDatabase();
					// Only entries with a positive question id are kept in the list that is sent.
					List<MyQuestionInfo> questionInfoList = QuestionUtils.queryQuestionInfo(db, topicId, 0L);
					dataBaseManager.closeDatabase();
					List<Long> questionList = new ArrayList<Long>();
					if (questionInfoList != null && questionInfoList.size() > 0) {
						for(MyQuestionInfo myQuestionInfo : questionInfoList) {
							if(myQuestionInfo.getQuestionId() > 0) {
								questionList.add(myQuestionInfo.getQuestionId());
							}
						}
					}
					// With no usable question ids, null is returned without contacting the server,
					// and the callback then shows the generic publish error.
					if(questionList.size() == 0) {
						logcat.d("未找到题目");
						return null;
					}
					// Copies the ids into the Long array that setQuestions takes.
					Long[] questions = new Long[questionList.size()];
					for (int i = 0; i < questions.length; i++) {
						questions[i] = questionList.get(i);
					}
					SaveTopicRequest saveTopicRequest = new SaveTopicRequest();
					if(courseId > 0) {
						saveTopicRequest.setCourseId(courseId);
					}
					if(!TextUtils.isEmpty((subjectView.getText().toString()))) {
						saveTopicRequest.setTitle(subjectView.getText().toString());
					}
					saveTopicRequest.setMaxRewardNumber(Integer.parseInt(numView.getText().toString()));
					saveTopicRequest.setReward(Integer.parseInt(moneyView.getText().toString()));
					// The toggles are read here, at send time, so any changes made after
					// validation are included.
					saveTopicRequest.setShowAnswer(toggleButton.isChecked());
					saveTopicRequest.setType(categoryId);
					saveTopicRequest.setQuestions(questions);
					saveTopicRequest.setSendPush(receiverToggleBtn.isChecked());
					logcat.d("==publish==", saveTopicRequest.toString());
					return DefaultApiService.getDefaultApiService().saveTopic(saveTopicRequest);

				}
		}, new Callback<ServiceResponse<Long>>() {
			@Override
			public void onCallback(ServiceResponse<Long> result) {
				stopProgressDialog(0);
				// Success needs a non-null result, a code of 0 and non-null data; otherwise one of
				// the error toasts below is shown.
				if (result != null && result.getCode() != null && result.getCode().intValue() == 0 && result.getData() != null) {
					Toast.makeText(context, getString(R.string.success_publish), Toast.LENGTH_SHORT).show();
					LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(PublishRewardQuActivity.this);
					Intent intent = new Intent();
					intent.setAction("push_question_ok_receiver");
					// Sends a local broadcast with the push_question_ok_receiver action so that
					// registered receivers in the app can react to the publish.
					localBroadcastManager.sendBroadcast(intent);
					SharedPreferences.Editor editor = prefs.edit();
					// Drops the stored draft topic and question ids, so the next topic starts
					// fresh.
					editor.remove("my_topic_id");
					editor.remove("my_question_id");
					editor.commit();
					MySQLiteOpenHelper mySQLiteOpenHelper = MySQLiteOpenHelper.getInstance(getApplicationContext(), AppConfig.DB_VERSION);
					DataBaseManager dataBaseManager = DataBaseManager.getInstance(mySQLiteOpenHelper);
					SQLiteDatabase db = dataBaseManager.openDatabase();
					QuestionUtils.deleteAllCache(db);
					dataBaseManager.closeDatabase();
					// RESULT_OK is set before finish so the caller receives it; the temp photo and
					// voice folders are emptied afterwards.
					setResult(RESULT_OK);
					finish();
					DeviceUtil.deletedDirAllFile(new File(AppConfig.QUESTION_PHOTOT_TEMP_DIR));
					DeviceUtil.deletedDirAllFile(new File(AppConfig.QUESTION_VOICE_TEMP_DIR));
				} else if(result != null && result.getCode() != null && result.getCode().intValue() == 140002) {
					Toast.makeText(context, getString(R.string.err_publish_reward), Toast.LENGTH_SHORT).show();
				} else if (result != null && result.getCode() != null && (result.getCode().intValue() == 99 || result.getCode().intValue() == 210002)) {
		            Toast.makeText(context, getResources().getString(R.string.err_word_sensitive), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, getString(R.string.err_publish), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
}
