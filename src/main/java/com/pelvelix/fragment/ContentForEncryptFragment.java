/*
 * Edits one question of a locally drafted encrypted topic and uploads it. The topic and question
 * ids are kept in default SharedPreferences and created from the current time when they are
 * absent. Every edit to the text or image body is written at once to SQLite through QuestionUtils,
 * and bodyInfoList mirrors those rows in memory. onCreateView binds the views and then calls init,
 * which loads the ids, makes sure the topic and question rows exist and refills the form. The end,
 * append and library buttons save type and score, add default options where needed, build a
 * SaveQuestionInfo from the database rows and hand it to saveQuestion. On success the server id is
 * stored on the local row, and the fragment either opens the publish screen or clears
 * my_question_id and calls init to start a fresh question.
 */
package com.pelvelix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.activity.PublishEncryptQuActivity;
import com.pelvelix.activity.QuOptionSetActivity;
import com.pelvelix.activity.QuSetPhotoActivity;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.model.MyContentInfo;
import com.pelvelix.model.MyQuBodyInfo;
import com.pelvelix.model.MyQuExplainInfo;
import com.pelvelix.model.MyQuOptionContentInfo;
import com.pelvelix.model.MyQuOptionInfo;
import com.pelvelix.model.MyQuestionInfo;
import com.pelvelix.model.MyTopicInfo;
import com.pelvelix.model.QuestionType;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.pelvelix.sqlite.QuestionUtils;
import com.pelvelix.util.AppConfig;
import com.pelvelix.util.DeviceUtil;
import com.pelvelix.util.StringUtil;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.view.pickerView.OptionsPopupWindow;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.common.UploadImgRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveQuestionRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.QuestionOptionInfo;
import com.mivevan.pelvelix.api.infos.SaveQuestionInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the three listener interfaces itself, so one onClick handles every button and
 * thumbnail, onOptionsSelect receives the type picker result, and onFocusChange aligns the score
 * field.
 */
public class ContentForEncryptFragment extends BaseFragment implements View.OnClickListener, OptionsPopupWindow.OnOptionsSelectListener, View.OnFocusChangeListener {

	public static String FRAGMENT_TAG = ContentForEncryptFragment.class.getSimpleName();// 标识

	private final String TAG = ContentForEncryptFragment.class.getSimpleName();
	private View rootView = null;
	
	/**
	 * Request code for QuSetPhotoActivity; onActivityResult applies the returned image changes to
	 * the body rows when it sees this code.
	 */
	private final int EDIT_BODY_PHOTO = 60;//编辑题目
	/**
	 * Request code for PublishEncryptQuActivity; when it returns RESULT_OK, onActivityResult calls
	 * init to reload the ids and the form.
	 */
	private final int PUBLISH_QUESTION = 61;//发布完后刷新题目
	
	private TextView typeView;//题目类型
	private EditText contentView;//题目内容
	private EditText scoreView;//题目分数
	private LinearLayout typeLy;//题目类型布局
	private LinearLayout optionSetupLy;//选择题选项设置
	private LinearLayout bodyImgLy;//题目图片布局
	private Button cameraBtn;//拍照
	private Button atlasBtn;//图库
	private Button endBtn;//结束出题
	private Button appendBtn;//继续下一题
	private Button libBtn;//保存库
	
	private List<QuestionType> typeList;
	/**
	 * Starts at 0 and is then used as an index into typeList for the first label. onOptionsSelect
	 * replaces it with the chosen type's getTypeId value. Values 0 to 3 mark types that carry
	 * options.
	 */
	private int qTypeId = 0;//选择题类型
	/**
	 * Sent as the category of every saved question; nothing in this class changes it.
	 */
	private int categoryId = 1;//默认题库 	
	/**
	 * Mirrors the my_topic_id preference. It is a local key only and is passed to the option and
	 * publish screens.
	 */
	private long myTopicId = 0;//当前出题topicId
	/**
	 * Mirrors the my_question_id preference and keys the body, option and explanation rows.
	 * Removing the preference makes the next init start a new question.
	 */
	private long myQuestionId;//当前出题questionId
	
	/**
	 * Measured in onCreateView and used by bodyForPhoto to size the thumbnails.
	 */
	private int screenWidth = 0;//屏幕宽度
	private ProgressDialogCustom myProgressDialog = null;//提交出题时loading
	
	private OptionsPopupWindow pwOptions;
	/**
	 * In-memory copy of the current question's body rows, where one TEXT row is used alongside any
	 * number of IMAGE rows. bodyDB keeps the database in step whenever this list is changed.
	 */
	private List<MyQuBodyInfo> bodyInfoList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The root view is inflated once and reused each time the view is recreated. Because of
		// this, every field below is null-checked, so listeners are attached only once;
		// onDestroyView detaches the root so it can be returned again.
		if(rootView == null){
	        rootView = inflater.inflate(R.layout.fragment_encrypt_q_content, null);
	    }
		
