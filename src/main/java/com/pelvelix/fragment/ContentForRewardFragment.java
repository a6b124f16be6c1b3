/*
 * Edits the body of a reward-type question, which is its text plus images, and keeps it in the
 * local SQLite store through QuestionUtils. The topic and question ids live in default
 * SharedPreferences, so the draft survives view re-creation. A picker sets the question type; for
 * types 0 to 3 it shows an options panel and default options are inserted. The end, append and
 * library buttons build a SaveQuestionInfo from the stored rows. saveQuestion then uploads each
 * image off the main thread, saves the question to the server and writes the returned server id
 * back into the local question row.
 */
package com.pelvelix.fragment;

import android.app.Activity;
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
import com.pelvelix.activity.PublishRewardQuActivity;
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
 * 用来设置悬赏类型题的题干
 */
public class ContentForRewardFragment extends BaseFragment implements
		View.OnClickListener, OptionsPopupWindow.OnOptionsSelectListener {
	public static String FRAGMENT_TAG = ContentForRewardFragment.class
			.getSimpleName();
	private final String TAG = ContentForRewardFragment.class.getSimpleName();

	/**
	 * Request code for QuSetPhotoActivity; onActivityResult uses it to merge the kept, deleted and
	 * added body images.
	 */
	private final int EDIT_BODY_PHOTO = 50;// 编辑题干图片
	/**
	 * Request code for PublishRewardQuActivity; when that activity returns RESULT_OK, init()
	 * reloads the draft from preferences and the database.
	 */
	private final int PUBLISH_QUESTION = 51;

	/**
	 * Inflated once and kept across onCreateView calls; onDestroyView detaches it from its parent
	 * so it can be attached again.
	 */
	private View rootView;

	private LinearLayout typeLy = null;
	private TextView typeView = null;
	private LinearLayout optionSetupLy = null;

	private LinearLayout bodyImgLy = null;
	private EditText contentView = null;
	private Button cameraBtn = null;
	private Button atlasBtn = null;
	private Button endBtn = null;
	private Button appendBtn = null;
	private Button libBtn = null;

	/**
	 * Question types from AppConfig; onCreateView and the picker treat qTypeId as an index into
	 * this list, while onOptionsSelect stores the chosen entry's getTypeId().
	 */
	private List<QuestionType> typeList = null;
	private OptionsPopupWindow pwOptions = null;

	/**
	 * In-memory mirror of the body rows of the current question; the text watcher, the photo
	 * result handler and init() keep it in step with the database.
	 */
	private List<MyQuBodyInfo> bodyInfoList = null;
	/**
	 * Topic and question ids of the draft, read from preferences keys "my_topic_id" and
	 * "my_question_id" in init(); a zero stored value is replaced by System.currentTimeMillis().
	 */
	private long myTopicId = 0L;
	private long myQuestionId;

	/**
	 * Current question type, 5 at start. Types 0 to 3 are treated as choice questions that need
	 * options; type 2 gets two default options and the others get four.
	 */
	private int qTypeId = 5;
	/**
	 * Sent as the category of every saved question; nothing in this class changes it.
	 */
	private int categoryId = 1;
	/**
	 * Display width in pixels, set in each onCreateView; bodyForPhoto sizes its thumbnails from
	 * it.
	 */
	private int screenWidth = 0;

	// 进度框
	private ProgressDialogCustom myProgressDialog = null;

	public ContentForRewardFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceStat) {
		// Each lookup below is guarded by a null check, so listeners are attached only the first
		// time. The later calls reuse the cached views from the retained rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_reward_q_content,
					null);
		}

		// 获取题目类型
		typeList = AppConfig.getQuestionType(getActivity());

		if (typeView == null) {
			typeView = (TextView) rootView.findViewById(R.id.category);
		}

		// 显示默认题目类型
		if (typeList != null && typeList.size() > qTypeId) {
			typeView.setText(typeList.get(qTypeId).getTypeName());
		}

		if (bodyInfoList == null) {
			bodyInfoList = new ArrayList<MyQuBodyInfo>();
		}

		if (typeLy == null) {
			typeLy = (LinearLayout) rootView.findViewById(R.id.categoryLy);
			typeLy.setOnClickListener(this);
		}

		if (optionSetupLy == null) {
			optionSetupLy = (LinearLayout) rootView.findViewById(R.id.optionLy);
			optionSetupLy.setOnClickListener(this);
		}

		if (bodyImgLy == null) {
			bodyImgLy = (LinearLayout) rootView.findViewById(R.id.bodyImgLy);
		}

		if (contentView == null) {
			contentView = (EditText) rootView.findViewById(R.id.content);
			contentView.addTextChangedListener(textWatcher);
		}

		if (cameraBtn == null) {
			cameraBtn = (Button) rootView.findViewById(R.id.cameraBtn);
			cameraBtn.setOnClickListener(this);
		}

		if (atlasBtn == null) {
			atlasBtn = (Button) rootView.findViewById(R.id.altasBtn);
			atlasBtn.setOnClickListener(this);
		}

		if (endBtn == null) {
			endBtn = (Button) rootView.findViewById(R.id.endBtn);
			endBtn.setOnClickListener(this);
		}

		if (appendBtn == null) {
			appendBtn = (Button) rootView.findViewById(R.id.appendBtn);
			appendBtn.setOnClickListener(this);
		}

		if (libBtn == null) {
			libBtn = (Button) rootView.findViewById(R.id.libBtn);
			libBtn.setOnClickListener(this);
		}

		// 初始化题目类型
		if (pwOptions == null) {
			pwOptions = new OptionsPopupWindow(getActivity());
			pwOptions.setOnoptionsSelectListener(this);
			ArrayList<String> items = new ArrayList<String>();
			if (typeList != null) {
				for (int i = 0; i < typeList.size(); i++) {
					items.add(typeList.get(i).getTypeName());
				}
			}

			// Picker rows are the type names in list order, so the options1 index that
			// onOptionsSelect receives matches a position in typeList.
			pwOptions.setPicker(items);
			pwOptions.setSelectOptions(qTypeId);
		}

		// 计算手机分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		// Restores the options panel's visibility from the kept qTypeId when the view is rebuilt.
		if (qTypeId >= 0 && qTypeId <= 3) {
			optionSetupLy.setVisibility(View.VISIBLE);
		} else {
			optionSetupLy.setVisibility(View.GONE);
		}

		// Runs after all views exist, because init() writes into contentView and bodyImgLy.
		init();

		return rootView;
	}

	/**
	 * Ensures that a topic id and a question id exist, that their topic and question rows exist in
	 * the database, and then shows the stored body. It runs on view creation, after a publish
	 * result and after a successful append or library save. Those last two cases remove
	 * "my_question_id" first, so a fresh question id is made and reset() clears the screen. It
	 * does nothing while the fragment is detached from its activity.
	 */
	public void init() {
		if (getActivity() != null) {

			logcat.d("切换tab初始化悬赏题目设置");
			// 初始化
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			myTopicId = sp.getLong("my_topic_id", 0);// 当前编辑的题id
			myQuestionId = sp.getLong("my_question_id", 0);// 当前编辑题目id

			if (myTopicId == 0) {
				myTopicId = System.currentTimeMillis();
				SharedPreferences.Editor spEditor = sp.edit();
				spEditor.putLong("my_topic_id", myTopicId);
				spEditor.commit();
			}

			// A new question id means a new draft, so the form is cleared before the rows for this
			// id are looked up.
			if (myQuestionId == 0) {
				myQuestionId = System.currentTimeMillis();
				SharedPreferences.Editor spEditor = sp.edit();
				spEditor.putLong("my_question_id", myQuestionId);
				spEditor.commit();

				reset();
			}

			// 初始化题目信息
			MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
					getActivity().getApplicationContext(), AppConfig.DB_VERSION);
			DataBaseManager manager = DataBaseManager.getInstance(helper);
			SQLiteDatabase sqLiteDatabase = manager.openDatabase();
			MyTopicInfo topicInfo = QuestionUtils.queryTopic(sqLiteDatabase,
					myTopicId);
			if (topicInfo == null) {
				MyTopicInfo mti = new MyTopicInfo();
				mti.setTid(myTopicId);

				// 设置到数据库
				QuestionUtils.insertTopic(sqLiteDatabase, mti);
			}

			List<MyQuestionInfo> qList = QuestionUtils.queryQuestionInfo(
					sqLiteDatabase, myTopicId, myQuestionId);
			// The question row starts with the current qTypeId; updateQuestionInfo rewrites that
			// type before each save.
			if (qList == null || qList.size() == 0) {
				MyQuestionInfo tempInfo = new MyQuestionInfo();
				tempInfo.setTid(myTopicId);
				tempInfo.setQid(myQuestionId);
				tempInfo.setTypeId(qTypeId);

				QuestionUtils
						.insertQuestionInfo(sqLiteDatabase, tempInfo);
			}

			manager.closeDatabase();

			// 查询是否有存在的题目信息
			bodyInfoList = exitsBodyInfos(myQuestionId);

			if (bodyInfoList == null) {
				bodyInfoList = new ArrayList<MyQuBodyInfo>();
			}

			// 显示body信息
			bodyImgLy.removeAllViews();
			// TEXT entries fill the EditText; every other entry is passed to bodyForPhoto, which
			// adds a thumbnail only when its file can be found.
			for (int i = 0; i < bodyInfoList.size(); i++) {
				if (bodyInfoList.get(i).getContentType().equals("TEXT")) {
					contentView.setText(bodyInfoList.get(i).getContent());
				} else {
					// 校验、显示图片
					View view = bodyForPhoto(bodyInfoList.get(i));

					if (view != null) {
						bodyImgLy.addView(view);
					}

				}
			}
		}
	}

	/**
	 * Clears the form for a new question. The list is replaced before setText(""), so the
	 * empty-text watcher finds no TEXT entry and deletes no row. Only the picker position is
	 * reset; qTypeId keeps its value.
	 */
	private void reset() {
		bodyInfoList = new ArrayList<MyQuBodyInfo>();

		if (pwOptions != null) {
			pwOptions.setSelectOptions(0);
		}

		if (contentView != null) {
			contentView.setText("");
		}

		if (bodyImgLy != null) {
			bodyImgLy.removeAllViews();
		}
	}

	@Override
	public void onClick(View v) {
		// R.id.photo is the thumbnail ImageView made in bodyForPhoto, so a tap on an existing
		// image also opens the photo editor.
		switch (v.getId()) {
		case R.id.categoryLy:
			pwOptions.showAtLocation(typeLy, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.cameraBtn:
		case R.id.altasBtn:
		case R.id.photo:
			if (bodyInfoList == null) {
				bodyInfoList = new ArrayList<MyQuBodyInfo>();
			}

			// Only IMAGE entries are handed to the photo editor. Each carries its myid so that
			// onActivityResult can match kept and deleted images back to the rows.
			List<MyQuBodyInfo> tempList = new ArrayList<MyQuBodyInfo>();
			for (int i = 0; i < bodyInfoList.size(); i++) {
				if ("IMAGE".equals(bodyInfoList.get(i)
						.getContentType())) {
					tempList.add(bodyInfoList.get(i));
				}
			}

			MyContentInfo[] contentInfos = new MyContentInfo[tempList.size()];
			for (int i = 0; i < tempList.size(); i++) {
				MyContentInfo contentInfo = new MyContentInfo();
				contentInfo.setMyid(tempList.get(i).getMyid());
				contentInfo.setContent(tempList.get(i).getContent());
				contentInfo.setContentType(tempList.get(i).getContentType());
				contentInfos[i] = contentInfo;
			}

			Intent intent = new Intent(getActivity(), QuSetPhotoActivity.class);
			intent.putExtra("option_content_photo", contentInfos);
			// "from" is 1 for the camera button and 0 for the album button; a thumbnail tap sends
			// no "from" extra.
			if (v.getId() == R.id.cameraBtn) {
				intent.putExtra("from", 1);
			} else if (v.getId() == R.id.altasBtn) {
				intent.putExtra("from", 0);
			}

			startActivityForResult(intent, EDIT_BODY_PHOTO);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		// Opens the option editor for the current ids and type without waiting for a result;
		// options are read from the database when the question is built.
		case R.id.optionLy:// 选项设置
			intent = new Intent(getActivity(), QuOptionSetActivity.class);
			intent.putExtra("type", qTypeId);
			intent.putExtra("topic_id", myTopicId);
			intent.putExtra("question_id", myQuestionId);

			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.endBtn:// 结束本次出题

			// Writes the current type into the question row first, so buildJson reads the selected
			// type.
			updateQuestionInfo();

			MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
					getActivity().getApplicationContext(), AppConfig.DB_VERSION);
			DataBaseManager manager = DataBaseManager.getInstance(helper);
			SQLiteDatabase sqLiteDatabase = manager.openDatabase();
			boolean hasQuestion = false;// 是否已有提交过的题目
			// Queries the topic's questions with a question id of 0; a positive getQuestionId() on
			// any of them means the server has already stored a question of this topic.
			List<MyQuestionInfo> qList0 = QuestionUtils.queryQuestionInfo(
					sqLiteDatabase, myTopicId, 0);
			manager.closeDatabase();

			for (MyQuestionInfo myQuestionInfo : qList0) {
				if (myQuestionInfo.getQuestionId() > 0) {
					hasQuestion = true;
					break;
				}
			}

			SaveQuestionInfo sqi = buildJson();

			// When the topic already has saved questions and the current draft has no body, the
			// button opens the publish page straight away without saving. Without saved questions,
			// an empty draft only shows an error toast.
			if (hasQuestion) {
				if (sqi == null) {
					intent = new Intent(getActivity(),
							PublishRewardQuActivity.class);
					intent.putExtra("topic_id", myTopicId);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
					return;
				}

				// 选择题需要设置选项
				if (qTypeId >= 0 && qTypeId <= 3) {
					if (!hasOptions()) {
						setOptionsDefault(qTypeId == 2 ? 2
								: 4);
						sqi = buildJson();
					}
				}

				// Act 1 saves the question and then opens the publish page for a result.
				saveQuestion(sqi, 1);
			} else {
				if (sqi == null) {
					Toast.makeText(getActivity(),
							getString(R.string.err_no_publis_questions),
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (qTypeId >= 0 && qTypeId <= 3) {
					if (!hasOptions()) {
						setOptionsDefault(qTypeId == 2 ? 2
								: 4);
						sqi = buildJson();
					}
				}

				saveQuestion(sqi, 1);
			}

			break;

		case R.id.appendBtn:// 追加不同情况
		case R.id.libBtn:
			// Checks only the in-memory list; buildJson checks the stored body rows again below.
			if (bodyInfoList == null || bodyInfoList.size() == 0) {
				Toast.makeText(getActivity(), "请设置题目内容", Toast.LENGTH_SHORT).show();
				return;
			}

			// 选择题需要设置选项
			if (qTypeId >= 0 && qTypeId <= 3) {
				if (!hasOptions()) {
					setOptionsDefault(qTypeId == 2 ? 2
							: 4);
				}
			}

			// 先更新当前题目的类型
			updateQuestionInfo();

			// 提交及保存题目
			sqi = buildJson();

			if (sqi == null) {
				Toast.makeText(getActivity(),
						getString(R.string.err_save_question),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Act 2 adds another question to the same topic, act 3 stores it in the question
			// library. After either succeeds, the callback starts a new question id.
			if (v.getId() == R.id.appendBtn) {// 追加题目
				saveQuestion(sqi, 2);
			} else if (v.getId() == R.id.libBtn) {// 存到题目库
				saveQuestion(sqi, 3);
			}

			break;
		default:
			break;
		}
	}

	// 判断当前的题目是否有选项记录
	private boolean hasOptions() {
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
				getActivity().getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager manager = DataBaseManager.getInstance(helper);
		SQLiteDatabase sqLiteDatabase = manager.openDatabase();
		List<MyQuOptionInfo> optionList = QuestionUtils.queryOptionInfo(
				sqLiteDatabase, myQuestionId);
		manager.closeDatabase();

		return !(optionList == null || optionList.size() == 0);
	}

	// 设置选项缺省选项
	private void setOptionsDefault(int cSize) {
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
				getActivity().getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager manager = DataBaseManager.getInstance(helper);
		SQLiteDatabase sqLiteDatabase = manager.openDatabase();

		for (int i = 0; i < cSize; i++) {
			MyQuOptionInfo mqi = new MyQuOptionInfo();
			mqi.setQid(myQuestionId);

			String label = StringUtil.digitToLetter(i + 1);
			mqi.setLabel(label);

			QuestionUtils
					.insertOptionInfo(sqLiteDatabase, mqi);
		}

		manager.closeDatabase();
	}

	/**
	 * Stores qTypeId on the current question row, or inserts the row with the current ids when it
	 * is missing. It returns the database call's result, which the callers in this class ignore.
	 */
	private boolean updateQuestionInfo() {
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
				getActivity().getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager manager = DataBaseManager.getInstance(helper);
		SQLiteDatabase sqLiteDatabase = manager.openDatabase();
		boolean isSuccess = false;
		List<MyQuestionInfo> qList = QuestionUtils.queryQuestionInfo(
				sqLiteDatabase, myTopicId, myQuestionId);
		if (qList != null && qList.size() != 0) {
			MyQuestionInfo tempInfo = qList.get(0);
			tempInfo.setTypeId(qTypeId);
			isSuccess = QuestionUtils.updateQuestionInfo(sqLiteDatabase, tempInfo);
		} else {
			MyQuestionInfo tempInfo = new MyQuestionInfo();
			tempInfo.setTid(myTopicId);
			tempInfo.setQid(myQuestionId);
			tempInfo.setTypeId(qTypeId);
			isSuccess = QuestionUtils
					.insertQuestionInfo(sqLiteDatabase, tempInfo);
		}

		manager.closeDatabase();

		return isSuccess;
	}

	// 更新题目类型
	@Override
	public void onOptionsSelect(int options1, int option2, int options3) {
		int preTypeId = qTypeId;

		if (typeList != null) {
			for (int i = 0; i < typeList.size(); i++) {
				if (i == options1) {// 选中当前选项
					qTypeId = typeList.get(i).getTypeId();
					typeView.setText(typeList.get(i).getTypeName());
					break;
				}
			}
		}

		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
				getActivity().getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager manager = DataBaseManager.getInstance(helper);
		SQLiteDatabase sqLiteDatabase = manager.openDatabase();
		// Changing between choice types drops the old options; moving to a non-choice type drops
		// them every time, even when the type is unchanged.
		if (qTypeId >= 0 && qTypeId <= 3) {// 选择,选项可见
			optionSetupLy.setVisibility(View.VISIBLE);

			if (preTypeId != qTypeId) {
				QuestionUtils.deleteOptionInfo(
						sqLiteDatabase, myQuestionId, 0);
			}

		} else {// 选项不可见
			optionSetupLy.setVisibility(View.GONE);
			QuestionUtils.deleteOptionInfo(sqLiteDatabase,
					myQuestionId, 0);
		}

		manager.closeDatabase();
	}

	/**
	 * Removes the retained rootView from its old parent, since Android refuses to add a view that
	 * already has a parent when onCreateView returns it again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		getActivity();
		if (resultCode == Activity.RESULT_OK) {
			// 题干图片
			if (requestCode == EDIT_BODY_PHOTO) {

				// The photo editor returns three arrays: images kept, with possibly new content;
				// images deleted; and images added. An absent or empty extra leaves its array
				// null.
				Parcelable[] pls = data
						.getParcelableArrayExtra("option_content_photo");
				MyContentInfo[] contentInfos = null;
				if (pls != null && pls.length > 0) {

					contentInfos = new MyContentInfo[pls.length];
					for (int i = 0; i < pls.length; i++) {
						contentInfos[i] = (MyContentInfo) pls[i];
					}

				}

				Parcelable[] plsDel = data
						.getParcelableArrayExtra("option_content_photo_del");
				MyContentInfo[] contentInfosDel = null;
				if (plsDel != null && plsDel.length > 0) {

					contentInfosDel = new MyContentInfo[plsDel.length];
					for (int i = 0; i < plsDel.length; i++) {
						contentInfosDel[i] = (MyContentInfo) plsDel[i];
					}

				}

				Parcelable[] plsAdd = data
						.getParcelableArrayExtra("option_content_photo_add");
				MyContentInfo[] contentInfosAdd = null;
				if (plsAdd != null && plsAdd.length > 0) {

					contentInfosAdd = new MyContentInfo[plsAdd.length];
					for (int i = 0; i < plsAdd.length; i++) {
						contentInfosAdd[i] = (MyContentInfo) plsAdd[i];
					}

				}

				// 先更新原有的图片
				List<MyQuBodyInfo> tempDelList = new ArrayList<MyQuBodyInfo>();
				// Existing IMAGE entries are matched by myid. Kept ones get their new content
				// written with act 2, and deleted ones are removed from the database at once.
				for (MyQuBodyInfo mqi : bodyInfoList) {
					if (mqi.getContentType().equals("IMAGE")) {
						if (contentInfos != null && contentInfos.length > 0) {
							for (MyContentInfo item : contentInfos) {
								// 图片没有被删除
								if (mqi.getMyid() == item.getMyid()) {
									mqi.setContent(item.getContent());
									bodyDB(mqi, 2);
									break;
								}
							}
						}

						// 判断是否被删除了
						if (contentInfosDel != null
								&& contentInfosDel.length > 0) {
							for (MyContentInfo item : contentInfosDel) {
								// 图片被删除了
								if (mqi.getMyid() == item.getMyid()) {
									tempDelList.add(mqi);
									bodyDB(mqi, 0);
									break;
								}
							}
						}
					}
				}

				// Deleted entries are removed from the list after the loop, because removing while
				// the for-each runs would throw ConcurrentModificationException.
				if (tempDelList.size() > 0) {
					bodyInfoList.removeAll(tempDelList);
				}

				// 增加了新图片
				if (contentInfosAdd != null && contentInfosAdd.length > 0) {
					// Each added image becomes a new body row, inserted through bodyDB act 1 and
					// appended to the list.
					for (MyContentInfo item : contentInfosAdd) {
						MyQuBodyInfo temp = new MyQuBodyInfo();
						temp.setQid(myQuestionId);
						temp.setContent(item.getContent());
						temp.setContentType(item.getContentType());

						// 保存到数据库
						bodyDB(temp, 1);
						bodyInfoList.add(temp);
					}

				}

				// The thumbnail strip is rebuilt from the whole list; entries with no file that
				// DeviceUtil.existsFile can resolve produce no view.
				bodyImgLy.removeAllViews();

				// 显示body信息
				for (int i = 0; i < bodyInfoList.size(); i++) {
					// 校验、显示图片
					View view = bodyForPhoto(bodyInfoList.get(i));

					if (view != null) {
						bodyImgLy.addView(view);
					}

				}
			} else if (requestCode == PUBLISH_QUESTION) {// 题目发布成功
				init();
			}
		}
	}

	/**
	 * Returns null when DeviceUtil.existsFile finds no file for the entry's content. Otherwise it
	 * returns an inflated thumbnail that opens the photo editor when tapped. Picasso loads and
	 * scales the file off the main thread and shows R.drawable.ic_question until it is ready.
	 */
	private View bodyForPhoto(MyQuBodyInfo mui) {
		View view = null;
		File f = DeviceUtil.existsFile(getActivity(), mui.getContent());

		if (f != null) {
			LayoutInflater mInflater = (LayoutInflater) getActivity()
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.q_photo_edit_item, null, false);

			ImageView imgView = (ImageView) view.findViewById(R.id.photo);

			imgView.setClickable(true);
			imgView.setOnClickListener(this);

			// Five thumbnails per row after 50 pixels of margin; for example, a 1080-pixel screen
			// gives (1080 - 50) / 5 = 206 pixels square.
			int setWidth = (screenWidth - 50) / 5;
			Picasso.with(getActivity()).load(f)
					.placeholder(R.drawable.ic_question)
					.resize(setWidth, setWidth).into(imgView);
		}

		return view;
	}

	/**
	 * act 0 deletes the row found by qid and myid, act 1 inserts it, and any other value updates
	 * it. The callers here use 2 for updates.
	 */
	private void bodyDB(MyQuBodyInfo mqi, int act) {// act表示是否做删除或者增加、修改行为
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
				getActivity().getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager manager = DataBaseManager.getInstance(helper);
		SQLiteDatabase sqLiteDatabase = manager.openDatabase();

		if (act == 0) {// 删除当前记录
			QuestionUtils.deleteBodyInfo(sqLiteDatabase,
					mqi.getQid(), mqi.getMyid());
		} else if (act == 1) {// 新增记录
			QuestionUtils.insertBodyInfo(sqLiteDatabase, mqi);
		} else {// 更新
			QuestionUtils.updateBodyInfo(sqLiteDatabase, mqi);
		}

		manager.closeDatabase();
	}

	/**
	 * 查询当前题目已保存的题干内容
	 */
	private List<MyQuBodyInfo> exitsBodyInfos(long questionId) {
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
				getActivity().getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager manager = DataBaseManager.getInstance(helper);
		SQLiteDatabase sqLiteDatabase = manager.openDatabase();
		List<MyQuBodyInfo> list = QuestionUtils.queryBodyInfo(
				sqLiteDatabase, myQuestionId);
		manager.closeDatabase();

		return list;
	}

	/**
	 * Builds the upload payload from the database rather than from bodyInfoList, so it sees rows
	 * that other activities wrote, such as options and explanations. It returns null when the
	 * question has no body rows, and also when any step throws. An example is a missing question
	 * row, where qList.get(0) fails. Image entries keep their local content in the text field
	 * until saveQuestion replaces it with a URL.
	 */
	private SaveQuestionInfo buildJson() {
		SaveQuestionInfo info = null;

		try {
			// 查询记录
			MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
					getActivity().getApplicationContext(), AppConfig.DB_VERSION);
			DataBaseManager manager = DataBaseManager.getInstance(helper);
			SQLiteDatabase sqLiteDatabase = manager.openDatabase();

			List<MyQuBodyInfo> bodyList = QuestionUtils.queryBodyInfo(
					sqLiteDatabase, myQuestionId);
			List<MyQuestionInfo> qList = QuestionUtils.queryQuestionInfo(
					sqLiteDatabase, myTopicId, myQuestionId);
			List<MyQuOptionInfo> optionList = QuestionUtils
					.queryOptionInfo(sqLiteDatabase, myQuestionId);
			List<MyQuExplainInfo> explainList = QuestionUtils
					.queryExplainInfo(sqLiteDatabase, myQuestionId);

			manager.closeDatabase();

			MyQuestionInfo myQuestionInfo = qList.get(0);

			info = new SaveQuestionInfo();

			info.setCourse(null);
			info.setType(myQuestionInfo.getTypeId());
			info.setCategory((long) categoryId);
			// A score of 0 is sent as null, so an unset score is not sent.
			if (myQuestionInfo.getScore() == 0) {
				info.setScore(null);
			} else {
				info.setScore((float) myQuestionInfo.getScore());
			}

			if (bodyList == null || bodyList.size() == 0) {// 无主体内容不给入库

				info.setBody(null);
				info = null;
			} else {
				ContentInfo[] infos = new ContentInfo[bodyList.size()];

				for (int i = 0; i < bodyList.size(); i++) {
					ContentInfo temp = new ContentInfo();

					MyQuBodyInfo gt = bodyList.get(i);

					// Only TEXT and IMAGE are mapped; any other content type leaves the
					// ContentInfo with no type or text.
					if (gt.getContentType().equals("TEXT")) {
						temp.setType("TEXT");
						temp.setText(gt.getContent());
					} else if (gt.getContentType().equals("IMAGE")) {
						temp.setType("IMAGE");
						temp.setText(gt.getContent());
					}

					infos[i] = temp;
				}
				info.setBody(infos);

				if (explainList == null || explainList.size() == 0) {
					info.setExplanation(null);
				} else {

					ContentInfo[] infosEx = new ContentInfo[explainList.size()];

					for (int i = 0; i < explainList.size(); i++) {
						ContentInfo temp = new ContentInfo();

						MyQuExplainInfo myQuExplainInfo = explainList.get(i);

						if (myQuExplainInfo.getContentType().equals(
								"TEXT")) {
							temp.setType("TEXT");
							temp.setText(myQuExplainInfo.getContent());
						} else if (myQuExplainInfo.getContentType().equals(
								"IMAGE")) {
							temp.setType("IMAGE");
							temp.setText(myQuExplainInfo.getContent());
						}

						infosEx[i] = temp;
					}

					info.setExplanation(infosEx);
				}

				// An option counts as correct only when isRight is 1, and an option with no
				// content rows is sent with null content.
				if (optionList == null || optionList.size() == 0) {
					info.setOptions(null);
				} else {
					QuestionOptionInfo[] questionOptionInfosList = new QuestionOptionInfo[optionList.size()];

					for (int i = 0; i < optionList.size(); i++) {
						QuestionOptionInfo tempQuestionOptionInfo = new QuestionOptionInfo();
						MyQuOptionInfo tempMyQuOptionInfo = optionList.get(i);

						tempQuestionOptionInfo
								.setLabel(tempMyQuOptionInfo.getLabel());
						tempQuestionOptionInfo
								.setCurrect(tempMyQuOptionInfo.getIsRight() == 1);

						List<MyQuOptionContentInfo> optionContentList = tempMyQuOptionInfo
								.getContentInfoList();
						if (optionContentList == null
								|| optionContentList.size() == 0) {
							tempQuestionOptionInfo.setContent(null);

						} else {
							ContentInfo[] cs = new ContentInfo[optionContentList
									.size()];

							tempQuestionOptionInfo.setContent(cs);

							for (int j = 0; j < optionContentList.size(); j++) {
								MyQuOptionContentInfo temp = optionContentList
										.get(j);

								ContentInfo ottemp = new ContentInfo();

								if (temp.getContentType().equals("TEXT")) {
									ottemp.setType("TEXT");
									ottemp.setText(temp.getContent());
								} else if (temp.getContentType().equals(
										"IMAGE")) {
									ottemp.setType("IMAGE");
									ottemp.setText(temp.getContent());
								}

								cs[j] = ottemp;
							}

						}

						questionOptionInfosList[i] = tempQuestionOptionInfo;
					}

					info.setOptions(questionOptionInfosList);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return info;

	}

	/**
	 * Encodes the content of the image entry with StringUtil.phtotBase64 and posts it as a jpg. It
	 * returns the data string from the response, which saveQuestion stores as the URL. A null
	 * response, a missing or non-zero code, or null data throws, and the whole save then fails.
	 */
	private String uploadImage(ContentInfo ci) throws Exception {
		UploadImgRequest uploadImgRequest = new UploadImgRequest();
		uploadImgRequest.setData(StringUtil.phtotBase64(ci.getText()));
		uploadImgRequest.setExtName("jpg");

		ServiceResponse<String> res = DefaultApiService
				.getDefaultApiService().uploadImg(uploadImgRequest);
		if (res == null || res.getCode() == null || res.getCode() != 0
				|| res.getData() == null) {
			throw new Exception("上传图片失败");
		} else {
			return res.getData();
		}
	}

	// act=1提交后进入发布页面，act=2追加题目，act=3存到题目库
	private void saveQuestion(SaveQuestionInfo sqi, final int act) {
		doAsync(new SaveQuestionInfo[] { sqi }, getActivity(),
				new CallEarliest<SaveQuestionInfo>() {
					@Override
					public void onCallEarliest() throws Exception {
						startProgressDialog(0);
					}
				}, new Callable<ServiceResponse, SaveQuestionInfo>() {

					@Override
					public ServiceResponse call(SaveQuestionInfo... params)
							throws Exception {
						ServiceResponse<Long> response = null;

						// 追加题目时，已提交过的题目直接返回已有的题目id
						if (act == 2) {
							MySQLiteOpenHelper helper = MySQLiteOpenHelper
									.getInstance(getActivity()
											.getApplicationContext(),
											AppConfig.DB_VERSION);
							DataBaseManager manager = DataBaseManager
									.getInstance(helper);
							SQLiteDatabase sqLiteDatabase = manager
									.openDatabase();
							List<MyQuestionInfo> qList = QuestionUtils
									.queryQuestionInfo(sqLiteDatabase, myTopicId,
											myQuestionId);
							manager.closeDatabase();

							MyQuestionInfo mqi = qList.get(0);

							if (mqi.getQuestionId() > 0) {
								response = new ServiceResponse<Long>();

								response.setCode(0);
								response.setReturnCode(200);
								response.setData(mqi.getQuestionId());

								return response;
							}
						}

						SaveQuestionRequest saveQuestionRequest = new SaveQuestionRequest();

						SaveQuestionInfo sqi = params[0];

						try {

							// 获取body部分
							ContentInfo[] infos = sqi.getBody();
							if (infos != null && infos.length > 0) {
								for (int i = 0; i < infos.length; i++) {
									ContentInfo ci = infos[i];
									if (ci.getType().equals("IMAGE")) {
										ci.setUrl(uploadImage(ci));
										ci.setText(null);
									}
								}
							}

							infos = sqi.getExplanation();
							if (infos != null && infos.length > 0) {
								for (int i = 0; i < infos.length; i++) {
									ContentInfo ci = infos[i];
									if (ci.getType().equals("IMAGE")) {
										ci.setUrl(uploadImage(ci));
										ci.setText(null);
									}
								}
							}

							QuestionOptionInfo[] qops = sqi.getOptions();
							if (qops != null && qops.length > 0) {
								for (QuestionOptionInfo op : qops) {
									infos = op.getContent();
									if (infos != null && infos.length > 0) {
										for (int i = 0; i < infos.length; i++) {
											ContentInfo ci = infos[i];
											if (ci.getType().equals(
													"IMAGE")) {
												ci.setUrl(uploadImage(ci));
												ci.setText(null);
											}
										}
									}
								}
							}

							saveQuestionRequest.setData(sqi);
							logcat.d("==save==", sqi.toString());
							response = DefaultApiService.getDefaultApiService()
									.saveQuestion(
											saveQuestionRequest);

						} catch (Exception e) {
							e.printStackTrace();
							response = null;
						}

						return response;
					}
				}, new Callback<ServiceResponse>() {

					@Override
					public void onCallback(ServiceResponse response) {
						stopProgressDialog(0);

						// Success needs code 0 and non-null data. The data is cast to Long and
						// stored as the server question id, which later end clicks and appends
						// read.
						if (response != null && response.getCode() != null
								&& response.getCode() == 0
								&& response.getData() != null) {

							MySQLiteOpenHelper helper = MySQLiteOpenHelper
									.getInstance(getActivity()
											.getApplicationContext(),
											AppConfig.DB_VERSION);
							DataBaseManager manager = DataBaseManager
									.getInstance(helper);
							SQLiteDatabase sqLiteDatabase = manager
									.openDatabase();

							MyQuestionInfo questionInfo = (QuestionUtils.queryQuestionInfo(
									sqLiteDatabase, myTopicId, myQuestionId)).get(0);
							questionInfo.setQuestionId((Long) response.getData());
							QuestionUtils.updateQuestionInfo(sqLiteDatabase, questionInfo);

							manager.closeDatabase();

							// Act 1 keeps the current question id and opens the publish page for a
							// result; acts 2 and 3 remove "my_question_id" so that init() starts
							// an empty question in the same topic.
							if (act == 1) {// 进入发布页面
								Intent intent = new Intent(getActivity(),
										PublishRewardQuActivity.class);
								intent.putExtra("topic_id", myTopicId);
								startActivityForResult(intent, PUBLISH_QUESTION);
								getActivity().overridePendingTransition(
										R.anim.in_from_right,
										R.anim.out_to_left);
							} else {// 开始编辑新题目

								SharedPreferences sp = PreferenceManager
										.getDefaultSharedPreferences(getActivity());
								SharedPreferences.Editor spEditor = sp.edit();
								spEditor.remove("my_question_id");
								spEditor.commit();

								init();

								if (act == 3) {
									Toast.makeText(getActivity(),
											getString(R.string.success_save),
											Toast.LENGTH_SHORT).show();
								}

							}

							return;
						}

						// Codes 99 and 210002 show the sensitive-word message; any other failure,
						// including a null response, shows the generic save error.
						if (response != null
								&& response.getCode() != null
								&& (response.getCode() == 99 || response
										.getCode() == 210002)) {
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.err_word_sensitive),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(),
									getString(R.string.err_save_question),
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	// 显示进度框，已在显示则无操作
	public void startProgressDialog(int pageIndex) {

		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(getActivity());
			myProgressDialog.setMessage("");
		}

		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}

	}

	// 关闭进度框
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Keeps the single TEXT body row in step with the EditText after every change, so each
	 * keystroke causes one database write. Only the first TEXT entry in bodyInfoList is used.
	 * Clearing the field deletes that row and removes it from the list, and the next non-empty
	 * text inserts a new row.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String tempContent = contentView.getText().toString();

			// 表示内容为空
			if (TextUtils.isEmpty(tempContent)) {// 若已有文字题干记录，则删除
				MyQuBodyInfo mui = null;
				for (MyQuBodyInfo temp : bodyInfoList) {
					if (temp.getContentType().equals("TEXT")) {
						mui = temp;
						break;
					}
				}

				if (mui != null) {
					bodyDB(mui, 0);// 从数据库中移除
					bodyInfoList.remove(mui);
				}

				return;
			}

			MyQuBodyInfo mui = null;
			// 判断一下是否存在内容，存在则不新增
			for (MyQuBodyInfo temp : bodyInfoList) {
				if (temp.getContentType().equals("TEXT")) {
					mui = temp;
					break;
				}
			}

			// No TEXT entry yet means this is the first text of the question, so the row is
			// inserted with act 1; later edits update it with act 2.
			if (mui == null) {
				mui = new MyQuBodyInfo();
				mui.setQid(myQuestionId);
				mui.setContent(tempContent);
				mui.setContentType("TEXT");

				bodyDB(mui, 1);
				bodyInfoList.add(mui);
			} else {
				mui.setContent(tempContent);
				bodyDB(mui, 2);
			}
		}
	};
}
