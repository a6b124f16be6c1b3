/*
 * Lets the user compose the body of a public question, made of one text part and any number of
 * image parts, and keeps every part in the local SQLite store as it changes. The current draft is
 * keyed by a topic id and a question id held in default SharedPreferences. Each id is created from
 * the current time when it is missing, and init makes sure both rows exist and then redraws the
 * screen. Text edits are written through textWatcher. Image edits are made in QuSetPhotoActivity,
 * which returns arrays of changed, deleted and added images. Next rewrites the question row,
 * builds the payload from the database, uploads the images and saves in the background, then opens
 * PublishPublicQuActivity; on return, init reloads the draft.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvelix.activity.PublishPublicQuActivity;
import com.pelvelix.activity.QuSetPhotoActivity;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.model.MyContentInfo;
import com.pelvelix.model.MyQuBodyInfo;
import com.pelvelix.model.MyQuestionInfo;
import com.pelvelix.model.MyTopicInfo;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.pelvelix.sqlite.QuestionUtils;
import com.pelvelix.util.DeviceUtil;
import com.pelvelix.util.StringUtil;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.util.AppConfig;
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
 * The fragment is its own click listener for the camera, album, thumbnail and next views, and
 * onClick dispatches on the view id.
 */
public class ContentForPublicFragment extends BaseFragment implements View.OnClickListener {

	private final String TAG = ContentForPublicFragment.class.getSimpleName();

	public static String FRAGMENT_TAG = ContentForPublicFragment.class.getSimpleName();

	private View rootView;
	private EditText contentView;
	private LinearLayout bodyImgLy;
	private Button cameraBtn;
	private Button atlasBtn;
	private Button nextBtn;

	/**
	 * In-memory copy of the question's body rows, each TEXT or IMAGE; every change to it is paired
	 * with a bodyDB call so the list and the database stay in step.
	 */
	private List<MyQuBodyInfo> bodyInfoList;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell the photo
	 * editor's result from the publish page's.
	 */
	private final int EDIT_BODY_PHOTO = 40;
	private final int PUBLISH_QUESTION = 41;

	/**
	 * Sent as category and type by buildJson; qTypeId is also stored on newly inserted local
	 * question rows.
	 */
	private int categoryId = 2;
	private int qTypeId = 5; // 题目类型
	/**
	 * Draft ids loaded in init; both are System.currentTimeMillis values when first created, and
	 * together they key the local topic, question and body rows.
	 */
	private long myQuestionId;
	private long myTopicId = 0;

	// 屏幕的宽度
	private int screenWidth = 0;