		typeList = AppConfig.getQuestionType(getActivity());
		
		if (typeView == null) {
			typeView = (TextView)rootView.findViewById(R.id.category);
		}
		
		// Guards the index, since qTypeId is used here as a position in typeList.
		if (typeList != null && typeList.size() > qTypeId) {
			typeView.setText(typeList.get(qTypeId).getTypeName());
		}
		
		if (bodyInfoList == null) {
			bodyInfoList = new ArrayList<MyQuBodyInfo>();
		}
		
		if (typeLy == null) {
			typeLy = (LinearLayout)rootView.findViewById(R.id.categoryLy);
			typeLy.setOnClickListener(this);
		}
		
		if (optionSetupLy == null) {
			optionSetupLy = (LinearLayout)rootView.findViewById(R.id.optionLy);
			optionSetupLy.setOnClickListener(this);
		}
		
		if (bodyImgLy == null) {
			bodyImgLy = (LinearLayout)rootView.findViewById(R.id.bodyImgLy);
		}
		
		if (contentView == null) {
			contentView = (EditText)rootView.findViewById(R.id.content);
			contentView.addTextChangedListener(textWatcher);
		}
		
		if (scoreView == null) {
			scoreView = (EditText)rootView.findViewById(R.id.score);
			scoreView.setOnFocusChangeListener(this);
		}
		
		if (cameraBtn == null) {
			cameraBtn = (Button)rootView.findViewById(R.id.cameraBtn);
			cameraBtn.setOnClickListener(this);
		}
		
		if (atlasBtn == null) {
			atlasBtn = (Button)rootView.findViewById(R.id.altasBtn);
			atlasBtn.setOnClickListener(this);
		}
		
		if (endBtn == null) {
			endBtn = (Button)rootView.findViewById(R.id.endBtn);
			endBtn.setOnClickListener(this);
		}
		
		if (appendBtn == null) {
			appendBtn = (Button)rootView.findViewById(R.id.appendBtn);
			appendBtn.setOnClickListener(this);
		}
		
		if (libBtn == null) {
			libBtn = (Button)rootView.findViewById(R.id.libBtn);
			libBtn.setOnClickListener(this);
		}
		
		// The picker is built once, with names in typeList order. The selected position comes back
		// to onOptionsSelect as options1.
		if (pwOptions == null) {
			pwOptions = new OptionsPopupWindow(getActivity());
			pwOptions.setOnoptionsSelectListener(this);
			ArrayList<String> options1Items = new ArrayList<String>();
			if (typeList != null) {
				for (int ss = 0 ; ss < typeList.size(); ss++) {
					options1Items.add(typeList.get(ss).getTypeName());
				}
			}
			pwOptions.setPicker(options1Items);
			pwOptions.setSelectOptions(qTypeId);
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		// Must run after the views are bound, because init writes to contentView and bodyImgLy.
		init();
		
		return rootView;
	}
	
	/**
	 * Does nothing while the fragment is detached. Each database use is bracketed by openDatabase
	 * and closeDatabase on the shared DataBaseManager.
	 */
	public void init() {
		
		if(getActivity() != null) {
			logcat.d("切换tab初始化加密题目设置");
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			myTopicId = prefs.getLong("my_topic_id", 0);
			myQuestionId = prefs.getLong("my_question_id", 0);
			
			// On first use a topic id is made from the clock and committed, so later calls reuse
			// it.
			if (myTopicId == 0) {
				myTopicId = System.currentTimeMillis();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("my_topic_id", myTopicId);
				editor.commit();
			}
			
			// A zero question id occurs on first use and after saveQuestion removes the preference
			// for act 2 or 3. A new id is then created and reset clears the form for the new
			// question.
			if (myQuestionId == 0) {
				myQuestionId = System.currentTimeMillis();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("my_question_id", myQuestionId);
				editor.commit();
				
				reset();
			} 
			
			///////////////////////存储数据库
			MyTopicInfo topicInfo = null;
			MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
	        DataBaseManager dbmgr = DataBaseManager.getInstance(helper);
	        SQLiteDatabase db = dbmgr.openDatabase();
	        
	        // Makes sure a topic row exists before any question row refers to it.
	        topicInfo = QuestionUtils.queryTopic(db, myTopicId);
	        if (topicInfo == null) {
	        	topicInfo = new MyTopicInfo();
	        	topicInfo.setTid(myTopicId);
	        	QuestionUtils.insertTopic(db, topicInfo);
	        }
	        // A missing question row is inserted with the current type only. The score is written
	        // later by updateQuestionInfo.
	        List<MyQuestionInfo> qInfoList = QuestionUtils.queryQuestionInfo(db,myTopicId,myQuestionId);
	        if (qInfoList == null || qInfoList.size() == 0) {//当前question不存在,添加
	        	MyQuestionInfo qInfo = new MyQuestionInfo();
	        	qInfo.setTid(myTopicId);
	        	qInfo.setQid(myQuestionId);
	    		qInfo.setTypeId(qTypeId);
	    		QuestionUtils.insertQuestionInfo(db, qInfo);
	        }
	        
	        dbmgr.closeDatabase();
	        
	        // Replaces the in-memory list with the rows stored for the current question; a null
	        // result becomes an empty list.
	        bodyInfoList = exitsBodyInfos(myQuestionId);
	        if (bodyInfoList == null) {
	        	bodyInfoList = new ArrayList<MyQuBodyInfo>();
	        }
	        
	        bodyImgLy.removeAllViews();
	        for (int j = 0 ; j < bodyInfoList.size(); j++) {
	        	// The TEXT row refills the content field. setText fires textWatcher, which finds
	        	// this same row and updates it with the same text. Rows whose file is not found
	        	// make bodyForPhoto return null and are skipped.
	        	if (bodyInfoList.get(j).getContentType().equals("TEXT")) {
	        		contentView.setText(bodyInfoList.get(j).getContent());
	        	} else {
	        		View view = bodyForPhoto(bodyInfoList.get(j));
		            if (view != null) {
		            	bodyImgLy.addView(view);
		            }
	        	}
	        }
		}
	}
	
