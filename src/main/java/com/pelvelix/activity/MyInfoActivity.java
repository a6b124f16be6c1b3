/*
 * Shows the signed-in user's profile from the cached UserInfo held by AppContext. Each row opens
 * an editor screen, a choice dialog or the address list. Text fields and gender come back through
 * onActivityResult, keyed by the EDIT_* request codes. They are written to the row at once, then
 * sent by editInfo, which updates the cached user on code 0 and otherwise restores the row from
 * it. Password and avatar changes go through updatePwd and updateAvatar. All three call doAsync
 * with a start step, a request step and a result step, and these open and close the shared
 * progress dialog.
 */
package com.pelvelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.AppContext;
import com.pelvelix.cropper.CropHelper;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.interfaces.DialogActionClickEventBack;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.util.AppConfig;
import com.pelvelix.util.StringUtil;
import com.pelvelix.view.ActionDialog;
import com.pelvelix.view.MemoDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.user.AvatarSaveRequest;
import com.mivevan.pelvelix.api.client.model.user.ChangePasswordRequest;
import com.mivevan.pelvelix.api.client.model.user.EditUserRequest;
import com.mivevan.pelvelix.api.client.model.user.GetAvatarsRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.UserAvatersInfo;
import com.mivevan.pelvelix.api.infos.UserInfo;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息
 * 
 */
public class MyInfoActivity extends AbstractFragmentActivity implements View.OnClickListener {

	/**
	 * TAG
	 */
	private final String TAG = MyInfoActivity.class.getSimpleName();

	/**
	 * Request codes for startActivityForResult; onActivityResult, editInfo and restoreField all
	 * branch on them, so each value must stay distinct.
	 */
	private static final int EDIT_NICK = 100;
	private static final int EDIT_PWD = 101;
	private static final int EDIT_SCHOOL = 102;
	private static final int EDIT_GRADE = 103;
	private static final int EDIT_CLZSS = 104;
	private static final int EDIT_SEX = 105;
	private static final int EDIT_AVATAR = 106;

	// 加载进度框
	private ProgressDialogCustom myProgressDialog;
	// 是否显示进度框
	private boolean showProgressBar = false;

