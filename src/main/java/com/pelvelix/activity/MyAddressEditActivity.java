/*
 * Form for creating or editing one delivery address, chosen by whether the launching intent
 * carries an "address" parcel. findViewById fills the fields in edit mode, or makes a blank
 * MyAddressInfo and fills in the logged-in user's phone number. onClick checks every field, copies
 * the values into addressInfo and calls add. add picks the edit or add API by the address id and
 * reports RESULT_OK on success or RESULT_CANCELED on back.
 */
package com.pelvelix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.AppContext;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.model.MyAddressInfo;
import com.pelvelix.view.ProgressDialogCustom;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.user.AddRecipientRequest;
import com.mivevan.pelvelix.api.client.model.user.EditRecipientRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.UserInfo;

public class MyAddressEditActivity extends AbstractFragmentActivity implements View.OnClickListener {
	
	

	private final String TAG = MyAddressEditActivity.class.getSimpleName();
	private EditText nameText;
	private EditText phoneText;
	private EditText postCodeText;
	private EditText areaText;
	private EditText addrText;
	private CheckBox checkBox;
	private LinearLayout defLy;
	
	/**
	 * Null until onCreate reads the extra; findViewById replaces null with a new object, so
	 * onClick and add can rely on it.
	 */
	private MyAddressInfo addressInfo;
	private ProgressDialogCustom myProgressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_address_info);
		if (getIntent() != null) {
			addressInfo = getIntent().getParcelableExtra("address");
		}
		findViewById();
	}

	public void findViewById() {
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);

		Button doneBtn = (Button) findViewById(R.id.btn_right);
		doneBtn.setVisibility(View.VISIBLE);
		doneBtn.setBackgroundResource(R.drawable.transparent);
		doneBtn.setText(getResources().getString(R.string.btn_ok));
		doneBtn.setOnClickListener(this);
		TextView topTitleView = (TextView) findViewById(R.id.title);

		nameText = (EditText) findViewById(R.id.name);
		phoneText = (EditText) findViewById(R.id.phone);
		postCodeText = (EditText) findViewById(R.id.postcode);
		areaText = (EditText) findViewById(R.id.area);
		addrText = (EditText) findViewById(R.id.address);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		defLy = (LinearLayout) findViewById(R.id.defLy);
		defLy.setOnClickListener(this);
		// In edit mode the default flag 1 maps to a checked box, and any other value to unchecked.
		if (addressInfo != null) {
			topTitleView.setText("修改地址");
			nameText.setText(addressInfo.getConsignee());
			phoneText.setText(addressInfo.getPhoneNumber());
			postCodeText.setText(addressInfo.getPostCode());
			areaText.setText(addressInfo.getDistrict());
			addrText.setText(addressInfo.getAddress());
			
			if (addressInfo.getDef() == 1) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		} else {
			topTitleView.setText("新增地址");
			addressInfo = new MyAddressInfo();
			// Assumes a logged-in user; getmUser is used without a null check.
			AppContext app = (AppContext) getApplication();
			UserInfo userInfo = app.getmUser();
			phoneText.setText(userInfo.getPhoneNumber());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.setResult(RESULT_CANCELED);
			MyAddressEditActivity.this.finish();
			break;
		case R.id.btn_right:
			String name = nameText.getText().toString().trim();
			String phone = phoneText.getText().toString().trim();
			String postCode = postCodeText.getText().toString().trim();
			String area = areaText.getText().toString().trim();
			String address = addrText.getText().toString().trim();
			// Checks run in field order, and the first failure shows its toast and returns;
			// addressInfo is changed only after all pass.
			int def = checkBox.isChecked() ? 1: 0;
			
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the length after trimming is checked, not the characters. For example "138 0013
			// 8000" trims to 13 characters and is rejected, while any 11-character text passes.
			// The post code works the same way with exactly 6.
			if (TextUtils.isEmpty(phone) || phone.length() != 11) {
				Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(postCode) || postCode.length() != 6) {
				Toast.makeText(this, "请输入6位邮政编码", Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(area)) {
				Toast.makeText(this, "请输入所在地区", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (TextUtils.isEmpty(address)) {
				Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
				return;
			}
			
			addressInfo.setConsignee(name);
			addressInfo.setPhoneNumber(phone);
			addressInfo.setPostCode(postCode);
			addressInfo.setDistrict(area);
			addressInfo.setAddress(address);
			addressInfo.setDef(def);
			
			add();
			break;
		// The whole default row toggles the checkbox, so a tap anywhere on it flips the flag.
		case R.id.defLy:
			checkBox.setChecked(!checkBox.isChecked());
			break;
		}
	}
	
	/**
	 * A positive id means an existing server record and goes to editRecipient; zero or below goes
	 * to addRecipient. Both requests take the default flag from the checkbox as a boolean rather
	 * than from the int stored in addressInfo.
	 */
	private void add() {
		doAsync(null, this, new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callable<ServiceResponse, String>() {
			@Override
			public ServiceResponse call(String... params) throws Exception {
				ServiceResponse response = null;
				if(addressInfo.getId() > 0){
					//修改
					EditRecipientRequest request = new EditRecipientRequest();
					request.setId(addressInfo.getId());
					request.setPhoneNumber(addressInfo.getPhoneNumber());
					request.setAddress(addressInfo.getAddress());
					request.setPostCode(addressInfo.getPostCode());
					request.setConsignee(addressInfo.getConsignee());
					request.setDistrict(addressInfo.getDistrict());
					request.setDef(checkBox.isChecked());
					response = DefaultApiService.getDefaultApiService().editRecipient(request);
				}else{
					//新增
					AddRecipientRequest request = new AddRecipientRequest();
					request.setPhoneNumber(addressInfo.getPhoneNumber());
					request.setAddress(addressInfo.getAddress());
					request.setPostCode(addressInfo.getPostCode());
					request.setConsignee(addressInfo.getConsignee());
					request.setDistrict(addressInfo.getDistrict());
					request.setDef(checkBox.isChecked());
					response = DefaultApiService.getDefaultApiService().addRecipient(request);
				}
				return response;
			}
		}, new com.pelvelix.http.Callback<ServiceResponse>() {
			public void onCallback(ServiceResponse response) {
				stopProgressDialog(0);
				// getCode is checked for null before the comparisons, because unboxing a null
				// Integer in == would throw. Code 0 saves and returns RESULT_OK. Codes 99 and
				// 210002 show the err_word_sensitive message. Any other result, including a null
				// response, shows the save-failure toast and keeps the form open.
				if (response != null && response.getCode() != null && response.getCode() == 0) {
					Toast.makeText(MyAddressEditActivity.this, MyAddressEditActivity.this.getString(R.string.success_save), Toast.LENGTH_SHORT).show();
					MyAddressEditActivity.this.setResult(RESULT_OK);
					MyAddressEditActivity.this.finish();
				} else if (response != null && response.getCode() != null && (response.getCode() == 99 || response.getCode() == 210002)) {
					Toast.makeText(MyAddressEditActivity.this, MyAddressEditActivity.this.getResources().getString(R.string.err_word_sensitive),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyAddressEditActivity.this, MyAddressEditActivity.this.getString(R.string.fail_save), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void startProgressDialog(int pageIndex) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}

	}

	@Override
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before finish, so the caller always gets RESULT_CANCELED on back.
			setResult(RESULT_CANCELED);
			finish();
		}
		return false;
	}

}