	/**
	 * Only clears the form and the in-memory list; no database rows are touched here.
	 */
	private void reset() {
		// The list is replaced before contentView is cleared. The empty-text branch of textWatcher
		// then finds no TEXT entry, so it deletes no row belonging to the previous question.
		bodyInfoList = new ArrayList<MyQuBodyInfo>();

		if (pwOptions != null) {
			pwOptions.setSelectOptions(0);
		}
		
		if (scoreView != null) {
			scoreView.setText("");
		}
		
		if (contentView != null) {
			contentView.setText("");
		}
		
		if (bodyImgLy != null) {
			bodyImgLy.removeAllViews();
		}
		
	}

	/**
	 * Keeps a single TEXT body row in step with the content field after every change.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = contentView.getText().toString();
			
			if (TextUtils.isEmpty(str)) {
				// Emptying the field deletes the TEXT row from the database and from the list. The
				// break right after remove stops the for-each iterator from advancing over a
				// modified list.
				for (MyQuBodyInfo bodyObj : bodyInfoList) {
					if (bodyObj.getContentType().equals("TEXT")) {
						bodyDB(bodyObj, 0);
						bodyInfoList.remove(bodyObj);
						break;
					}
				}
				return;
			}
			
			MyQuBodyInfo contentInfo = null;
			for (MyQuBodyInfo informationList : bodyInfoList) {
				if (informationList.getContentType().equals("TEXT")) {
					contentInfo = informationList;
					break;
				}
			}
			
			// The first non-empty text inserts a new row (act 1); later edits update it (act 2).
			// For example, typing "ab" inserts "a" and then updates the row to "ab".
			if (contentInfo == null) {
				contentInfo = new MyQuBodyInfo();
				contentInfo.setQid(myQuestionId);
				contentInfo.setContent(str);
				contentInfo.setContentType("TEXT");
				bodyDB(contentInfo, 1);
				
				bodyInfoList.add(contentInfo);
			} else {
				contentInfo.setContent(str);
				bodyDB(contentInfo, 2);
			}
		}
	};

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// 0x13 is Gravity.LEFT | CENTER_VERTICAL while the field is being edited, and 0x15 is
		// RIGHT | CENTER_VERTICAL when it is not.
		if (hasFocus) {
			scoreView.setGravity(0x13);
		} else {
			scoreView.setGravity(0x15);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Clearing focus first returns the score field to right alignment before a popup or
		// another screen opens.
		scoreView.clearFocus();
		contentView.clearFocus();
		switch (v.getId()) {
		// R.id.photo comes from thumbnail clicks, since bodyForPhoto registers this fragment on
		// each image. Those clicks open the same editor without a "from" extra.
		case R.id.photo:
		case R.id.altasBtn:
		case R.id.cameraBtn:
			if (bodyInfoList == null) {
				bodyInfoList = new ArrayList<MyQuBodyInfo>();
			}
			// Only IMAGE rows are sent to QuSetPhotoActivity, copied into Parcelable MyContentInfo
			// with their myid. onActivityResult uses that myid to match the returned items back to
			// the rows.
			List<MyQuBodyInfo> listPho = new ArrayList<MyQuBodyInfo>();
			for (int i = 0 ; i < bodyInfoList.size(); i++) {
				if ("IMAGE".equals(bodyInfoList.get(i).getContentType())) {
					listPho.add(bodyInfoList.get(i));
				}
			}
			
			MyContentInfo[] infos = new MyContentInfo[listPho.size()];
			for (int i = 0 ; i < listPho.size(); i++) {
				MyContentInfo info = new MyContentInfo();
				info.setMyid(listPho.get(i).getMyid());
				info.setContent(listPho.get(i).getContent());
				info.setContentType(listPho.get(i).getContentType());
				infos[i] = info;
			}
			
			Intent intentOpi = new Intent(getActivity(), QuSetPhotoActivity.class);
			intentOpi.putExtra("option_content_photo", infos);
            // from is 1 for the camera button and 0 for the gallery button.
            if (v.getId() == R.id.cameraBtn) {
            	intentOpi.putExtra("from", 1);
            } else if (v.getId() == R.id.altasBtn) {
            	intentOpi.putExtra("from", 0);
            }
            
            startActivityForResult(intentOpi, EDIT_BODY_PHOTO);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.optionLy:
			// Started without a result. The option editor writes option rows keyed by these ids,
			// and hasOptions and buildJson later read them from the database.
			Intent intentOpt = new Intent(getActivity(),QuOptionSetActivity.class);
			intentOpt.putExtra("type", qTypeId);
			intentOpt.putExtra("topic_id", myTopicId);
			intentOpt.putExtra("question_id", myQuestionId);
			startActivity(intentOpt);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.categoryLy:
			pwOptions.showAtLocation(typeLy, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.endBtn:
			// Stores type and score before anything reads the question row.
			updateQuestionInfo();
			
			//判断有没有出题
			MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
	        DataBaseManager dbmgr = DataBaseManager.getInstance(helper);
	        SQLiteDatabase db = dbmgr.openDatabase();
	        // Reads this topic's question rows using question id 0L. Any row that already has a
	        // server questionId (greater than 0) means a question was uploaded before.
	        List<MyQuestionInfo> qInfoList = QuestionUtils.queryQuestionInfo(db, myTopicId, 0L);
	        dbmgr.closeDatabase();
			boolean isAppendQuestion = false;//记录是否出了题
			for (MyQuestionInfo itemInfos : qInfoList) {
				if (itemInfos.getQuestionId() > 0) {
					isAppendQuestion = true;
					break;
				}
			}
			
			// May be null when buildJson fails, for example when no question row is found.
			SaveQuestionInfo obj = buildJson();
			// Once one question has been uploaded, the current one is saved only if it has body,
			// explanation or options. An empty draft goes straight to the publish screen instead
			// of being saved.
			if(isAppendQuestion) {
				// 如果选择类型没设置选项,添加默认选项
				if (obj != null && (obj.getBody() != null || obj.getExplanation() != null || obj.getOptions() != null)) {
					// Types 0 to 3 with no options get blank defaults: 2 for type 2 and 4 for the
					// others. The JSON is rebuilt so that those options are sent.
					if (qTypeId >= 0 && qTypeId <= 3) {
						if (!hasOptions()) {
							setOptionsDefault(qTypeId == 2 ? 2 : 4);//判断默认多少个选择
							obj = buildJson();//重新生成,带选择题
						}
					}
					
					saveQuestion(obj, 1);
				} else {
					Intent intent = new Intent(getActivity(),PublishEncryptQuActivity.class);
					intent.putExtra("topic_id", myTopicId);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			} else {
				// 如果选择类型没设置选项,添加默认选项
				if (qTypeId >= 0 && qTypeId <= 3) {
					if (!hasOptions()) {
						setOptionsDefault(qTypeId == 2 ? 2 : 4);//判断默认多少个选择
						obj = buildJson();//重新生成,带选择题
					}
				}
				
				saveQuestion(obj, 1);
			}
			break;
		case R.id.appendBtn:
		case R.id.libBtn:
			// 如果选择类型没设置选项,添加默认选项
			if (qTypeId >= 0 && qTypeId <= 3) {
				if (!hasOptions()) {
					setOptionsDefault(qTypeId == 2 ? 2 : 4);//判断默认多少个选择
				}
			}
			
			updateQuestionInfo();
			
			SaveQuestionInfo obj2 = buildJson();
			
			// act 2 moves on to a new question and act 3 saves to the library; both clear the form
			// on success.
			if(v.getId() == R.id.appendBtn) {//继续下一题
				saveQuestion(obj2, 2);
			} else if(v.getId() == R.id.libBtn) {//保存库
				saveQuestion(obj2, 3);
			}
			break;
		}
	}
	
	//判断选择项
	private boolean hasOptions() {
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
        DataBaseManager dbmgr = DataBaseManager.getInstance(helper);
        SQLiteDatabase db = dbmgr.openDatabase();
        List<MyQuOptionInfo> optionInfoList = QuestionUtils.queryOptionInfo(db,myQuestionId);
        dbmgr.closeDatabase();
        
        return  optionInfoList == null || optionInfoList.size() == 0 ? false:true;
	}
	
	//设置默认选择项
	private void setOptionsDefault(int count) {
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager dbmgr = DataBaseManager.getInstance(helper);
		SQLiteDatabase db = dbmgr.openDatabase();
		for (int i = 0 ; i < count; i ++) {
			MyQuOptionInfo optionInfo = new MyQuOptionInfo();
			optionInfo.setQid(myQuestionId);
			String label = StringUtil.digitToLetter(i + 1);
			optionInfo.setLabel(label);
			
			QuestionUtils.insertOptionInfo(db, optionInfo);
		}
		dbmgr.closeDatabase();
	}
	
	/**
	 * Returns the result of the insert or update. A missing row is inserted with the type only; an
	 * existing row gets the type and, when the field is not empty, the score.
	 */
	private boolean updateQuestionInfo() {
		MyQuestionInfo qInfo = null;
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
        DataBaseManager dbmgr = DataBaseManager.getInstance(helper);
        SQLiteDatabase db = dbmgr.openDatabase();
        List<MyQuestionInfo> qInfoList = QuestionUtils.queryQuestionInfo(db, myTopicId, myQuestionId);
        boolean res = false;
        if (qInfoList == null || qInfoList.size() == 0) {//当前question不存在,添加
        	qInfo = new MyQuestionInfo();
        	qInfo.setTid(myTopicId);
        	qInfo.setQid(myQuestionId);
    		qInfo.setTypeId(qTypeId);
    		res = QuestionUtils.insertQuestionInfo(db, qInfo);
        } else {
        	qInfo = qInfoList.get(0);
        	qInfo.setTypeId(qTypeId);
        	if (!TextUtils.isEmpty(scoreView.getText().toString())) {
        		// The score text must parse as an int. An empty field leaves the stored score as
        		// it was.
        		qInfo.setScore(Integer.parseInt(scoreView.getText().toString()));
        	}
        	res = QuestionUtils.updateQuestionInfo(db,qInfo);
        }
        
        dbmgr.closeDatabase();
        
        return res;
	}
	
