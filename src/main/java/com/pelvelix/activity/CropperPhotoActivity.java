/*
 * Lets the user pick a photo from the gallery or take one with the camera, shows it in a
 * CropImageView with rotate and crop buttons, and writes the crop as a JPEG to the path passed in.
 * onCreate reads the intent extras. It then starts either the gallery or the capture request, but
 * only when external storage is mounted writable. onActivityResult loads the returned image,
 * scaled by getBitmap, into the cropper. doneCrop checks the written file against max_size and, if
 * it fits, returns the path as the photo_path extra with RESULT_OK. The camera branch depends on
 * uri staying set between fromCamera and onActivityResult.
 */
package com.pelvelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvelix.cropper.CropHelper;
import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.util.DeviceUtil;
import com.pelvelix.view.ConfirmDialog;
import com.edmodo.cropper.CropImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropperPhotoActivity extends AbstractFragmentActivity implements
		OnClickListener {
	private static final int ROTATE_NINETY_DEGREES = 90;
	/**
	 * 默认裁剪为10：10 1：1,正方形
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

	private CropImageView cropImageView;

	private Button rotateButton;
	private Button cropButton;
	/**
	 * Set by fromCamera and read back in onActivityResult for request 125, so the captured file is
	 * decoded from the same Uri it was written to.
	 */
	private Uri uri;
	private Bitmap croppedImage;
	// 是否是裁剪正方形
	private boolean isSquare;
	// 从图集(0)还是相机跳转过来
	private int comeFrom;

	/**
	 * Zero, the default when the extra is missing, turns the size check in doneCrop off.
	 */
	private int maxSize;// 图片最大大小 限制 kb单位

	/**
	 * Overwritten by the path extra in onCreate; doneCrop writes the JPEG here and returns it, and
	 * the back button clears it.
	 */
	private String path = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropper);

		if (getIntent() != null) {
			isSquare = getIntent().getBooleanExtra("is_square", false);
			comeFrom = getIntent().getIntExtra("from", 0);
			maxSize = getIntent().getIntExtra("max_size", 0);
			path = getIntent().getStringExtra("path");
		}

		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);

		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		cropImageView.setGuidelines(1);
		// With is_square the frame is locked to 10:10, that is 1:1; otherwise the user can drag
		// any shape.
		if (isSquare) {
			cropImageView.setFixedAspectRatio(true);
			cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
					DEFAULT_ASPECT_RATIO_VALUES);
		} else {
			cropImageView.setFixedAspectRatio(false);
		}

		rotateButton = (Button) findViewById(R.id.Button_rotate);
		rotateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
			}
		});

		cropButton = (Button) findViewById(R.id.Button_crop);
		cropButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doneCrop();
			}
		});

		// Picking starts only on writable external storage; otherwise a dialog shows err_sdcard,
		// its OK closes the screen, and cancel does nothing.
		if (DeviceUtil.isSDCardMounted()
				&& !DeviceUtil.isSDCardMountedReadOnly()) {
			if (comeFrom == 0) {
				fromAltlas();
			} else {
				fromCamera();
			}
		} else {
			ConfirmDialog dialog = new ConfirmDialog(this, new DialogButtonsClickEventBack() {

				@Override
				public void okClick(Dialog dialog, Object obj) {
					dialog.dismiss();
					CropperPhotoActivity.this.finish();
				}

				@Override
				public void cancelClick(Object obj) {

				}

			}, this.getString(R.string.err_sdcard), "");
			dialog.show();
		}
	}

	private void fromCamera() {
		uri = CropHelper.buildUri();
		Intent intent = CropHelper.buildCaptureIntent(uri);
		// Request code 125 marks a camera result in onActivityResult.
		startActivityForResult(intent, 125);
	}

	private void fromAltlas() {
		Intent intent = CropHelper.buildGalleryIntent();
		// KitKat and later use 126, older releases 127; onActivityResult treats both the same way.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			startActivityForResult(intent, 126);
		} else {
			startActivityForResult(intent, 127);
		}
	}

	private void doneCrop() {
		croppedImage = cropImageView.getCroppedImage();
		try {
			File f = new File(path);
			// Any older file at path is removed before the new JPEG is written at quality 70.
			if (f.exists()) {
				f.delete();
			}

			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(f));
			croppedImage.compress(Bitmap.CompressFormat.JPEG, 70, bos);
			bos.flush();
			bos.close();

			// 获取图片大小
			InputStream in = new FileInputStream(f);
			// The buffer is sized from available() on the freshly written file, and its length is
			// taken as the file's size in bytes.
			byte[] bytes = new byte[in.available()];
			Log.d("图片大小：", "" + bytes.length);
			in.read(bytes);
			in.close();

			// 图片不能超过maxSize kb
			if (maxSize > 0 && bytes.length / 1000 > maxSize) {
				Toast.makeText(this, "图片大小不能超过" + maxSize + "kb",
						android.widget.Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("photo_path", path);
				setResult(RESULT_OK, intent);
				this.finish();

				// This runs after finish(), which only schedules closing, and passes the Uri from
				// CropHelper.buildUri to clearCachedCropFile.
				CropHelper.clearCachedCropFile(CropHelper.buildUri());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片裁剪失败",
					android.widget.Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the picker or camera closes this screen as well; result codes other than
		// cancel and OK are ignored.
		if (resultCode == RESULT_CANCELED) {
			// 取消选择后结束裁剪页面
			finish();
		} else if (resultCode == RESULT_OK) {
			Bitmap bitmap;
			switch (requestCode) {
			case 126:
			case 127:

				// Both gallery codes resolve the picked Uri to a file path, trying
				// getPathForGallery44 first and getPathForGallery when that gives null or empty.
				String yourRealPath = CropHelper.getPathForGallery44(this,
						data.getData());
				if (TextUtils.isEmpty(yourRealPath)) {
					yourRealPath = CropHelper.getPathForGallery(this,
							data.getData());
				}

				bitmap = BitmapFactory.decodeFile(yourRealPath);
				if (bitmap == null) {
					Toast.makeText(this, "获取图片失败",
							android.widget.Toast.LENGTH_SHORT).show();
					finish();
				} else {
					cropImageView.setImageBitmap(getBitmap(bitmap));
				}

				break;
			case 125:
				// Decodes from the uri field set by fromCamera.
				bitmap = CropHelper.decodeUriAsBitmap(this, uri);
				if (bitmap == null) {
					Toast.makeText(this, "获取图片失败",
							android.widget.Toast.LENGTH_SHORT).show();
					finish();
				} else {
					cropImageView.setImageBitmap(getBitmap(bitmap));
				}
				break;
			}
		}
	}

	// 为了显示图片有设置缩放比例
	public Bitmap getBitmap(Bitmap bitmap) {
		// Only images narrower than half of screenWidth are enlarged, with one factor for both
		// axes: with screenWidth 1080 the target is 540, so a 270-wide bitmap is scaled by 2.0;
		// wider ones keep factor 1 and are copied unscaled.
		float bw = 1;
		float bh = 1;
		float width = screenWidth / 2.0F;// 图片宽度
		if (bitmap.getWidth() < width) {
			bw = width / bitmap.getWidth();
			bh = bw;
			Log.d("====", bw + ";" + width + ";" + bitmap.getWidth());
		}
		Matrix matrix = new Matrix();
		matrix.postScale(bw, bh);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * This screen shows no progress dialog, so both hooks are empty.
	 */
	@Override
	public void startProgressDialog(int pageIndex) {
	}

	@Override
	public void stopProgressDialog(int pageIndex) {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Back from the title bar clears both the capture Uri and the output path before closing.
		case R.id.btn_back:
			CropHelper.clearCachedCropFile(CropHelper.buildUri());
			CropHelper.clearCachedCropFile(Uri.parse(path));
			this.finish();

			break;

		default:
			break;
		}

	}

	/**
	 * Every close in this class, including those from back and cancel, plays the back_left_in and
	 * back_right_out transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key closes through finish() and returns false; other keys go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