	// 提交数据的对话框
	private ProgressDialogCustom myProgressDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each view is inflated or looked up only once and kept in a field, so a recreated
		// fragment view reuses the same rootView, listeners and text; onDestroyView detaches
		// rootView so it can be returned again here.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_public_q_content, null);
		}

		if (bodyInfoList == null) {
			bodyInfoList = new ArrayList<MyQuBodyInfo>();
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

		if (nextBtn == null) {
			nextBtn = (Button) rootView.findViewById(R.id.nextBtn);
			nextBtn.setOnClickListener(this);
		}

		// 获取屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics();
		// The width is read before init because bodyForPhoto sizes the thumbnails from
		// screenWidth.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		init();

		return rootView;
	}

	/**
	 * Runs on every view creation and after returning from the publish page, reloading the draft
	 * from preferences and the database; it does nothing while the fragment has no activity.
	 */
	public void init() {
		if (getActivity() != null) {
			logcat.d("切换tab初始化公开题目设置");
			SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(getActivity());
			myTopicId = pre.getLong("my_topic_id", 0);
			myQuestionId = pre.getLong("my_question_id", 0);

			// A stored value of 0 means there is no draft, so the current time becomes the id and
			// is committed at once, and later calls find the same draft.
			if (myTopicId == 0) {
				myTopicId = System.currentTimeMillis();
				SharedPreferences.Editor editor = pre.edit();
				editor.putLong("my_topic_id", myTopicId);
				editor.commit();
			}

			// A fresh question id also clears the text box and thumbnails, because the cached
			// views may still show an earlier question.
			if (myQuestionId == 0) {
				myQuestionId = System.currentTimeMillis();
				SharedPreferences.Editor editor = pre.edit();
				editor.putLong("my_question_id", myQuestionId);
				editor.commit();
				reset();
			}

			// 创建本地数据库操作对象
			MySQLiteOpenHelper sqliteOpenHelper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
			DataBaseManager dbManager = DataBaseManager.getInstance(sqliteOpenHelper);
			SQLiteDatabase database = dbManager.openDatabase();

			// 保存topic id 到数据库
			MyTopicInfo myTopicInfo = QuestionUtils.queryTopic(database, myTopicId);
			// The topic and question rows are inserted only when absent, so repeated init calls
			// add no duplicates.
			if (myTopicInfo == null) {
				myTopicInfo = new MyTopicInfo();
				myTopicInfo.setTid(myTopicId);
				QuestionUtils.insertTopic(database, myTopicInfo);
			}

			// 保存question id 到数据库
			List<MyQuestionInfo> questionInfoList = QuestionUtils.queryQuestionInfo(database, myTopicId, myQuestionId);
			if (questionInfoList == null || questionInfoList.size() == 0) {
				MyQuestionInfo questionInfo = new MyQuestionInfo();
				questionInfo.setTid(myTopicId);
				questionInfo.setQid(myQuestionId);
				questionInfo.setTypeId(qTypeId);
				QuestionUtils.insertQuestionInfo(database, questionInfo);
			}

			dbManager.closeDatabase(); // 关闭数据库

			// Because bodyInfoList is replaced before the loop, the setText below fires
			// textWatcher against the reloaded list, which writes the same text back as an update
			// of the existing TEXT row.
			bodyInfoList = exitsBodyInfos(myQuestionId);
			if (bodyInfoList == null) {
				bodyInfoList = new ArrayList<MyQuBodyInfo>();
			}

			bodyImgLy.removeAllViews();
			for (int i = 0; i < bodyInfoList.size(); i++) {
				if (bodyInfoList.get(i).getContentType().equals("TEXT")) {
					contentView.setText(bodyInfoList.get(i).getContent());
				} else {
					View photo = bodyForPhoto(bodyInfoList.get(i));
					if (photo != null) {
						bodyImgLy.addView(photo);
					}
				}
			}
		}
	}

	/**
	 * The null checks let this run before onCreateView has bound the views.
	 */
	private void reset() {
		if (contentView != null) {
			contentView.setText("");
		}

		if (bodyImgLy != null) {
			bodyImgLy.removeAllViews();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The camera and album buttons and any thumbnail all open the same photo editor; only the
		// "from" extra differs, and a thumbnail click sends none.
		case R.id.cameraBtn:
		case R.id.altasBtn:
		case R.id.photo:

			// 都是编辑照片
			if (bodyInfoList == null) {
				bodyInfoList = new ArrayList<MyQuBodyInfo>();
			}
			// Only IMAGE parts are handed to the editor, each keeping its myid so onActivityResult
			// can match the returned changes back to these rows.
			List<MyQuBodyInfo> imageList = new ArrayList<MyQuBodyInfo>();
			for (int i = 0; i < bodyInfoList.size(); i++) {
				if ("IMAGE".equals(bodyInfoList.get(i).getContentType())) {
					imageList.add(bodyInfoList.get(i));
				}
			}
			MyContentInfo[] myContentInfos = new MyContentInfo[imageList.size()];
			for (int i = 0; i < imageList.size(); i++) {
				MyContentInfo m = new MyContentInfo();
				m.setMyid(imageList.get(i).getMyid());
				m.setContent(imageList.get(i).getContent());
				m.setContentType(imageList.get(i).getContentType());
				myContentInfos[i] = m;
			}

			Intent intent = new Intent(getActivity(), QuSetPhotoActivity.class);
			intent.putExtra("option_content_photo", myContentInfos);
			if (v.getId() == R.id.cameraBtn) {
				intent.putExtra("from", 1); // 表示打开的是相机
			} else if (v.getId() == R.id.altasBtn) {
				intent.putExtra("from", 0); // 表示打开的是相册
			}
			startActivityForResult(intent, EDIT_BODY_PHOTO);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.nextBtn:

			// Next needs at least one body part, either text or image.
			if (bodyInfoList == null || bodyInfoList.size() == 0) {
				Toast.makeText(getActivity(), "请设置题目内容", Toast.LENGTH_SHORT).show();
				return;
			}
			// get question content
			updateQuestionInfo();
			SaveQuestionInfo questionInfo = buildJson();
			logcat.d("====", String.valueOf(questionInfo));
			if (questionInfo == null) {
				Toast.makeText(getActivity(), getString(R.string.err_save_question), Toast.LENGTH_SHORT).show();
				return;
			} else {
				// save question info
				saveQuestion(questionInfo, 1);
			}

			break;
		}
	}

	/**
	 * Updates the stored row for the current topic and question ids, or inserts one with qTypeId
	 * if the query finds none; the returned flag comes from the QuestionUtils call.
	 */
	private boolean updateQuestionInfo() {
		boolean result = false;

		MySQLiteOpenHelper sqliteOpenHelper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(),
				AppConfig.DB_VERSION);
		DataBaseManager dbManager = DataBaseManager.getInstance(sqliteOpenHelper);
		SQLiteDatabase database = dbManager.openDatabase();

		// 保存question id 到数据库
		List<MyQuestionInfo> questionInfoList = QuestionUtils.queryQuestionInfo(database, myTopicId, myQuestionId);
		if (questionInfoList != null && questionInfoList.size() != 0) {
			MyQuestionInfo questionInfo = questionInfoList.get(0);
			result = QuestionUtils.updateQuestionInfo(database, questionInfo);
		} else {
			MyQuestionInfo questionInfo = new MyQuestionInfo();
			questionInfo.setTid(myTopicId);
			questionInfo.setQid(myQuestionId);
			questionInfo.setTypeId(qTypeId);
			result = QuestionUtils.insertQuestionInfo(database, questionInfo);
		}
		dbManager.closeDatabase(); // 关闭数据库
		return result;
	}

	@Override
	public void onDestroyView() {
		// Removing rootView from its parent lets onCreateView hand back the cached view later,
		// because Android will not add a view that already has a parent.
		super.onDestroyView();
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		Activity act = getActivity();
		// Any result other than RESULT_OK, such as a cancelled editor, leaves the draft untouched.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == EDIT_BODY_PHOTO) {
				// 修改question body照片,包括更新，新增，删除
				Parcelable[] contentInfoUpdateParcels;
				Parcelable[] contentInfoDelParcels;
				Parcelable[] contentInfoAddParcels;
				MyContentInfo[] contentInfoUpdate = null;
				MyContentInfo[] contentInfoDel = null;
				MyContentInfo[] contentInfoAdd = null;

				// The editor returns up to three arrays: changed, deleted and new images. Each
				// array is cast one element at a time from Parcelable, and a missing or empty
				// array stays null.
				contentInfoUpdateParcels = intent.getParcelableArrayExtra("option_content_photo");
				if (contentInfoUpdateParcels != null && contentInfoUpdateParcels.length > 0) {
					contentInfoUpdate = new MyContentInfo[contentInfoUpdateParcels.length];
					for (int i = 0; i < contentInfoUpdateParcels.length; i++) {
						contentInfoUpdate[i] = (MyContentInfo) (contentInfoUpdateParcels[i]);
					}
				}
				contentInfoDelParcels = intent.getParcelableArrayExtra("option_content_photo_del");
				if (contentInfoDelParcels != null && contentInfoDelParcels.length > 0) {
					contentInfoDel = new MyContentInfo[contentInfoDelParcels.length];
					for (int i = 0; i < contentInfoDelParcels.length; i++) {
						contentInfoDel[i] = (MyContentInfo) (contentInfoDelParcels[i]);
					}
				}
				contentInfoAddParcels = intent.getParcelableArrayExtra("option_content_photo_add");
				if (contentInfoAddParcels != null && contentInfoAddParcels.length > 0) {
					contentInfoAdd = new MyContentInfo[contentInfoAddParcels.length];
					for (int i = 0; i < contentInfoAddParcels.length; i++) {
						contentInfoAdd[i] = (MyContentInfo) (contentInfoAddParcels[i]);
					}
				}

				// Deleted rows are collected and removed after the loop, because removing from
				// bodyInfoList while iterating over it would throw
				// ConcurrentModificationException. Rows are matched by myid, so a row listed as
				// both updated and deleted is updated first and then deleted.
				List<MyQuBodyInfo> delList = new ArrayList<MyQuBodyInfo>();
				for (MyQuBodyInfo explainInfo : bodyInfoList) {
					if (explainInfo.getContentType().equals("IMAGE")) {
						if (contentInfoUpdate != null && contentInfoUpdate.length > 0) {
							for (MyContentInfo mco : contentInfoUpdate) {
								if (explainInfo.getMyid() == mco.getMyid()) {
									explainInfo.setContent(mco.getContent());
									bodyDB(explainInfo, 2);
									break;
								}
							}
						}

						if (contentInfoDel != null && contentInfoDel.length > 0) {
							for (MyContentInfo mco : contentInfoDel) {
								if (explainInfo.getMyid() == mco.getMyid()) {
									delList.add(explainInfo);
									bodyDB(explainInfo, 0);
									break;
								}
							}
						}
					}
				}
				if (delList != null && delList.size() > 0) {
					bodyInfoList.removeAll(delList);
				}

				// New images come without a list entry; each is tagged with the current question
				// id, inserted through bodyDB and then appended.
				if (contentInfoAdd != null && contentInfoAdd.length > 0) {
					for (MyContentInfo mco : contentInfoAdd) {
						MyQuBodyInfo explainInfo = new MyQuBodyInfo();
						explainInfo.setQid(myQuestionId);
						explainInfo.setContent(mco.getContent());
						explainInfo.setContentType(mco.getContentType());
						bodyDB(explainInfo, 1);
						bodyInfoList.add(explainInfo);
					}
				}

				// The strip is rebuilt from scratch, so removed images disappear and the order
				// follows bodyInfoList.
				bodyImgLy.removeAllViews();
				for (int i = 0; i < bodyInfoList.size(); i++) {
					View photo = bodyForPhoto(bodyInfoList.get(i));
					if (photo != null) {
						bodyImgLy.addView(photo);
					}
				}
			} else if (requestCode == PUBLISH_QUESTION) {
				// 发布题目返回，继续发布
				init();
			}
		}
	}

	/**
	 * 题目照片
	 * 
	 * @param bodyInfo
	 * @return
	 */
	private View bodyForPhoto(MyQuBodyInfo bodyInfo) {
		// Returns null when DeviceUtil.existsFile returns null, and callers skip null, so such a
		// part simply gets no thumbnail.
		View v = null;
		File f = DeviceUtil.existsFile(getActivity(), bodyInfo.getContent());
		if (f != null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.q_photo_edit_item, null, false);
			ImageView photo = (ImageView) v.findViewById(R.id.photo);
			photo.setClickable(true);
			// Thumbnail clicks reach onClick under R.id.photo and reopen the photo editor.
			photo.setOnClickListener(this);
			// Square thumbnails sized to a fifth of the screen width after taking off 50 px: on a
			// 1080 px screen, (1080 - 50) / 5 = 206 px.
			int width = (screenWidth - 50) / 5;
			Picasso.with(getActivity()).load(f).placeholder(R.drawable.ic_question).resize(width, width).into(photo);
		}

		return v;
	}

	/**
	 * 写入/更新/删除本地数据库题目正文信息
	 * 
	 * @param contentInfo
	 * @param act
	 */
	private void bodyDB(MyQuBodyInfo contentInfo, int act) {
		// 创建本地数据库操作对象
		MySQLiteOpenHelper sqliteOpenHelper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager dbManager = DataBaseManager.getInstance(sqliteOpenHelper);
		SQLiteDatabase database = dbManager.openDatabase();
		// act chooses the operation: 0 deletes by question id and myid, 1 inserts, and any other
		// value updates. Each call opens and closes the database by itself.
		if (act == 0) {
			// 删除
			QuestionUtils.deleteBodyInfo(database, contentInfo.getQid(), contentInfo.getMyid());
		} else if (act == 1) {
			// 新增
			QuestionUtils.insertBodyInfo(database, contentInfo);
		} else {
			// 更新
			QuestionUtils.updateBodyInfo(database, contentInfo);
		}
		dbManager.closeDatabase(); // 关闭数据库
	}

	/**
	 * 查询question body
	 * 
	 * @param qid
	 *            question id
	 * @return
	 */
	private List<MyQuBodyInfo> exitsBodyInfos(long qid) {
		List<MyQuBodyInfo> bodyInfoList;
		MySQLiteOpenHelper sqliteOpenHelper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
		DataBaseManager dbManager = DataBaseManager.getInstance(sqliteOpenHelper);
		SQLiteDatabase database = dbManager.openDatabase();
		// The query may return null, and init replaces null with an empty list.
		bodyInfoList = QuestionUtils.queryBodyInfo(database, myQuestionId);
		dbManager.closeDatabase(); // 关闭数据库
		return bodyInfoList;
	}

	/**
	 * Builds the upload payload from the database rather than from memory; any exception,
	 * including get(0) on an empty question query, makes it return null, which onClick reports
	 * with err_save_question.
	 */
	private SaveQuestionInfo buildJson() {
		SaveQuestionInfo questionInfo = null;
		try {

			// 创建本地数据库操作对象
			MySQLiteOpenHelper sqliteOpenHelper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
			DataBaseManager dbManager = DataBaseManager.getInstance(sqliteOpenHelper);
			SQLiteDatabase database = dbManager.openDatabase();

			List<MyQuBodyInfo> bodyInfoList = QuestionUtils.queryBodyInfo(database, myQuestionId);
			List<MyQuestionInfo> questionInfoList = QuestionUtils.queryQuestionInfo(database, myTopicId, myQuestionId);

			dbManager.closeDatabase(); // 关闭数据库

			MyQuestionInfo myquestionInfo = questionInfoList.get(0);
			questionInfo = new SaveQuestionInfo();
			questionInfo.setCourse(null);
			questionInfo.setType(qTypeId);
			// categoryId is turned into a long through its decimal string, so 2 becomes 2L.
			questionInfo.setCategory(Long.parseLong(categoryId + ""));
			questionInfo.setScore(null);

			if (bodyInfoList != null && bodyInfoList.size() != 0) {
				ContentInfo[] bodyInfos = new ContentInfo[bodyInfoList.size()];
				for (int i = 0; i < bodyInfoList.size(); i++) {
					ContentInfo body = new ContentInfo();
					MyQuBodyInfo quBodyInfo = bodyInfoList.get(i);
					// An IMAGE part carries its local file path in text for now, and
					// saveQuestion's background step swaps it for the uploaded URL. A part of any
					// other type is left with type and text unset.
					if (quBodyInfo.getContentType().equals("TEXT")) {
						body.setType("TEXT");
						body.setText(quBodyInfo.getContent());
					} else if (quBodyInfo.getContentType().equals("IMAGE")) {
						body.setType("IMAGE");
						// 设定本地图片,图片的编码/上传在调用api的时候进行
						body.setText(quBodyInfo.getContent());
					}
					bodyInfos[i] = body;
				}
				questionInfo.setBody(bodyInfos);
			} else {
				questionInfo.setBody(null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			questionInfo = null;
		}

		return questionInfo;

	}

	/**
	 * 上传图片
	 * 
	 * @param contentInfo
	 * @return resource url
	 * @throws Exception
	 */
	private String uploadImage(ContentInfo contentInfo) throws Exception {

		UploadImgRequest request = new UploadImgRequest();
		// The file at the path in text is encoded by StringUtil.phtotBase64 and sent with
		// extension jpg. A null response, a code other than 0, or null data throws, which ends the
		// whole save.
		request.setData(StringUtil.phtotBase64(contentInfo.getText()));
		request.setExtName("jpg");
		ServiceResponse<String> response = DefaultApiService.getDefaultApiService().uploadImg(request);

		if (response != null && (response.getCode() != null && response.getCode() == 0) && response.getData() != null) {
			return response.getData();
		} else {
			throw new Exception("上传图片失败");
		}
	}

	/**
	 * save question
	 * 
	 * @param questionInfo
	 */
	private void saveQuestion(SaveQuestionInfo questionInfo, final int act) {
		// doAsync runs three steps: onCallEarliest shows the progress dialog, call does the
		// uploads and the save off the main thread, and onCallback handles the response.
		doAsync(new SaveQuestionInfo[] { questionInfo }, getActivity(), new CallEarliest<SaveQuestionInfo>() {
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse, SaveQuestionInfo>() {
			@Override
			public ServiceResponse call(SaveQuestionInfo... param) throws Exception {
				ServiceResponse<Long> response = null;
				SaveQuestionInfo questionInfo = param[0];
				SaveQuestionRequest request = new SaveQuestionRequest();
				try {
					ContentInfo[] bodys = questionInfo.getBody();
					// Every IMAGE part in the body, explanation and options is uploaded in turn;
					// its url is set and its text cleared so the local path is not sent. If an
					// upload fails partway, the parts before it have already been rewritten.
					if (bodys != null && bodys.length > 0) {
						for (int i = 0; i < bodys.length; i++) {
							ContentInfo b = bodys[i];
							if (b.getType().equals("IMAGE")) {
								String url = uploadImage(b);
								b.setUrl(url);
								b.setText(null);
							}
						}
					}
					ContentInfo[] explains = questionInfo.getExplanation();
					if (explains != null && explains.length > 0) {
						for (int i = 0; i < explains.length; i++) {
							ContentInfo explain = explains[i];
							if (explain.getType().equals("IMAGE")) {
								String url = uploadImage(explain);
								explain.setUrl(url);
								explain.setText(null);
							}
						}
					}
					QuestionOptionInfo[] options = questionInfo.getOptions();
					if (options != null && options.length > 0) {
						for (QuestionOptionInfo option : options) {
							ContentInfo[] opContent = option.getContent();
							if (opContent != null && opContent.length > 0) {
								for (int j = 0; j < opContent.length; j++) {
									ContentInfo op = opContent[j];
									if (op.getType().equals("IMAGE")) {
										String url = uploadImage(op);
										op.setUrl(url);
										op.setText(null);
									}
								}
							}
						}
					}
					request.setData(questionInfo);

					logcat.d("==save==", questionInfo.toString());
					response = DefaultApiService.getDefaultApiService().saveQuestion(request);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return response;
			}
		}, new Callback<ServiceResponse>() {
			@Override
			public void onCallback(ServiceResponse response) {
				stopProgressDialog(0);
				// On success the server's Long id is stored on the local question row; with act 1
				// the publish page opens for this topic, and its result comes back under
				// PUBLISH_QUESTION.
				if (response != null && (response.getCode() != null && response.getCode() == 0) && response.getData() != null) {
					// 更新本地保存的qustionInfo-更新question ID
					// 创建本地数据库操作对象
					MySQLiteOpenHelper sqliteOpenHelper = MySQLiteOpenHelper.getInstance(getActivity().getApplicationContext(), AppConfig.DB_VERSION);
					DataBaseManager dbManager = DataBaseManager.getInstance(sqliteOpenHelper);
					SQLiteDatabase database = dbManager.openDatabase();

					List<MyQuestionInfo> questionInfoList = QuestionUtils.queryQuestionInfo(database, myTopicId, myQuestionId);
					MyQuestionInfo qeutionInfo = questionInfoList.get(0);
					qeutionInfo.setQuestionId((Long) response.getData());
					QuestionUtils.updateQuestionInfo(database, qeutionInfo);
					dbManager.closeDatabase();

					if (act == 1) {
						// 跳到题目发布页面
						Intent intent = new Intent(getActivity(), PublishPublicQuActivity.class);
						intent.putExtra("topic_id", myTopicId);
						startActivityForResult(intent, PUBLISH_QUESTION);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				} else {
					// Codes 99 and 210002 show the err_word_sensitive message, and every other
					// failure shows err_save_question.
					if (response != null && (response.getCode() != null && (response.getCode() == 99 || response.getCode() == 210002))) {
						Toast.makeText(getActivity(), getResources().getString(R.string.err_word_sensitive), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), getString(R.string.err_save_question), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	/**
	 * The dialog is created once and reused, and show is skipped while it is already visible, so
	 * repeated calls do not stack dialogs.
	 */
	public void startProgressDialog(int type) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(getActivity());
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	public void stopProgressDialog(int type) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Keeps the single TEXT body part in step with the edit box after every change, so each
	 * keystroke reaches the database. Emptying the box deletes the part; the first nonempty text
	 * inserts one, and later text updates it.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String content = contentView.getText().toString();
			if (TextUtils.isEmpty(content)) {
				// Only the first TEXT part is removed, and the break right after remove stops the
				// loop, which would otherwise throw ConcurrentModificationException.
				for (MyQuBodyInfo bodyInfo : bodyInfoList) {
					if (bodyInfo.getContentType().equals("TEXT")) {
						// 已经存在
						bodyDB(bodyInfo, 0);
						bodyInfoList.remove(bodyInfo);
						break;
					}
				}
			} else {
				MyQuBodyInfo bodyInfo = null;
				for (MyQuBodyInfo explainInfo : bodyInfoList) {
					if (explainInfo.getContentType().equals("TEXT")) {
						// 已经存在
						bodyInfo = explainInfo;
						break;
					}
				}
				// A new TEXT part gets the current question id; an existing one keeps its own ids
				// and only takes the new content.
				if (bodyInfo == null) {
					bodyInfo = new MyQuBodyInfo();
					bodyInfo.setQid(myQuestionId);
					bodyInfo.setContent(content);
					bodyInfo.setContentType("TEXT");
					bodyDB(bodyInfo, 1);
					bodyInfoList.add(bodyInfo);
				} else {
					bodyInfo.setContent(content);
					bodyDB(bodyInfo, 2);
				}
			}
		}
	};

}