	/**
	 * options1 is the picker position, and the loop is the same as typeList.get(options1) when
	 * that position is in range. typePre records the old type so a change can be detected.
	 */
	@Override
	public void onOptionsSelect(int options1, int option2, int options3) {
		
		int typePre = qTypeId;
		if (typeList != null) {
			for (int m = 0 ; m < typeList.size(); m++) {
				if (m == options1) {
					qTypeId = typeList.get(m).getTypeId();
					typeView.setText(typeList.get(m).getTypeName());

					break;
				}
			}
		}
		
		MySQLiteOpenHelper helpers = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
	    DataBaseManager dbmgr = DataBaseManager.getInstance(helpers);
	    SQLiteDatabase dbs = dbmgr.openDatabase();
	    // For option types the panel is shown, and the old options are deleted only when the type
	    // actually changed. For example, switching from 1 to 2 drops four options, and the next
	    // save adds 2 defaults. For other types the panel is hidden and the options are always
	    // deleted.
	    if (qTypeId >= 0 && qTypeId <= 3) {  //有选择项
	    	optionSetupLy.setVisibility(View.VISIBLE);
	    	
	    	if (typePre != qTypeId) {//清空选择项
	    		QuestionUtils.deleteOptionInfo(dbs, myQuestionId, 0L);
	    	}
	    } else {
	    	optionSetupLy.setVisibility(View.GONE);
	    	QuestionUtils.deleteOptionInfo(dbs, myQuestionId, 0L);
	    }
	    
	    dbmgr.closeDatabase();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(rootView != null)
	    	if(rootView.getParent() != null) {
	    		((ViewGroup)rootView.getParent()).removeView(rootView);
	    	}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK results are handled; a cancelled screen leaves the rows and the form
		// unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case EDIT_BODY_PHOTO:
				MyContentInfo[] contentInfos = null;
				// The editor returns up to three arrays: the current images, the deleted ones and
				// the added ones. A missing or empty array is left null.
				Parcelable[] parcelableArr = data.getParcelableArrayExtra("option_content_photo");//选择后的图片
				if (parcelableArr != null && parcelableArr.length > 0) {
					int length = parcelableArr.length;
					contentInfos = new MyContentInfo[length];
					for (int j = 0; j < length; j++) {
						contentInfos[j] = (MyContentInfo) parcelableArr[j];
					}
				}
				
				MyContentInfo[] contentInfosDel = null;
				parcelableArr = data.getParcelableArrayExtra("option_content_photo_del");
				if (parcelableArr != null && parcelableArr.length > 0) {
					int length = parcelableArr.length;
					contentInfosDel = new MyContentInfo[length];
					for (int j = 0; j < length; j++) {
						contentInfosDel[j] = (MyContentInfo) parcelableArr[j];
					}
				}
				
				MyContentInfo[] contentInfosAdd = null;
				parcelableArr = data.getParcelableArrayExtra("option_content_photo_add");
				if (parcelableArr != null && parcelableArr.length > 0) {
					int length = parcelableArr.length;
					contentInfosAdd = new MyContentInfo[length];
					for (int j = 0; j < length; j++) {
						contentInfosAdd[j] = (MyContentInfo) parcelableArr[j];
					}
				}
				
				List<MyQuBodyInfo> delList = new ArrayList<MyQuBodyInfo>();//记录删除对象
				// Existing IMAGE rows are matched by myid. A match in the current array updates
				// the content (act 2), and a match in the deleted array removes the row (act 0).
				for (MyQuBodyInfo information : bodyInfoList) {
					if (information.getContentType().equals("IMAGE")) {
						if (contentInfos != null && contentInfos.length > 0) {
							for (MyContentInfo info : contentInfos) {
								if (information.getMyid() == info.getMyid()) {
									information.setContent(info.getContent());
									bodyDB(information, 2);
									break;
								}
							}
						}
						
						if (contentInfosDel != null && contentInfosDel.length > 0) {
							for(MyContentInfo infoDel : contentInfosDel) {
								if (information.getMyid() == infoDel.getMyid()) {
									delList.add(information);
									bodyDB(information, 0);
									break;
								}
							}
						}
					}
				}
				
				// Deleted entries are removed after the loop rather than inside it, so the
				// for-each over bodyInfoList never sees its list change.
				if (delList.size() > 0) {
					bodyInfoList.removeAll(delList);
				}
				
				// 新增
				if (contentInfosAdd != null && contentInfosAdd.length > 0) {
					// Each added image becomes a new row for the current question, inserted and
					// appended with the content type returned by the editor.
					for (MyContentInfo info : contentInfosAdd) {
						MyQuBodyInfo information = new MyQuBodyInfo();
						information.setQid(myQuestionId);
						information.setContent(info.getContent());
						information.setContentType(info.getContentType());
						
						bodyDB(information, 1);
						bodyInfoList.add(information);
					}
				}
				
				// The thumbnail strip is rebuilt from the whole list. Entries for which
				// bodyForPhoto finds no file produce no view.
				bodyImgLy.removeAllViews();
				for (int j = 0; j < bodyInfoList.size(); j++) {
					View view = bodyForPhoto(bodyInfoList.get(j));
					if (view != null) {
						bodyImgLy.addView(view);
					}
				}
				break;
			case PUBLISH_QUESTION:
				init();
				
				break;

			default:
				break;
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
     * 设置题目图片
     */
    private View bodyForPhoto(MyQuBodyInfo contentInfo) {
        // Returns null when DeviceUtil.existsFile finds nothing for the stored content. Thumbnails
        // are square with side (screenWidth - 50) / 5, so a 1080 px wide screen gives 206 px.
        View view = null;
        File tmpFile = DeviceUtil.existsFile(getActivity(), contentInfo.getContent());
        if (null != tmpFile) {
            LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(
            		Context.LAYOUT_INFLATER_SERVICE);
            view = inflate.inflate(R.layout.q_photo_edit_item, null, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.photo);
            imageView.setClickable(true);
            imageView.setOnClickListener(this);
            int w = (screenWidth - 50) / 5;
            Picasso.with(getActivity()).load(tmpFile).placeholder(R.drawable.ic_question)
                    .resize(w, w).into(imageView);
        }

        return view;
    }
    
    /**
     * act 0 deletes by qid and myid and act 1 inserts. Any other value, including 2, updates the
     * row.
     */
    private void bodyDB(MyQuBodyInfo contentInfo, int act) {//0:remove,1:insert,2:update
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
        DataBaseManager dm = DataBaseManager.getInstance(helper);
        SQLiteDatabase db = dm.openDatabase();
        if (act == 0) {
        	QuestionUtils.deleteBodyInfo(db,contentInfo.getQid(),contentInfo.getMyid());
        } else if (act == 1) {
        	QuestionUtils.insertBodyInfo(db, contentInfo);
        } else {
        	QuestionUtils.updateBodyInfo(db, contentInfo);
        }
        dm.closeDatabase();
	}
	
	/**
	 * 获取题目body
	 */
	private List<MyQuBodyInfo> exitsBodyInfos(long qid) {

		List<MyQuBodyInfo> list = null;
		
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
        DataBaseManager dm = DataBaseManager.getInstance(helper);
        SQLiteDatabase db = dm.openDatabase();
        list = QuestionUtils.queryBodyInfo(db, myQuestionId);
        
        dm.closeDatabase();
        
		return list;
	}
	
	/**
	 * Builds the upload model from the database rather than from bodyInfoList, so pending type and
	 * score must be written first. Any exception, such as an empty question list, returns null.
	 * Empty lists become null fields, and a score of 0 is sent as null.
	 */
	private SaveQuestionInfo buildJson() {
		SaveQuestionInfo obj = null;
		try {
			// 准备最终的参数值
			MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
	        DataBaseManager dbmgr = DataBaseManager.getInstance(helper);
	        SQLiteDatabase db = dbmgr.openDatabase();
			List<MyQuBodyInfo> bodyInfoList = QuestionUtils.queryBodyInfo(db,myQuestionId);
			List<MyQuestionInfo> qInfoList = QuestionUtils.queryQuestionInfo(db,myTopicId,myQuestionId);
			List<MyQuOptionInfo> optionList = QuestionUtils.queryOptionInfo(db,myQuestionId);
			List<MyQuExplainInfo> explainList = QuestionUtils.queryExplainInfo(db,myQuestionId);
			dbmgr.closeDatabase();
			
			MyQuestionInfo qInfo = qInfoList.get(0);
			obj = new SaveQuestionInfo();
			obj.setCourse(null);
			obj.setType(qInfo.getTypeId());
			obj.setCategory((long)categoryId);
			if (qInfo.getScore() == 0) {
				obj.setScore(null);
			} else {
				obj.setScore((float)qInfo.getScore());
			}

			if (bodyInfoList != null && bodyInfoList.size() != 0) {
				ContentInfo[] bodys = new ContentInfo[bodyInfoList.size()];
				for (int j = 0; j < bodyInfoList.size(); j++) {
					ContentInfo co = new ContentInfo();
					MyQuBodyInfo body = bodyInfoList.get(j);
					if (body.getContentType().equals("TEXT")) {
						co.setType("TEXT");
						co.setText(body.getContent());
					} else if (body.getContentType().equals("IMAGE")) {
						co.setType("IMAGE");
						// IMAGE entries carry the local file reference in text; saveQuestion swaps
						// it for the uploaded URL.
						co.setText(body.getContent());
					}
					bodys[j] = co;
				}
				obj.setBody(bodys);
			} else {
				obj.setBody(null);
			}

			if (explainList != null && explainList.size() != 0) {
				ContentInfo[] explains = new ContentInfo[explainList.size()];
				for (int j = 0; j < explainList.size(); j++) {
					ContentInfo co = new ContentInfo();
					MyQuExplainInfo explain = explainList.get(j);
					if (explain.getContentType().equals("TEXT")) {
						co.setType("TEXT");
						co.setText(explain.getContent());
					} else if (explain.getContentType().equals("IMAGE")) {
						co.setType("IMAGE");
						co.setText(explain.getContent());
					}
					explains[j] = co;
				}
				obj.setExplanation(explains);
			} else {
				obj.setExplanation(null);
			}

			if (optionList != null && optionList.size() != 0) {
				QuestionOptionInfo[] options = new QuestionOptionInfo[optionList.size()];
				for (int j = 0; j < optionList.size(); j++) {
					QuestionOptionInfo opo = new QuestionOptionInfo();
					MyQuOptionInfo mpi = optionList.get(j);
					opo.setLabel(mpi.getLabel());
					// An option counts as correct only when isRight is exactly 1.
					opo.setCurrect(mpi.getIsRight() == 1);
					List<MyQuOptionContentInfo> contentInfos = mpi.getContentInfoList();
					if (contentInfos != null && contentInfos.size() != 0) {
						ContentInfo[] infos = new ContentInfo[contentInfos.size()];
						// The array is attached before it is filled. Both refer to the same array,
						// so the entries written below end up in the option.
						opo.setContent(infos);
						for (int m = 0; m < contentInfos.size(); m++) {
							MyQuOptionContentInfo info = contentInfos.get(m);
							ContentInfo co = new ContentInfo();
							if (info.getContentType().equals("TEXT")) {
								co.setType("TEXT");
								co.setText(info.getContent());
							} else if (info.getContentType().equals("IMAGE")) {
								co.setType("IMAGE");
								co.setText(info.getContent());
							}
							infos[m] = co;
						}
					} else {
						opo.setContent(null);
					}
					options[j] = opo;
				}
				obj.setOptions(options);
			} else {
				obj.setOptions(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}

		return obj;
	}
	
	/**
	 * Sends the image at the path in text as base64 with extension "jpg". It throws unless the
	 * response has code 0 and non-null data, and it returns that data, which saveQuestion stores
	 * as the URL.
	 */
	private String uploadImage(ContentInfo ai) throws Exception {
		UploadImgRequest upImgReq = new UploadImgRequest();
		upImgReq.setData(StringUtil.phtotBase64(ai.getText()));// 图片地址
		upImgReq.setExtName("jpg");

		ServiceResponse<String> resBest = DefaultApiService.getDefaultApiService().uploadImg(upImgReq);
		if (resBest == null || resBest.getCode() == null || resBest.getCode() != 0 || resBest.getData() == null) {
			throw new Exception("上传图片失败");
		}

		return resBest.getData();
	}
	
	/**
	 * doAsync receives three stages: CallEarliest shows the dialog, the Callable uploads and
	 * saves, and the Callback handles the response. act 1 ends authoring, 2 moves to the next
	 * question and 3 saves to the library.
	 */
	private void saveQuestion(final SaveQuestionInfo obj,final int act) {//act: 1,结束出题,2下一题,3保存库
		doAsync(new SaveQuestionInfo[] { obj },
				getActivity(),
				new CallEarliest<SaveQuestionInfo>() {
					@Override
					public void onCallEarliest() throws Exception {
						startProgressDialog(0);
					}
				},
				new Callable<ServiceResponse, SaveQuestionInfo>() {
					@Override
					public ServiceResponse call(SaveQuestionInfo... values) throws Exception {
						
						ServiceResponse<Long> resp = null;
						//////////////////判断是否出了题
						if (act == 2) {//继续下一题判断
							MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
					        DataBaseManager dbmgr = DataBaseManager.getInstance(helper);
					        SQLiteDatabase db = dbmgr.openDatabase();
					        
							List<MyQuestionInfo> qInfoList = QuestionUtils.queryQuestionInfo(db,myTopicId,myQuestionId);
							dbmgr.closeDatabase();
							MyQuestionInfo infoTmp = qInfoList.get(0);
							if (infoTmp.getQuestionId() > 0) {//已出了题
								resp = new ServiceResponse<Long>();
								resp.setCode(0);
								resp.setReturnCode(200);
								resp.setData(infoTmp.getQuestionId());
								return resp;
							}
						}
						
						SaveQuestionRequest req = new SaveQuestionRequest();
						SaveQuestionInfo info = values[0];
						// Images are uploaded in order: body, then explanation, then option
						// content, each changed in place from text to url. Any failure, including
						// a null obj from buildJson, is caught and leaves resp null, and the
						// callback then shows err_save_question.
						try {
							ContentInfo[] bodys = info.getBody();
							if (bodys != null && bodys.length > 0) {
								for (int i = 0; i < bodys.length; i++) {
									ContentInfo ci = bodys[i];
									if (ci.getType().equals("IMAGE")) {
										String url = uploadImage(ci);
										ci.setUrl(url);
										ci.setText(null);
									}
								}
							}

							ContentInfo[] explains = info.getExplanation();
							if (explains != null && explains.length > 0) {
								for (int s = 0; s < explains.length; s++) {
									ContentInfo ci = explains[s];
									if (ci.getType().equals("IMAGE")) {
										String url = uploadImage(ci);
										ci.setUrl(url);
										ci.setText(null);
									}
								}
							}

							QuestionOptionInfo[] options = info.getOptions();
							if (options != null && options.length > 0) {
								for (QuestionOptionInfo op : options) {
									ContentInfo[] opConts = op.getContent();
									if (opConts != null && opConts.length > 0) {
										for (int o = 0; o < opConts.length; o++) {
											ContentInfo ci = opConts[o];
											if (ci.getType().equals("IMAGE")) {
												String url = uploadImage(ci);
												ci.setUrl(url);
												ci.setText(null);
											}
										}
									}
								}
							}

							req.setData(info);
							logcat.d("==save==", info.toString());
							
							resp = DefaultApiService.getDefaultApiService()
									.saveQuestion(req);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						return resp;
					}
				},
				new Callback<ServiceResponse>() {
					@Override
					public void onCallback(ServiceResponse resp) {
						stopProgressDialog(0);
						// Success needs code 0 and non-null data. The data is read as the server
						// question id and stored on the local row.
						if (resp != null && resp.getCode() != null && resp.getCode() == 0 && resp.getData() != null) {
							MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
					        DataBaseManager dbmgr = DataBaseManager.getInstance(helper);
					        SQLiteDatabase db = dbmgr.openDatabase();
					        
							List<MyQuestionInfo> qInfoList = QuestionUtils.queryQuestionInfo(db, myTopicId, myQuestionId);
							MyQuestionInfo info = qInfoList.get(0);
							info.setQuestionId((Long)resp.getData());//questionId
							QuestionUtils.updateQuestionInfo(db,info);
							
							dbmgr.closeDatabase();
							
							// act 1 opens the publish screen for a result, and init runs when it
							// returns OK. For acts 2 and 3, removing my_question_id makes init
							// create a new id and reset the form.
							if (act == 1) {//结束出题
								Intent intent = new Intent(getActivity(),PublishEncryptQuActivity.class);
								intent.putExtra("topic_id", myTopicId);
								startActivityForResult(intent, PUBLISH_QUESTION);
								getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								
							} else {
								//刷新本页面
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
								SharedPreferences.Editor editor = prefs.edit();
								editor.remove("my_question_id");
								editor.commit();
								
								init();
								
								if (act == 3) {
									Toast.makeText(getActivity(), getString(R.string.success_save),Toast.LENGTH_SHORT).show();
								}
							}
							
						} else if (resp != null && resp.getCode() != null
								&& (resp.getCode() == 99 || resp.getCode() == 210002)) {
							Toast.makeText(getActivity(), getResources().getString(R.string.err_word_sensitive), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), getString(R.string.err_save_question), Toast.LENGTH_SHORT).show();
						}

					}
				});
	}
	/**
	 * The dialog is created on first use and shown only when it is not already showing.
	 */
	public void startProgressDialog(int code) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(getActivity());
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	public void stopProgressDialog(int code) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
}
