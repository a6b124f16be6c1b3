/*
 * Edits the text of one option. The MyContentInfo passed as option_content_txt is shown in an
 * EditText, and on done the edited text is written into that object and returned under the same
 * extra with RESULT_OK. Back, whether through the button or the key, returns RESULT_CANCELED with
 * no data. The soft keyboard is toggled shortly after the screen is set up.
 */
package com.pelvelix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.model.MyContentInfo;
import com.pelvelix.view.ProgressDialogCustom;

import java.util.Timer;
import java.util.TimerTask;

public class QuOptionSetTxtActivity extends AbstractFragmentActivity implements View.OnClickListener {

    private final String TAG = QuOptionSetTxtActivity.class.getSimpleName();
    
	private EditText editText;
	
	private MyContentInfo contentInfo;
	
	private ProgressDialogCustom myProgressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_option_setup_txt);
		findViewById();
	}

	public void findViewById() {
		ImageView btnView = (ImageView)findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);
		
		Button doneBtn = (Button)findViewById(R.id.btn_right);
		doneBtn.setVisibility(View.VISIBLE);
		doneBtn.setBackgroundResource(R.drawable.transparent);
		doneBtn.setText(getResources().getString(R.string.btn_done));
		doneBtn.setOnClickListener(this);
		
		TextView topTitleView = (TextView)findViewById(R.id.title);
		editText = (EditText)findViewById(R.id.txt);

		if(getIntent() != null) {
			// The option being edited; the done handler modifies this same object and sends it
			// back.
			contentInfo = getIntent().getParcelableExtra("option_content_txt");
		}
		topTitleView.setText("选项内容");
		editText.setText(contentInfo.getContent());
		// A one-shot Timer runs on its own thread and calls toggleSoftInput 300 ms after setup;
		// the call flips the keyboard's current shown or hidden state.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		case R.id.btn_right: {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			// Hides the keyboard using the focused view's window token before returning.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent();
			// Writes the edited text into contentInfo so the caller gets back the whole object,
			// not just the string.
			contentInfo.setContent(editText.getText().toString());
			intent.putExtra("option_content_txt", contentInfo);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void startProgressDialog(int taskSegment) {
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
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Treated the same as the back button: the screen cancels without returning data.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return false;
	}
	
}
