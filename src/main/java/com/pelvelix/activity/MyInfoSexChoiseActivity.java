package com.pelvelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.util.AppConfig;

/**
 * 性别选择: returns sex_id (0 male, 1 female) and sex_name.
 */
public class MyInfoSexChoiseActivity extends AbstractFragmentActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_sex_choise);

		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText(getIntent().getStringExtra("title"));

		RadioButton maleView = (RadioButton) findViewById(R.id.sex_male);
		maleView.setText(AppConfig.getSex(0));
		maleView.setOnClickListener(this);
		RadioButton femaleView = (RadioButton) findViewById(R.id.sex_female);
		femaleView.setText(AppConfig.getSex(1));
		femaleView.setOnClickListener(this);

		// sex_id is an Integer extra and may be missing.
		int sexId = getIntent().getIntExtra("sex_id", -1);
		maleView.setChecked(sexId == 0);
		femaleView.setChecked(sexId == 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.sex_male:
			choose(0);
			break;
		case R.id.sex_female:
			choose(1);
			break;
		default:
			break;
		}
	}

	private void choose(int sexId) {
		Intent intent = new Intent();
		intent.putExtra("sex_id", sexId);
		intent.putExtra("sex_name", AppConfig.getSex(sexId));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void startProgressDialog(int pageIndex) {
	}

	@Override
	public void stopProgressDialog(int pageIndex) {
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return false;
	}
}