	// 头像
	private CircleImageView imageView;
	// 性别
	private TextView sexView;
	// 昵称
	private TextView nickView;
	// 学校
	private TextView schoolView;
	// 年级
	private TextView gradeView;
	// 班级
	private TextView clzssView;
	// 等级
	private TextView rankView;
	// 当当号
	private TextView ddView;
	// 是否绑定
	private TextView bindView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById() runs, or every lookup returns null and the
		// casts and listener calls that follow fail.
		setContentView(R.layout.my_info);
		// 查找控件
		findViewById();
	}

	/**
	 * 查找控件
	 */
	public void findViewById() {

		// 标题栏
		ImageView btnView = (ImageView) this.findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);

		TextView topTitleView = (TextView) this.findViewById(R.id.title);
		topTitleView.setText(getResources().getString(R.string.my_info));

		sexView = (TextView) this.findViewById(R.id.sex);

		nickView = (TextView) this.findViewById(R.id.nick);
		schoolView = (TextView) this.findViewById(R.id.school);
		gradeView = (TextView) this.findViewById(R.id.grade);
		clzssView = (TextView) this.findViewById(R.id.clzss);
		rankView = (TextView) this.findViewById(R.id.rank);
		ddView = (TextView) this.findViewById(R.id.dd);
		bindView = (TextView) this.findViewById(R.id.bind);
		imageView = (CircleImageView) this.findViewById(R.id.avatar);

		// Every row layout sends its click to onClick, which switches on the view id; rows with no
		// case there, such as the dd and bind rows, do nothing.
		LinearLayout avatarLy = (LinearLayout) this.findViewById(R.id.avatarLy);
		avatarLy.setOnClickListener(this);

		LinearLayout sexLy = (LinearLayout) this.findViewById(R.id.sexLy);
		sexLy.setOnClickListener(this);
		LinearLayout nickLy = (LinearLayout) this.findViewById(R.id.nickLy);
		nickLy.setOnClickListener(this);
		LinearLayout schoolLy = (LinearLayout) this.findViewById(R.id.schoolLy);
		schoolLy.setOnClickListener(this);
		LinearLayout gradeLy = (LinearLayout) this.findViewById(R.id.gradeLy);
		gradeLy.setOnClickListener(this);
		LinearLayout clzssLy = (LinearLayout) this.findViewById(R.id.clzssLy);
		clzssLy.setOnClickListener(this);
		LinearLayout rankLy = (LinearLayout) this.findViewById(R.id.rankLy);
		rankLy.setOnClickListener(this);
		LinearLayout ddLy = (LinearLayout) this.findViewById(R.id.pelvelixLy);
		ddLy.setOnClickListener(this);
		LinearLayout bindLy = (LinearLayout) this.findViewById(R.id.bindLy);
		bindLy.setOnClickListener(this);
		LinearLayout pwdLy = (LinearLayout) this.findViewById(R.id.pwdLy);
		pwdLy.setOnClickListener(this);
		LinearLayout addressLy = (LinearLayout) this.findViewById(R.id.addressLy);
		addressLy.setOnClickListener(this);

		// The profile is read from the user cached in AppContext; with no user the rows keep their
		// layout text and only the gender tag is set.
		AppContext app = ((AppContext) this.getApplication());
		UserInfo user = app.getmUser();
		if (user != null) {
			// 头像
			loadAvatarPhoto();

			sexView.setText(AppConfig.getSex(user.getGender()));
			// The tag holds the gender code as an Integer because the sexLy click casts it
			// straight to Integer for the chooser; a null gender is stored as -1.
			sexView.setTag(user.getGender() == null ? -1 : user.getGender());

			nickView.setText(user.getNickName() == null ? "" : user.getNickName());
			schoolView.setText(user.getSchool() == null ? "" : user.getSchool());
			gradeView.setText(user.getGrade() == null ? "" : user.getGrade());
			clzssView.setText(user.getClzss() == null ? "" : user.getClzss());
			// A missing rank shows 初级 instead of an empty string, unlike the other fields.
			rankView.setText(user.getRank() == null ? "初级" : user.getRank());
			ddView.setText(user.getNo() == null ? "" : user.getNo());

		} else {
			// The tag must be set even without a user, since the sexLy click casts it; 0 is used
			// here, not the -1 used for a null gender.
			sexView.setTag(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击标题栏左侧
		case R.id.btn_back:
			finish();
			break;
		// 收货地址
		case R.id.addressLy: {
			Intent intent = new Intent(this, MyAddressListActivity.class);
			this.startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
		// 头像
		case R.id.avatarLy: {

			// The entry order fixes the which index that ActionDialog reports, and that index is
			// passed on unchanged as the from extra to the cropper.
			List<String> list = new ArrayList<String>();
			list.add("图库");
			list.add("拍照");

			final Dialog dialog = new ActionDialog(this, list, new DialogActionClickEventBack() {

				@Override
				public void actionClick(Dialog dialog, int which) {

					dialog.dismiss();

					// The cropper is asked for a square image with max_size 500, written to a path
					// from CropHelper.buildCropUri(); its result returns as EDIT_AVATAR with a
					// photo_path extra.
					Intent intent = new Intent(MyInfoActivity.this, CropperPhotoActivity.class);
					intent.putExtra("from", which);
					intent.putExtra("is_square", true);
					intent.putExtra("max_size", 500);
					intent.putExtra("path", CropHelper.buildCropUri().getPath());

					MyInfoActivity.this.startActivityForResult(intent, EDIT_AVATAR);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

				}

				@Override
				public void cancelClick(Dialog dialog) {
				}
			}, "请选择图片");

			dialog.show();

			break;
		}

		// 昵称
		case R.id.nickLy: {
			// Each text-field editor receives a title and the row's current text, which
			// MyInfoFieldEditActivity shows as its title and initial input.
			Intent intent = new Intent(this, MyInfoFieldNickActivity.class);
			// 标题
			intent.putExtra("title", this.getResources().getString(R.string.my_nick));
			// 数值
			intent.putExtra("text", nickView.getText().toString());
			startActivityForResult(intent, EDIT_NICK);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
		// 性别
		case R.id.sexLy: {
			// The chooser gets the current gender code from the row tag; onActivityResult later
			// reads sex_id and sex_name from its result.
			Intent intent = new Intent(this, MyInfoSexChoiseActivity.class);
			// 标题
			intent.putExtra("title", this.getResources().getString(R.string.sex_update));
			// 数值
			intent.putExtra("sex_id", (Integer) sexView.getTag());
			startActivityForResult(intent, EDIT_SEX);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
		// 学校
		case R.id.schoolLy: {
			Intent intent = new Intent(this, MyInfoFieldSchoolActivity.class);
			// 标题
			intent.putExtra("title", this.getResources().getString(R.string.school_update));
			// 数值
			intent.putExtra("text", schoolView.getText().toString());
			startActivityForResult(intent, EDIT_SCHOOL);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
		// 年级
		case R.id.gradeLy: {
			Intent intent = new Intent(this, MyInfoFieldGradeActivity.class);
			// 标题
			intent.putExtra("title", this.getResources().getString(R.string.grade_update));
			// 数值
			intent.putExtra("text", gradeView.getText().toString());
			startActivityForResult(intent, EDIT_GRADE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
		// 班级
		case R.id.clzssLy: {
			Intent intent = new Intent(this, MyInfoFieldClzssActivity.class);
			// 标题
			intent.putExtra("title", this.getResources().getString(R.string.clzss_update));
			// 数值
			intent.putExtra("text", clzssView.getText().toString());
			startActivityForResult(intent, EDIT_CLZSS);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}

		// 等级
		case R.id.rankLy: {
			// The rank row is read-only: it only opens a memo dialog with the my_rank_memo text,
			// and the dialog's OK button dismisses it.
			final MemoDialog dialog = new MemoDialog(this, new DialogButtonsClickEventBack() {

				@Override
				public void okClick(Dialog dialog, Object obj) {
					dialog.dismiss();
				}

				@Override
				public void cancelClick(Object obj) {

				}
			}, this.getResources().getString(R.string.my_rank_memo), "");

			dialog.show();

			break;
		}
		// 修改密码
		case R.id.pwdLy: {
			// No current value is passed to the password editor; onActivityResult reads pwd and
			// old_pwd from its result.
			Intent intent = new Intent(this, MyInfoFieldPwdActivity.class);
			// 标题
			intent.putExtra("title", this.getResources().getString(R.string.pwd_update));
			startActivityForResult(intent, EDIT_PWD);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 加载头像
	 */
	private void loadAvatarPhoto() {
		// Picasso loads the cached user's avatar URL into the round image, showing ic_avatar while
		// loading and on error. This runs at start-up and again after a successful upload.
		AppContext app = ((AppContext) getApplication());
		UserInfo userInfo = app.getmUser();
		Picasso.with(context).load(userInfo.getAvatarUrl()).placeholder(R.drawable.ic_avatar).error(R.drawable.ic_avatar).into(imageView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled editor leaves its row unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		// 判断操作结果
		if (resultCode == RESULT_OK) {

			// 修改昵称
			if (requestCode == EDIT_NICK) {
				// The row is updated before saving so the new value shows at once; editInfo puts
				// back the cached value if the server does not return code 0.
				nickView.setText(data.getStringExtra("text"));

				editInfo(nickView.getText().toString(), EDIT_NICK);
			}
			// 修改密码
			else if (requestCode == EDIT_PWD) {

				// Argument order matters: the new password goes first and the old one second,
				// matching args[0] and args[1] in updatePwd.
				updatePwd(data.getStringExtra("pwd"), data.getStringExtra("old_pwd"));
			}
			// 修改学校
			else if (requestCode == EDIT_SCHOOL) {
				schoolView.setText(data.getStringExtra("text"));

				editInfo(schoolView.getText().toString(), EDIT_SCHOOL);
			}
			// 修改年级
			else if (requestCode == EDIT_GRADE) {
				gradeView.setText(data.getStringExtra("text"));

				editInfo(gradeView.getText().toString(), EDIT_GRADE);
			}
			// 修改班级
			else if (requestCode == EDIT_CLZSS) {
				clzssView.setText(data.getStringExtra("text"));

				editInfo(clzssView.getText().toString(), EDIT_CLZSS);
			}
			// 头像
			else if (requestCode == EDIT_AVATAR) {
				String path = data.getStringExtra("photo_path");

				try {
					// The Base64 string is built here, before doAsync is called, so clearing the
					// crop file right after this block does not affect the upload. If encoding
					// throws, the error is logged and a save-failure toast is shown.
					updateAvatar(StringUtil.phtotBase64(path));
				} catch (Exception e) {
					logcat.e(e, getResources().getString(R.string.fail_save));

					Toast.makeText(context, getResources().getString(R.string.fail_save), Toast.LENGTH_SHORT).show();
				}

				// 清除裁剪产生的缓存图片
				CropHelper.clearCachedCropFile(Uri.parse(path));

			}
			// 性别
			else if (requestCode == EDIT_SEX) {
				// A result without sex_id yields the default -1 and is ignored.
				int sexId = data.getIntExtra("sex_id", -1);

				if (sexId != -1) {
					sexView.setText(data.getStringExtra("sex_name"));
					sexView.setTag(Integer.valueOf(sexId));

					// The gender code travels as a string through editInfo and is parsed back
					// there with Integer.valueOf.
					editInfo(String.valueOf(sexId), EDIT_SEX);
				}
			}
		}
	}

	/**
	 * 修改个人信息
	 * 
	 * @param text 新的字段值
	 * @param requestCode 要修改的字段
	 */
	private void editInfo(String text, final int requestCode) {

		// The value reaches the Callable as args[0]; requestCode picks the one EditUserRequest
		// field that is set, so each request carries a single field.
		doAsync(new String[] { text }, context, new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
				// showProgressBar is false here, because only updateAvatar sets it, so this
				// creates the dialog but does not show it.
				startProgressDialog(0);
			}

		}, new Callable<ServiceResponse, String>() {

			@Override
			public ServiceResponse call(String... args) throws Exception {

				EditUserRequest request = new EditUserRequest();

				if (requestCode == EDIT_NICK) {
					request.setNickName(args[0]);
				} else if (requestCode == EDIT_SCHOOL) {
					request.setSchool(args[0]);
				} else if (requestCode == EDIT_GRADE) {
					request.setGrade(args[0]);
				} else if (requestCode == EDIT_CLZSS) {
					request.setClzss(args[0]);
				} else if (requestCode == EDIT_SEX) {
					request.setGender(Integer.valueOf(args[0]));
				}

				ServiceResponse response = DefaultApiService.getDefaultApiService().edit(request);

				// Only on code 0 does the cached user get the same field, so restoreField and
				// later screens see the saved value; a null response or null code leaves the cache
				// as it was.
				if (response != null && response.getCode() != null && response.getCode().intValue() == 0) {
					AppContext app = ((AppContext) getApplication());
					UserInfo user = app.getmUser();

					if (requestCode == EDIT_NICK) {
						user.setNickName(args[0]);
					} else if (requestCode == EDIT_SCHOOL) {
						user.setSchool(args[0]);
					} else if (requestCode == EDIT_GRADE) {
						user.setGrade(args[0]);
					} else if (requestCode == EDIT_CLZSS) {
						user.setClzss(args[0]);
					} else if (requestCode == EDIT_SEX) {
						user.setGender(Integer.valueOf(args[0]));
					}

					app.setmUser(user);
				}

				return response;
			}

		}, new Callback<ServiceResponse>() {

			@Override
			public void onCallback(ServiceResponse r) {

				stopProgressDialog(0);

				// Code 0 shows success, code 99 or 210002 shows the err_word_sensitive message,
				// and anything else, including a null response, shows the save-failure message.
				if (r != null && r.getCode() != null && r.getCode().intValue() == 0) {
					Toast.makeText(context, getResources().getString(R.string.success_save), Toast.LENGTH_SHORT).show();
				} else if (r != null && r.getCode() != null && (r.getCode().intValue() == 99 || r.getCode().intValue() == 210002)) {
					Toast.makeText(context, getResources().getString(R.string.err_word_sensitive), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, getResources().getString(R.string.fail_save), Toast.LENGTH_SHORT).show();
				}

				// Any result other than code 0 puts the row back to the cached value, undoing the
				// early update made in onActivityResult.
				if (r == null || r.getCode() == null || r.getCode().intValue() != 0) {
					restoreField(requestCode);
				}
			}
		});
	}

	/**
	 * 恢复显示已保存的字段值
	 * 
	 * @param requestCode 要恢复的字段
	 */
	private void restoreField(int requestCode) {
		// The cached user changes only after a successful save, so it holds the last saved value;
		// with no cached user the edited text stays on screen.
		UserInfo user = ((AppContext) getApplication()).getmUser();
		if (user == null) {
			return;
		}
		if (requestCode == EDIT_NICK) {
			nickView.setText(user.getNickName() == null ? "" : user.getNickName());
		} else if (requestCode == EDIT_SCHOOL) {
			schoolView.setText(user.getSchool() == null ? "" : user.getSchool());
		} else if (requestCode == EDIT_GRADE) {
			gradeView.setText(user.getGrade() == null ? "" : user.getGrade());
		} else if (requestCode == EDIT_CLZSS) {
			clzssView.setText(user.getClzss() == null ? "" : user.getClzss());
		} else if (requestCode == EDIT_SEX) {
			sexView.setText(AppConfig.getSex(user.getGender()));
			// The tag is reset too, so the next chooser opens on the saved gender and not on the
			// rejected one.
			sexView.setTag(user.getGender() == null ? -1 : user.getGender());
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param newPwd 新密码
	 * @param oldPwd 旧密码
	 */
	private void updatePwd(String newPwd, String oldPwd) {

		// args[0] is the new password and args[1] the old one, in the same order used by the
		// Callable below.
		doAsync(new String[] { newPwd, oldPwd }, context, new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}

		}, new Callable<ServiceResponse, String>() {

			@Override
			public ServiceResponse call(String... args) throws Exception {
				ChangePasswordRequest requestBase = new ChangePasswordRequest();
				requestBase.setType(1);
				requestBase.setPassword(args[0]);
				requestBase.setOldPassword(args[1]);

				return DefaultApiService.getDefaultApiService().changePassword(requestBase);
			}

		}, new Callback<ServiceResponse>() {

			@Override
			public void onCallback(ServiceResponse r) {

				stopProgressDialog(0);

				if (r != null && r.getCode() != null && r.getCode().intValue() == 0) {
					Toast.makeText(context, getResources().getString(R.string.success_save), Toast.LENGTH_SHORT).show();

					// On code 0 the new password is stored under remember_password; commit()
					// writes the preference synchronously.
					prefs.edit().putString("remember_password", newPwd).commit();

				} else {
					Toast.makeText(context, getResources().getString(R.string.fail_save), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 修改头像
	 * 
	 * @param avatarUrl 头像图片的Base64数据
	 */
	private void updateAvatar(String avatarUrl) {

		doAsync(new String[] { avatarUrl }, context, new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
				// Only the avatar upload sets showProgressBar, so only here does
				// startProgressDialog show the dialog; the Callback clears the flag again.
				showProgressBar = true;
				startProgressDialog(0);
			}

		}, new Callable<ServiceResponse, String>() {

			@Override
			public ServiceResponse call(String... args) throws Exception {
				ServiceResponse response = null;
				AvatarSaveRequest requestBase = new AvatarSaveRequest();
				requestBase.setData(args[0]);

				response = DefaultApiService.getDefaultApiService().avatarSave(requestBase);

				// After a successful save, the avatar URL is fetched again by uid so that
				// loadAvatarPhoto in the Callback loads the new image. Only the first returned
				// entry is used, because the loop breaks after it.
				if (response != null && response.getCode() != null && response.getCode().intValue() == 0) {

					// 获取头像
					{
						AppContext app = ((AppContext) getApplication());
						UserInfo userInfo = app.getmUser();

						GetAvatarsRequest requestBase2 = new GetAvatarsRequest();
						requestBase2.setUids(new Long[] { userInfo.getUid() });
						requestBase2.setSize(null);

						ServiceResponse<UserAvatersInfo[]> res = DefaultApiService.getDefaultApiService().getAvatars(requestBase2);

						if (res != null && res.getCode() != null && res.getCode().intValue() == 0 && res.getData() != null) {

							for (UserAvatersInfo avatar : res.getData()) {
								userInfo.setAvatarUrl(avatar.getUrl());
								app.setmUser(userInfo);
								break;
							}
						}

					} // end block

				}

				// The save response alone decides the toast: a failed avatar lookup still reports
				// success, and loadAvatarPhoto then uses the old URL.
				return response;
			}

		}, new Callback<ServiceResponse>() {

			@Override
			public void onCallback(ServiceResponse r) {
				stopProgressDialog(0);
				showProgressBar = false;

				if (r != null && r.getCode() != null && r.getCode().intValue() == 0) {
					// 重新加载头像
					loadAvatarPhoto();
					Toast.makeText(context, getResources().getString(R.string.success_save), Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(context, getResources().getString(R.string.fail_save), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void startProgressDialog(int from_id) {
		// The dialog is created once and then reused; it is shown only while showProgressBar is
		// true and only if it is not already showing.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(MyInfoActivity.this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing() && showProgressBar) {
			myProgressDialog.show();
		}

	}

	@Override
	public void stopProgressDialog(int from_id) {
		// This does nothing if no dialog was ever created.
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause form a pair keyed by TAG, so the two calls
		// must stay together.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void finish() {
		super.finish();
		// The back animation is applied on every exit, including the btn_back click and the back
		// key.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key finishes through the overridden finish(), and the method returns false for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();

		return false;
	}
}
