/*
 * Records a voice clip by press-and-hold and returns its file path to the calling activity. All
 * interaction goes through onTouchEvent, which hit-tests each event against the window positions
 * of the record, delete, OK and back views and uses flag to know whether a recording is running. A
 * press on the record button starts SoundMeter writing an .amr file under
 * AppConfig.QUESTION_VOICE_TEMP_DIR, and mPollTask polls its amplitude to swap the volume image
 * until stop removes it. A release either acts on the view it lands on or, if a recording was
 * active, stops it and shows the clip length or a too-short hint.
 */
package com.pelvelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.util.AppConfig;
import com.pelvelix.util.DeviceUtil;
import com.pelvelix.util.SoundMeter;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.ProgressDialogCustom;

import java.io.File;

public class VoiceRcdActivity extends AbstractFragmentActivity {
	// 正在录音
	private LinearLayout voice_rcd_hint_rcding;
	// 录音时间小于1秒
	private LinearLayout voice_rcd_hint_tooshort;
	// 大删除图标背景
	private LinearLayout del_re;
	// 返回按钮
	private ImageView btnBack;
	// 音量图片
	private ImageView volume;
	// 录音，确定按钮
	private TextView voiceRcdButton,voiceRcdTimes,okBtn;
	// 小删除图片
	private ImageView img1;
	// 放开删除图片
	private ImageView sc_img1;
	private SoundMeter mSensor;
	/**
	 * Recording state: 1 when idle, 2 while the record button is held and SoundMeter is writing;
	 * only ACTION_DOWN with flag 1 starts a recording.
	 */
	private int flag=1;		
	/**
	 * Press and release times in milliseconds, whose difference gives the clip length shown in
	 * seconds.
	 */
	private long startVoiceT, endVoiceT;
	private boolean isShosrt = false;
	private boolean startVoice = true;
	/**
	 * Milliseconds between amplitude polls while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	private Handler mHandler = new Handler();
	/**
	 * Path of the current clip, used by every delete branch and returned to the caller as the path
	 * extra.
	 */
	private String voiceName = "";
	private ProgressDialogCustom myProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.voice_rcd);
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Stretches the window to the screenWidth and screenHeight inherited from
		// AbstractFragmentActivity.
		p.width = screenWidth;
		p.height = screenHeight;
		getWindow().setAttributes(p);
		
		btnBack = (ImageView)findViewById(R.id.btn_back);
		volume = (ImageView) findViewById(R.id.volume);
		img1 = (ImageView) findViewById(R.id.img1);
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		okBtn = (TextView) findViewById(R.id.okBtn);
		voiceRcdButton = (TextView) findViewById(R.id.rcdBtn);
		voiceRcdButton.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
		voiceRcdTimes = (TextView) findViewById(R.id.voiceRcdTime);
		// Returning false leaves the touch unconsumed by this listener, so it can reach
		// onTouchEvent below, which does all hit-testing for the screen.
		voiceRcdButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		mSensor = new SoundMeter();

		// Without a mounted, writable SD card an error dialog is shown whose OK closes the screen;
		// its cancel callback does nothing.
		if (!DeviceUtil.isSDCardMounted() || DeviceUtil.isSDCardMountedReadOnly()) {
			Dialog dialog = new ConfirmDialog(
					VoiceRcdActivity.this,
					new DialogButtonsClickEventBack() {
						@Override
						public void okClick(Dialog dialogInOkClick, Object obj) {
							dialogInOkClick.dismiss();
							finish();
						}

						@Override
						public void cancelClick(Object obj) {
						}
					}, getString(R.string.err_sdcard), "");
			dialog.show();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (startVoice) {
			// Positions of the record button, large delete area, small delete icon and back button
			// are read fresh for each event and compared with the event's x and y by hand instead
			// of through per-view listeners.
			int[] location = new int[2];
			voiceRcdButton.getLocationInWindow(location);
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			del_re.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			int[] small_del_location = new int[2];
			img1.getLocationInWindow(small_del_location);
			int small_del_Y = small_del_location[1];
			int small_del_x = small_del_location[0];
			int[] back_location = new int[2];
			btnBack.getLocationInWindow(back_location);
			int back_Y = back_location[1];
			int back_x = back_location[0];
			
			// The flag check ignores a second press while a recording is already running; a press
			// inside the button hides the delete and too-short hints and names the file after the
			// start time in milliseconds with an .amr suffix.
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				System.out.println("2");
				if (voiceRcdButton.getVisibility() == View.VISIBLE
						&& event.getY() > btn_rc_Y
						&& event.getY() <= btn_rc_Y
								+ voiceRcdButton.getHeight()
						&& event.getX() > btn_rc_X
						&& event.getX() <= btn_rc_X
								+ voiceRcdButton.getWidth()) {
					System.out.println("3");
					voiceRcdButton.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					img1.setVisibility(View.GONE);
					del_re.setVisibility(View.GONE);
					startVoiceT = System.currentTimeMillis();
					voiceName = AppConfig.QUESTION_VOICE_TEMP_DIR + "/" + startVoiceT + ".amr";
					start(voiceName);
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				System.out.println("4");
				voiceRcdButton.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				// The release branches are tried in order and only the first match runs: tapping
				// the small delete icon reveals the large delete area, tapping that area deletes
				// the clip and restores the record button, and a tap elsewhere while it is shown
				// collapses it back to the small icon.
				if (img1.getVisibility() == View.VISIBLE
						&& event.getY() >= small_del_Y
						&& event.getY() <= small_del_Y + img1.getHeight()
						&& event.getX() >= small_del_x
						&& event.getX() <= small_del_x + img1.getWidth()) {
					System.out.println("5");
					img1.setVisibility(View.GONE);
					del_re.setVisibility(View.VISIBLE);
					del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				} else if (del_re.getVisibility() == View.VISIBLE
						&& event.getY() >= del_Y
						&& event.getY() <= del_Y + del_re.getHeight()
						&& event.getX() >= del_x
						&& event.getX() <= del_x + del_re.getWidth()) {
					img1.setVisibility(View.GONE);
					del_re.setVisibility(View.GONE);
					stop();
					flag = 1;
					File file = new File(voiceName);
					if (file.exists()) {
						file.delete();
					}
					voiceRcdTimes.setText("");
					Toast.makeText(this, getString(R.string.success_delete),
							Toast.LENGTH_SHORT).show();
					voiceRcdButton.setVisibility(View.VISIBLE);
					okBtn.setVisibility(View.GONE);
				}else if(okBtn.getVisibility() == View.VISIBLE
						&& event.getY() > btn_rc_Y
						&& event.getY() <= btn_rc_Y
								+ voiceRcdButton.getHeight()
						&& event.getX() > btn_rc_X
						&& event.getX() <= btn_rc_X
								+ voiceRcdButton.getWidth()){
					
					Intent intent = new Intent();
					intent.putExtra("path", voiceName);
					setResult(RESULT_OK, intent);
					finish();
					return false;
				}else if(event.getY()>= back_Y
						&& event.getY() <= back_Y + btnBack.getHeight()
						&& event.getX() >= back_x
						&& event.getX() <= back_x + btnBack.getWidth()){
					// Releasing on the back button stops recording and discards the file; setting
					// flag to 1 keeps the block below from stopping a second time.
					stop();
					flag = 1;
					File file = new File(voiceName);
					if (file.exists()) {
						file.delete();
					}
					finish();
				} else if (del_re.getVisibility() == View.VISIBLE) {
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					del_re.setBackgroundResource(0);
				} else if (event.getY() > btn_rc_Y + voiceRcdButton.getHeight()
						+ 10) {
					File file = new File(voiceName);
					if (file.exists()) {
						file.delete();
					}
					finish();
				}
				// Runs after the branches above whenever a recording is still active, such as a
				// plain release on the record button.
				if (flag == 2) {					
					stop();
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// Integer division truncates: 950 ms gives 0 and is rejected as too short,
					// while 1800 ms gives 1 and is shown as 1''.
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					if (time < 1) {
						isShosrt = true;
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						img1.setVisibility(View.VISIBLE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						// The too-short hint stays for 800 ms, with isShosrt true meanwhile, then
						// the recording hint returns; returning false skips super.onTouchEvent.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
								voice_rcd_hint_tooshort.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 800);
						return false;
					}else{
						voiceRcdTimes.setText(""+time+"''");
						img1.setVisibility(View.VISIBLE);
						voiceRcdButton.setVisibility(View.GONE);
						okBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reschedules itself every POLL_INTERVAL ms until stop removes it, so the volume image follows
	 * the microphone level while recording.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() {
		// Removing the queued poll before resetting the image keeps a pending poll from
		// overwriting amp1 afterwards.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * The amplitude is truncated to int and pairs of values share an image: 7.9 becomes 7 and
	 * shows amp4, anything from 12 up or below 0 falls to amp7, and -0.5 truncates to 0 and shows
	 * amp1.
	 */
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops an active recording before finishing and returns false; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag == 2) {
				stop();
				flag = 1;
			}
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	@Override
	public void startProgressDialog(int requestCode) {
		// The dialog is created once with an empty message and reused on later calls; requestCode
		// does not change what is shown.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(VoiceRcdActivity.this);
			myProgressDialog.setMessage("");
		}
		myProgressDialog.show();
	}

	@Override
	public void stopProgressDialog(int requestCode) {
		// Does nothing if the dialog was never created.
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
}
