/*
 * Lets the user edit the answer options, the correct-answer marks and the explanation of one
 * stored question, writing each change to SQLite as it happens rather than on exit. onCreate reads
 * the question type and id from the intent, and init loads or seeds the options and explanation,
 * then builds one inflated row per option plus a radio group of their labels. Row buttons carry
 * their row view as tag and each row carries its MyQuOptionInfo, so click handlers climb from
 * button to row to model. Text and photo editors are started for a result, and tempView remembers
 * which row launched them until onActivityResult applies the returned changes.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.dddd.R;
import com.pelvelix.model.MyContentInfo;
import com.pelvelix.model.MyQuExplainInfo;
import com.pelvelix.model.MyQuOptionContentInfo;
import com.pelvelix.model.MyQuOptionInfo;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.pelvelix.sqlite.QuestionUtils;
import com.pelvelix.util.DeviceUtil;
import com.pelvelix.util.StringUtil;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.widget.MultiLineRadioGroup;
import com.pelvelix.util.AppConfig;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * *************************************************************************
 * q_option_setup.xml（修改、补充题目信息 - 设置题目选项）
 */
public class QuOptionSetActivity extends AbstractFragmentActivity
		implements View.OnClickListener, MultiLineRadioGroup.OnCheckedChangedListener {

	private final String TAG = QuOptionSetActivity.class.getSimpleName();
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell
	 * option-text, option-photo and explanation-photo results apart, so the three values must stay
	 * distinct.
	 */
	private final int EDIT_TXT = 70;
	private final int EDIT_OPTION_PHOTO = 71;
	private final int EDIT_EXPLAIN_PHOTO = 72;

	/**
	 * Both come from the launching intent and default to 0 when the extras are absent; the type
	 * decides the starting option count, the choice mode and which row controls appear.
	 */
	private int qTypeId;
	private long questionId;

	private EditText contentView;
	private Button cameraBtn, atlasBtn;
	private LinearLayout optionLy, labelLy;
	private LinearLayout explainImgLy;

	private MultiLineRadioGroup radioGroup;

	private List<MyQuOptionInfo> optionInfoList; // 题目选项信息
	private List<MyQuExplainInfo> explainInfoList; // 题目解释信息

	private int optionCount = 0; // 选项数量
	/**
	 * Row view whose text or photo editor was opened last; set in onClick for txtBtn and photoBtn
	 * and read in onActivityResult, so those results depend on a click having set it first.
	 */
	private View tempView;

	/**
	 * Views must be looked up before init runs, because init fills optionLy, the radio group and
	 * explainImgLy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_option_setup);
		if (getIntent() != null) {
			qTypeId = getIntent().getIntExtra("type", 0);
			questionId = getIntent().getLongExtra("question_id", 0l);
		}

		findViewById();
		init();
	}

	public void findViewById() {
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText(getResources().getString(R.string.q_basic_option));

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		Button doneBtn = (Button) findViewById(R.id.btn_right);
		doneBtn.setVisibility(View.VISIBLE);
		doneBtn.setBackgroundResource(R.drawable.transparent);
		doneBtn.setText(getResources().getString(R.string.btn_done));
		doneBtn.setOnClickListener(this);

		contentView = (EditText) findViewById(R.id.content);
		// textWatcher is a field initializer, so it already exists here even though it is declared
		// further down.
		contentView.addTextChangedListener(textWatcher);
		cameraBtn = (Button) findViewById(R.id.cameraBtn);
		cameraBtn.setOnClickListener(this);
		atlasBtn = (Button) findViewById(R.id.altasBtn);
		atlasBtn.setOnClickListener(this);
		optionLy = (LinearLayout) findViewById(R.id.optionLy);
		labelLy = (LinearLayout) findViewById(R.id.labelLy);
		radioGroup = (MultiLineRadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckChangedListener(this);
		explainImgLy = (LinearLayout) findViewById(R.id.explainImgLy);
	}

	private void init() {

		// Types 0, 1 and 3 start with four options and type 2 with two; any other type keeps 0,
		// which hides the option and answer areas below.
		if (qTypeId == 0
				|| qTypeId == 1
				|| qTypeId == 3) {
			optionCount = 4;
		} else if (qTypeId == 2) {
			optionCount = 2;
		}
		// 没有选项时，隐藏底部正确答案
		if (optionCount == 0) {
			optionLy.setVisibility(View.GONE);
			labelLy.setVisibility(View.GONE);
		} else {
			// The query may return null, which is replaced by an empty list so the size checks
			// below cannot fail.
			optionInfoList = existsOptionsForId(questionId);
			if (optionInfoList == null) {
				optionInfoList = new ArrayList<MyQuOptionInfo>();
			}

			if (optionInfoList.size() == 0) {
				// Seeding only happens when the database holds no options for this question, so
				// reopening the screen keeps earlier edits. For type 2 each seeded option also
				// gets a TEXT content, the first "正确" and the other "错误".
				if (qTypeId == 2) {
					MySQLiteOpenHelper helper = MySQLiteOpenHelper
							.getInstance(getApplicationContext(), AppConfig.DB_VERSION);
					DataBaseManager manager = DataBaseManager.getInstance(helper);
					SQLiteDatabase database = manager.openDatabase();
					// insert db
					for (int i = 0; i < optionCount; i++) {
						MyQuOptionInfo optionInfo = new MyQuOptionInfo();
						optionInfo.setQid(questionId);
						optionInfoList.add(i, optionInfo);

						// Labels come from the 1-based position through digitToLetter.
						String label = StringUtil.digitToLetter(i + 1);
						optionInfo.setLabel(label);

						List<MyQuOptionContentInfo> contentInfoList = new ArrayList<MyQuOptionContentInfo>();
						MyQuOptionContentInfo contentInfo = new MyQuOptionContentInfo();
						contentInfo.setQid(questionId);
						contentInfo.setContentType("TEXT");
						if (i == 0) {
							contentInfo.setContent("正确");
						} else {
							contentInfo.setContent("错误");
						}
						contentInfoList.add(contentInfo);
						optionInfo.setContentInfoList(contentInfoList);

						// The option is inserted before its content so that the content's oid can
						// be taken from the option's myid read right after the insert.
						QuestionUtils.insertOptionInfo(database, optionInfo);
						contentInfo.setOid(optionInfo.getMyid());
						QuestionUtils.insertOptionContentInfo(database,
								contentInfo);
					}
					manager.closeDatabase();
				} else {
					MySQLiteOpenHelper helper = MySQLiteOpenHelper
							.getInstance(getApplicationContext(), AppConfig.DB_VERSION);
					DataBaseManager manager = DataBaseManager.getInstance(helper);
					SQLiteDatabase database = manager.openDatabase();
					// insert db
					for (int i = 0; i < optionCount; i++) {
						MyQuOptionInfo optionInfo = new MyQuOptionInfo();
						optionInfo.setQid(questionId);
						// add(i, ...) on a list that starts empty just appends, since i equals the
						// size on each pass.
						optionInfoList.add(i, optionInfo);

						String label = StringUtil.digitToLetter(i + 1);
						optionInfo.setLabel(label);

						QuestionUtils.insertOptionInfo(database, optionInfo);
					}
					manager.closeDatabase();
				}

			}

			// The count is re-read from the list because stored options need not match the default
			// count for the type.
			optionCount = optionInfoList.size();
			// 解析数据并显示
			for (int i = 0; i < optionCount; i++) {
				MyQuOptionInfo optionInfo = optionInfoList.get(i);
				View view = initOptionItem(optionInfo);
				optionLy.addView(view);
			}
			// Types 0 and 2 pass true and every other type false; this runs after the rows exist
			// and before rightAnswerLayout fills the group.
			if (qTypeId != 0 && qTypeId != 2) {
				radioGroup.setChoiceMode(false);
			} else {
				radioGroup.setChoiceMode(true);
			}
			rightAnswerLayout();
		}

		// A TEXT entry fills the edit box and other entries become thumbnails. Setting the text
		// fires textWatcher, which by then sees the loaded list and writes the same TEXT entry
		// back through an update.
		explainInfoList = exitsExplainInfos(questionId);
		if (explainInfoList == null) {
			explainInfoList = new ArrayList<MyQuExplainInfo>();
		}

		for (int i = 0; i < explainInfoList.size(); i++) {
			if (explainInfoList.get(i).getContentType().equals("TEXT")) {
				contentView.setText(explainInfoList.get(i).getContent());
			} else {
				View view = explainForPhoto(explainInfoList.get(i));
				if (view != null) {
					explainImgLy.addView(view);
				}
			}
		}
	}

	/**
	 * Reads every option of qid between openDatabase and closeDatabase; a null result is handled
	 * by init.
	 */
	private List<MyQuOptionInfo> existsOptionsForId(long qid) {
		List<MyQuOptionInfo> list = null;
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
				getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager manager = DataBaseManager.getInstance(helper);
		SQLiteDatabase database = manager.openDatabase();
		// query db
		list = QuestionUtils.queryOptionInfo(database, qid);
		manager.closeDatabase();

		return list;
	}

	/**
	 * Inflates with no parent because the caller adds the row to optionLy. Each control's tag is
	 * the row so onClick can reach it, and the row's tag is set to the option last so add, delete,
	 * relabel and onActivityResult can read the model back.
	 */
	private View initOptionItem(MyQuOptionInfo optionInfo) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.q_option_item, null, false);

		TextView labelView = (TextView) view.findViewById(R.id.label);
		Button imageView = (Button) view.findViewById(R.id.photoBtn);
		Button voiceView = (Button) view.findViewById(R.id.voiceBtn);
		TextView txtView = (TextView) view.findViewById(R.id.txtBtn);
		Button plusBtn = (Button) view.findViewById(R.id.plusBtn);
		Button addBtn = (Button) view.findViewById(R.id.addBtn);

		// For type 2 none of the controls gets a click listener, so the seeded texts cannot be
		// opened for editing from this screen.
		if (qTypeId == 2) { // 判断题不要图片、音频
			imageView.setVisibility(View.GONE);
			voiceView.setVisibility(View.GONE);
			plusBtn.setVisibility(View.GONE);
			addBtn.setVisibility(View.GONE);
		} else {

			imageView.setOnClickListener(this);
			imageView.setTag(view);
			voiceView.setOnClickListener(this);
			voiceView.setTag(view);
			txtView.setOnClickListener(this);
			txtView.setTag(view);
			plusBtn.setOnClickListener(this);
			plusBtn.setTag(view);
			addBtn.setOnClickListener(this);
			addBtn.setTag(view);
		}

		labelView.setText(optionInfo.getLabel());

		List<MyQuOptionContentInfo> contentInfoList = optionInfo
				.getContentInfoList();
		// Several entries of one type all light the same control; for TEXT the last entry's
		// content is what stays shown.
		if (contentInfoList != null && contentInfoList.size() > 0) {
			for (int i = 0; i < contentInfoList.size(); i++) {
				MyQuOptionContentInfo contentInfo = contentInfoList.get(i);
				String contentType = contentInfo.getContentType();
				if ("TEXT".equals(contentType)) {
					txtView.setVisibility(View.VISIBLE);
					txtView.setText(contentInfo.getContent());
				} else if ("IMAGE".equals(contentType)) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setBackgroundResource(R.drawable.ic_option_set_photo_h);
				} else if ("VOICE".equals(contentType)) {
					voiceView.setVisibility(View.VISIBLE);
					voiceView.setBackgroundResource(R.drawable.ic_option_set_voice_h);
				}
			}
		}
		view.setTag(optionInfo); // 设置参数

		return view;
	}

	/**
	 * Rebuilds the group from scratch so its labels and checks follow optionInfoList after any add
	 * or delete. Group position i is list index i, which onItemChecked relies on; with isRight set
	 * on indices 0 and 2 of four, positions 0 and 2 are checked.
	 */
	private void rightAnswerLayout() {

		List<String> options = new ArrayList<String>();
		List<Integer> selectedItems = new ArrayList<Integer>();
		for (int i = 0; i < optionInfoList.size(); i++) {
			MyQuOptionInfo optionInfo = optionInfoList.get(i);
			options.add(optionInfo.getLabel());
			if (optionInfo.getIsRight() > 0) {
				selectedItems.add(i);
			}
		}

		radioGroup.removeAll();
		radioGroup.addAll(options);
		for (int i = 0; i < selectedItems.size(); i++) {
			radioGroup.setItemChecked(selectedItems.get(i));
		}
	}

	/**
	 * Keeps the first TEXT explanation entry in step with the edit box on every change: empty text
	 * deletes it, the first text inserts one, later edits update it. It reads explainInfoList, so
	 * it assumes init has already assigned that list.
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
			String contentText = contentView.getText().toString();
			MyQuExplainInfo optionContentInfo = null;
			if (TextUtils.isEmpty(contentText)) {
				for (MyQuExplainInfo cInfo : explainInfoList) {
					if (cInfo.getContentType().equals("TEXT")) {
						explainDB(cInfo, 0);
						// Returning right after the remove leaves the for-each before its iterator
						// advances, which could otherwise throw ConcurrentModificationException.
						explainInfoList.remove(cInfo);
						return;
					}
				}
				// Empty text with no stored TEXT entry leaves nothing to delete.
				return;

			}

			for (MyQuExplainInfo cInfo : explainInfoList) {
				if (cInfo.getContentType().equals("TEXT")) {
					optionContentInfo = cInfo;
					break;
				}
			}

			if (optionContentInfo == null) {
				optionContentInfo = new MyQuExplainInfo();
				optionContentInfo.setQid(questionId);
				optionContentInfo.setContent(contentText);
				optionContentInfo.setContentType("TEXT");
				explainDB(optionContentInfo, 1);
				explainInfoList.add(optionContentInfo);
			} else {
				optionContentInfo.setContent(contentText);
				explainDB(optionContentInfo, 2);
			}
		}
	};

	/**
	 * Same query pattern as existsOptionsForId, for the explanation entries of qid.
	 */
	private List<MyQuExplainInfo> exitsExplainInfos(long qid) {
		List<MyQuExplainInfo> list = null;
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
				getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager manager = DataBaseManager.getInstance(helper);
		SQLiteDatabase database = manager.openDatabase();
		// query db
		list = QuestionUtils.queryExplainInfo(database, qid);
		manager.closeDatabase();

		return list;
	}

	/**
	 * Treats the entry's content as a file looked up through DeviceUtil.existsFile and returns
	 * null when no file is found, which callers skip.
	 */
	private View explainForPhoto(MyQuExplainInfo contentInfo) {
		View v = null;
		File file = DeviceUtil.existsFile(this, contentInfo.getContent());
		if (file != null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.q_photo_edit_item, null, false);
			ImageView imageView = (ImageView) v.findViewById(R.id.photo);
			imageView.setClickable(true);
			imageView.setOnClickListener(this);
			// Square thumbnail side from integer division: with screenWidth 1080, (1080 - 50) / 5
			// gives 206 pixels.
			int width = (screenWidth - 50) / 5;
			Picasso.with(this).load(file).placeholder(R.drawable.ic_question).resize(width, width)
					.into(imageView);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Back and done both only close the screen, as each edit has already been written to the
		// database.
		case R.id.btn_right:
			finish();
			break;
		// This case has an empty block and no break, so tapping an explanation thumbnail runs the
		// same picker launch as the camera and album buttons.
		case R.id.photo: {

		}
		case R.id.cameraBtn:
		case R.id.altasBtn: {

			if (explainInfoList == null) {
				explainInfoList = new ArrayList<MyQuExplainInfo>();
			}

			// Only IMAGE entries are sent, copied into MyContentInfo with their myid, which
			// onActivityResult later matches returned entries against.
			List<MyQuExplainInfo> list = new ArrayList<MyQuExplainInfo>();
			for (int i = 0; i < explainInfoList.size(); i++) {
				if ("IMAGE".equals(explainInfoList.get(i).getContentType())) {
					list.add(explainInfoList.get(i));
				}
			}

			MyContentInfo[] myExif = new MyContentInfo[list.size()];
			for (int i = 0; i < list.size(); i++) {
				MyContentInfo mci = new MyContentInfo();
				mci.setMyid(list.get(i).getMyid());
				mci.setContent(list.get(i).getContent());
				mci.setContentType(list.get(i).getContentType());

				myExif[i] = mci;
			}

			Intent intent = new Intent(QuOptionSetActivity.this,
					QuSetPhotoActivity.class);
			intent.putExtra("option_content_photo", myExif);
			// "from" is 1 for the camera button and 0 for the album button; the option photo path
			// below sends no "from".
			if (v.getId() == R.id.cameraBtn) {
				intent.putExtra("from", 1);
			} else if (v.getId() == R.id.altasBtn) {
				intent.putExtra("from", 0);
			}
			startActivityForResult(intent, EDIT_EXPLAIN_PHOTO);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
			break;
		case R.id.photoBtn: {
			// The button's tag is its row and the row's tag is the option, as set in
			// initOptionItem.
			View parentView = (View) v.getTag();
			tempView = parentView;
			MyQuOptionInfo optionInfo = (MyQuOptionInfo) parentView.getTag();
			if (optionInfo != null) {
				List<MyQuOptionContentInfo> contentInfoList = optionInfo
						.getContentInfoList();
				List<MyQuOptionContentInfo> list = new ArrayList<MyQuOptionContentInfo>();
				if (contentInfoList != null && contentInfoList.size() > 0) {
					for (MyQuOptionContentInfo mqo : contentInfoList) {
						if ("IMAGE".equals(mqo.getContentType())) {
							list.add(mqo);
						}
					}

				}
				MyContentInfo[] myExif = new MyContentInfo[list.size()];
				for (int i = 0; i < list.size(); i++) {
					MyContentInfo mci = new MyContentInfo();
					mci.setMyid(list.get(i).getMyid());
					mci.setContent(list.get(i).getContent());
					mci.setContentType(list.get(i).getContentType());

					myExif[i] = mci;
				}

				Intent intent = new Intent(QuOptionSetActivity.this,
						QuSetPhotoActivity.class);
				intent.putExtra("option_content_photo", myExif);
				startActivityForResult(intent, EDIT_OPTION_PHOTO);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		}
			break;
		case R.id.voiceBtn:
			break;
		case R.id.txtBtn: {
			View parentView = (View) v.getTag();
			tempView = parentView;
			MyQuOptionInfo optionInfo = (MyQuOptionInfo) parentView.getTag();
			if (optionInfo != null) {

				List<MyQuOptionContentInfo> contentInfoList = optionInfo
						.getContentInfoList();
				MyQuOptionContentInfo optionContentInfo = null;
				if (contentInfoList != null && contentInfoList.size() > 0) {
					for (MyQuOptionContentInfo contentInfo : contentInfoList) {
						if ("TEXT".equals(contentInfo.getContentType())) {
							optionContentInfo = contentInfo;
							break;
						}
					}
				}

				// With no TEXT content yet, an empty one is added to the option's list and
				// inserted before the editor opens, so the EDIT_TXT result has an entry whose myid
				// it can match.
				if (optionContentInfo == null) {
					optionContentInfo = new MyQuOptionContentInfo();
					optionContentInfo.setQid(optionInfo.getQid());
					optionContentInfo.setOid(optionInfo.getMyid());
					optionContentInfo.setContentType("TEXT");
					optionContentInfo.setContent("");
					optionInfo.getContentInfoList().add(optionContentInfo);
					optionDB(optionContentInfo, 1);
				}
				MyContentInfo myContentInfo = new MyContentInfo();
				myContentInfo.setMyid(optionContentInfo.getMyid());
				myContentInfo.setContent(optionContentInfo.getContent());
				myContentInfo.setContentType(optionContentInfo.getContentType());

				Intent intent = new Intent(QuOptionSetActivity.this,
						QuOptionSetTxtActivity.class);
				intent.putExtra("option_content_txt", myContentInfo);
				startActivityForResult(intent, EDIT_TXT);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		}
			break;
		case R.id.plusBtn: { // "-"
			deleteOptionItem(v);
		}
			break;
		case R.id.addBtn: { // "+"
			addOptionItem(v);
		}
			break;
		}
	}

	/**
	 * Refuses past six options. The passed view is the clicked "+" button, whose tag chain leads
	 * to the option. The new option goes right after the clicked one in both list and layout,
	 * keeping their positions equal; clicking "+" on the second of four puts it at index 2, giving
	 * five.
	 */
	private void addOptionItem(View parentView) {
		if (optionInfoList.size() >= 6) {
			Toast.makeText(this, "选项不能超过6个", Toast.LENGTH_SHORT).show();
			return;
		}

		parentView = (View) parentView.getTag();
		if (parentView != null) {
			MyQuOptionInfo optionInfo = (MyQuOptionInfo) parentView.getTag();
			if (optionInfo != null) {
				int index = optionInfoList.indexOf(optionInfo);

				MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
						getApplicationContext(), AppConfig.DB_VERSION);
				DataBaseManager manager = DataBaseManager.getInstance(helper);
				SQLiteDatabase database = manager.openDatabase();
				MyQuOptionInfo option = new MyQuOptionInfo();
				option.setQid(questionId);
				optionInfoList.add(index + 1, option);

				// reOrderOptionItems below resets the in-memory and displayed labels of every row
				// by layout position.
				String label = StringUtil.digitToLetter(index + 1);
				option.setLabel(label);
				QuestionUtils.insertOptionInfo(database, option);
				manager.closeDatabase();

				View subView = initOptionItem(option);
				optionLy.addView(subView, index + 1);
				reOrderOptionItems();
				rightAnswerLayout();
				return;
			}
		}
		// Reached only when the tag chain yields no row or no option.
		Toast.makeText(this, getString(R.string.err_add_option_item),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Keeps at least one option. The database row is deleted first, and the view and model are
	 * removed only when deleteOptionInfo reports success; otherwise an error toast is shown and
	 * the screen is left unchanged.
	 */
	private void deleteOptionItem(View parentView) {
		if (optionInfoList.size() <= 1) {
			Toast.makeText(this, "至少要一个选项", Toast.LENGTH_SHORT).show();
			return;
		}

		parentView = (View) parentView.getTag();
		if (parentView != null) {
			MyQuOptionInfo optionInfo = (MyQuOptionInfo) parentView.getTag();
			if (optionInfo != null) {

				MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
						getApplicationContext(), AppConfig.DB_VERSION);
				DataBaseManager manager = DataBaseManager.getInstance(helper);
				SQLiteDatabase database = manager.openDatabase();
				boolean flag = QuestionUtils.deleteOptionInfo(database,
						questionId, optionInfo.getMyid());
				manager.closeDatabase();
				if (flag) {
					optionLy.removeView(parentView);
					optionInfoList.remove(optionInfo);
					reOrderOptionItems();
					rightAnswerLayout();
					return;
				}
			}
		}
		Toast.makeText(this, getString(R.string.err_delete_option_item),
				Toast.LENGTH_SHORT).show();
	}

	private void reOrderOptionItems() {
		// This local count shadows the field. Each row of optionLy, in layout order, gets the
		// label of its 1-based position on both its label view and its option, so every child must
		// be a row built by initOptionItem.
		int optionCount = optionLy.getChildCount();
		for (int i = 0; i < optionCount; i++) {
			View parentView = optionLy.getChildAt(i);
			String label = StringUtil.digitToLetter(i + 1);

			TextView labelView = (TextView) parentView.findViewById(R.id.label);
			labelView.setText(label);

			MyQuOptionInfo optionInfo = (MyQuOptionInfo) parentView.getTag();
			optionInfo.setLabel(label);
		}
	}

	/**
	 * Ignores position and checked and rebuilds all flags from the group's current checked set,
	 * then writes the whole list. With positions 1 and 3 checked among four options, the flags
	 * become 0, 1, 0, 1; positions past the list end are skipped.
	 */
	@Override
	public void onItemChecked(MultiLineRadioGroup group, int position,
			boolean checked) {
		int[] selectedItems = group.getCheckedItems();

		for (int i = 0; i < optionInfoList.size(); i++) {
			optionInfoList.get(i).setIsRight(0); // 先全部设置没选中
		}

		if (selectedItems != null) {
			for (int i = 0; i < selectedItems.length; i++) {
				if (selectedItems[i] < optionInfoList.size()) {
					optionInfoList.get(selectedItems[i]).setIsRight(1); // 按选中项设置选中
				}
			}
		}
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
				getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager manager = DataBaseManager.getInstance(helper);
		SQLiteDatabase database = manager.openDatabase();
		QuestionUtils.updateOptionRightAnswer(database, optionInfoList);
		manager.closeDatabase();
	}

	/**
	 * act 0 deletes by oid and myid, 1 inserts, and any other value updates; each call opens and
	 * closes the database itself.
	 */
	private void optionDB(MyQuOptionContentInfo contentInfo, int act) {
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
				getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager manager = DataBaseManager.getInstance(helper);
		SQLiteDatabase database = manager.openDatabase();
		if (act == 0) {
			QuestionUtils.deleteOptionContentInfo(database,
					contentInfo.getOid(), contentInfo.getMyid());
		} else if (act == 1) {
			QuestionUtils.insertOptionContentInfo(database, contentInfo);
		} else {
			QuestionUtils.updateOptionContentInfo(database, contentInfo);
		}
		manager.closeDatabase();
	}

	/**
	 * Same dispatch as optionDB for explanation entries, deleting by qid and myid.
	 */
	private void explainDB(MyQuExplainInfo explainInfo, int act) {
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
				getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager manager = DataBaseManager.getInstance(helper);
		SQLiteDatabase database = manager.openDatabase();
		if (act == 0) {
			QuestionUtils.deleteExplainInfo(database, explainInfo.getQid(),
					explainInfo.getMyid());
		} else if (act == 1) {
			QuestionUtils.insertExplainInfo(database, explainInfo);
		} else {
			QuestionUtils.updateExplainInfo(database, explainInfo);
		}
		manager.closeDatabase();
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled editor leaves lists, views and database unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == EDIT_TXT) {
				// 选项描述 (文字)
				MyContentInfo myContentInfo = data
						.getParcelableExtra("option_content_txt");

				// The returned entry is matched by myid against the option's contents; empty text
				// deletes the row, drops it from the list and clears the shown text, otherwise the
				// content is updated and shown. The break after each change stops the for-each
				// before it advances.
				MyQuOptionInfo optionInfo = (MyQuOptionInfo) tempView.getTag();
				if (optionInfo != null) {
					List<MyQuOptionContentInfo> contentInfoList = optionInfo
							.getContentInfoList();
					if (contentInfoList != null && contentInfoList.size() > 0) {
						for (MyQuOptionContentInfo mco : contentInfoList) {
							if (myContentInfo.getMyid() == mco.getMyid()) {
								if (TextUtils.isEmpty(myContentInfo
										.getContent())) {
									optionDB(mco, 0);
									contentInfoList.remove(mco);
									((TextView) tempView
											.findViewById(R.id.txtBtn))
											.setText("");
									break;
								}
								mco.setContent(myContentInfo.getContent());
								optionDB(mco, 2);
								((TextView) tempView.findViewById(R.id.txtBtn))
										.setText(myContentInfo.getContent());
								break;
							}
						}
					}
				}
			} else if (requestCode == EDIT_OPTION_PHOTO) {
				// The photo editor returns three arrays: kept entries with possibly new content,
				// deleted entries and new entries; a missing or empty extra leaves its array null.
				MyContentInfo[] myExif = null;
				MyContentInfo[] myExifDel = null;
				MyContentInfo[] myExifAdd = null;

				Parcelable[] myContentInfo = data
						.getParcelableArrayExtra("option_content_photo");
				if (myContentInfo != null && myContentInfo.length > 0) {
					myExif = new MyContentInfo[myContentInfo.length];
					for (int i = 0; i < myContentInfo.length; i++) {
						myExif[i] = (MyContentInfo) myContentInfo[i];
					}
				}
				myContentInfo = null;
				myContentInfo = data
						.getParcelableArrayExtra("option_content_photo_del");
				if (myContentInfo != null && myContentInfo.length > 0) {
					myExifDel = new MyContentInfo[myContentInfo.length];
					for (int i = 0; i < myContentInfo.length; i++) {
						myExifDel[i] = (MyContentInfo) myContentInfo[i];
					}
				}
				myContentInfo = null;
				myContentInfo = data
						.getParcelableArrayExtra("option_content_photo_add");
				if (myContentInfo != null && myContentInfo.length > 0) {
					myExifAdd = new MyContentInfo[myContentInfo.length];
					for (int i = 0; i < myContentInfo.length; i++) {
						myExifAdd[i] = (MyContentInfo) myContentInfo[i];
					}
				}

				MyQuOptionInfo optionInfo = (MyQuOptionInfo) tempView.getTag();
				if (optionInfo != null) {
					List<MyQuOptionContentInfo> contentInfoList = optionInfo
							.getContentInfoList();
					List<MyQuOptionContentInfo> contentInfoTempList = new ArrayList<MyQuOptionContentInfo>();
					// Only IMAGE entries are matched, by myid. Deleted ones are gathered and
					// removed after the loop, since removing from contentInfoList while iterating
					// it would break the for-each.
					for (MyQuOptionContentInfo mco : contentInfoList) {
						if (mco.getContentType().equals("IMAGE")) {
							if (myExif != null && myExif.length > 0) {
								for (MyContentInfo mci : myExif) {
									if (mco.getMyid() == mci.getMyid()) {
										mco.setContent(mci.getContent());
										optionDB(mco, 2);
										break;
									}
								}
							}

							if (myExifDel != null && myExifDel.length > 0) {
								for (MyContentInfo mci : myExifDel) {
									if (mco.getMyid() == mci.getMyid()) {
										contentInfoTempList.add(mco);
										optionDB(mco, 0);
										break;
									}
								}
							}
						}
					}

					if (contentInfoTempList.size() > 0) {
						contentInfoList.removeAll(contentInfoTempList);
					}

					// New entries take qid and oid from the option and keep the type returned by
					// the editor.
					if (myExifAdd != null && myExifAdd.length > 0) {
						for (MyContentInfo mci : myExifAdd) {
							MyQuOptionContentInfo mqcii = new MyQuOptionContentInfo();
							mqcii.setQid(optionInfo.getQid());
							mqcii.setOid(optionInfo.getMyid());
							mqcii.setContent(mci.getContent());
							mqcii.setContentType(mci.getContentType());

							optionDB(mqcii, 1);
							contentInfoList.add(mqcii);
						}
					}
					// The highlighted icon follows whether any IMAGE entry remains, as when the
					// row is built.
					boolean hasImage = false;
					for (MyQuOptionContentInfo mco : contentInfoList) {
						if ("IMAGE".equals(mco.getContentType())) {
							hasImage = true;
							break;
						}
					}
					if (!hasImage) {
						tempView.findViewById(R.id.photoBtn)
								.setBackgroundResource(
										R.drawable.ic_option_set_photo);
					} else {
						tempView.findViewById(R.id.photoBtn)
								.setBackgroundResource(
										R.drawable.ic_option_set_photo_h);
					}

				}
			} else if (requestCode == EDIT_EXPLAIN_PHOTO) {
				MyContentInfo[] myExif = null;
				MyContentInfo[] myExifDel = null;
				MyContentInfo[] myExifAdd = null;
				Parcelable[] myContentInfo = data
						.getParcelableArrayExtra("option_content_photo");
				if (myContentInfo != null && myContentInfo.length > 0) {
					myExif = new MyContentInfo[myContentInfo.length];
					for (int i = 0; i < myContentInfo.length; i++) {
						myExif[i] = (MyContentInfo) myContentInfo[i];
					}
				}
				myContentInfo = null;
				myContentInfo = data
						.getParcelableArrayExtra("option_content_photo_del");
				if (myContentInfo != null && myContentInfo.length > 0) {
					myExifDel = new MyContentInfo[myContentInfo.length];
					for (int i = 0; i < myContentInfo.length; i++) {
						myExifDel[i] = (MyContentInfo) myContentInfo[i];
					}
				}
				myContentInfo = null;
				myContentInfo = data
						.getParcelableArrayExtra("option_content_photo_add");
				if (myContentInfo != null && myContentInfo.length > 0) {
					myExifAdd = new MyContentInfo[myContentInfo.length];
					for (int i = 0; i < myContentInfo.length; i++) {
						myExifAdd[i] = (MyContentInfo) myContentInfo[i];
					}
				}

				// Same three-way merge as for option photos, applied to the explanation entries.
				List<MyQuExplainInfo> explainInfos = new ArrayList<MyQuExplainInfo>();
				for (MyQuExplainInfo mqc : explainInfoList) {
					if (mqc.getContentType().equals("IMAGE")) {
						if (myExif != null && myExif.length > 0) {
							for (MyContentInfo mci : myExif) {
								if (mqc.getMyid() == mci.getMyid()) {
									mqc.setContent(mci.getContent());
									explainDB(mqc, 2);
									break;
								}
							}
						}

						if (myExifDel != null && myExifDel.length > 0) {
							for (MyContentInfo mci : myExifDel) {
								if (mqc.getMyid() == mci.getMyid()) {
									explainInfos.add(mqc);
									explainDB(mqc, 0);
									break;
								}
							}
						}
					}
				}

				if (explainInfos.size() > 0) {
					explainInfoList.removeAll(explainInfos);
				}

				// New explanation entries are tied to the question through questionId.
				if (myExifAdd != null && myExifAdd.length > 0) {
					for (MyContentInfo mci : myExifAdd) {
						MyQuExplainInfo mqo = new MyQuExplainInfo();
						mqo.setQid(questionId);
						mqo.setContent(mci.getContent());
						mqo.setContentType(mci.getContentType());

						explainDB(mqo, 1);
						explainInfoList.add(mqo);
					}
				}

				// The thumbnail strip is rebuilt from the full list; TEXT entries also pass
				// through explainForPhoto and add a view only when existsFile returns a file for
				// their content.
				explainImgLy.removeAllViews();
				for (int i = 0; i < explainInfoList.size(); i++) {
					View view = explainForPhoto(explainInfoList.get(i));
					if (view != null) {
						explainImgLy.addView(view);
					}
				}

			}
		}
	}

	/**
	 * Every close path goes through here, so the back transition always plays.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	/**
	 * Created lazily on the first start and reused afterwards; waitItem is not read by either
	 * method below.
	 */
	private ProgressDialogCustom myProgressDialog = null;

	@Override
	public void startProgressDialog(int waitItem) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}

		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	@Override
	public void stopProgressDialog(int waitItem) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Back closes through finish so its transition plays; every key returns false and
	 * super.onKeyDown is not called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
