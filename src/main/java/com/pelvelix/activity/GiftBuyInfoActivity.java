/*
 * Collects recipient details for exchanging a gift with points and submits the exchange. On
 * creation it reads the gift id, quantity and point cost from the intent, then loads saved
 * addresses and fills the form with the default one or else the first. Confirming checks the name,
 * an 11-character phone and a chosen address, then requires a payment password. Users who have one
 * enter it in PayPwdDialog; others are sent to SetPayPwdActivity, whose successful result marks
 * the user as having one and opens the same dialog. The entered password goes to press(), which
 * sends a ChangeGiftRequest built from the visible fields.
 */
package com.pelvelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.AppContext;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.model.MyAddressInfo;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.PayPwdDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.mivevan.pelvelix.api.client.model.ServiceRequest;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.ChangeGiftRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.UserAddressInfo;
import com.mivevan.pelvelix.api.infos.UserInfo;

public class GiftBuyInfoActivity extends AbstractFragmentActivity implements View.OnClickListener{
    private final String TAG = GiftBuyInfoActivity.class.getSimpleName();

    private TextView areaView;
    private TextView addrView;
    private EditText phoneText;
    private EditText nameText;
    private EditText memoText;
    private TextView goldView;
    private MyAddressInfo addressInfo;
    private ProgressDialogCustom myProgressDialog;
    /**
     * Gift to exchange; 0 when the extra is missing.
     */
    private long giftId;
    /**
     * Point cost, shown in goldView by findViewById(), so it must be read from the intent before
     * that call.
     */
    private int integralNum;
    /**
     * Quantity sent as the exchange number; 1 when the extra is absent.
     */
    private int numGift;
    /**
     * Request codes matched in onActivityResult: this one for the address picker, the next for
     * pay-password setup.
     */
    private final int ADDRESS_SELECTED = 80;
    private final int FORGET_REQUEST = 81;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gift_buy_info);
        if(getIntent() != null)
        {
            giftId = getIntent().getLongExtra("gift_id", 0);
            numGift = getIntent().getIntExtra("gift_num", 1);
            integralNum = getIntent().getIntExtra("integral_num", 0);
        }


        findViewById();

        // Runs after the views exist because its callback writes into them.
        loadData();
    }


    public void findViewById() {
        ImageView btnView = (ImageView)findViewById(R.id.btn_back);
        btnView.setVisibility(View.VISIBLE);
        btnView.setOnClickListener(this);
        Button doneBtn = (Button)findViewById(R.id.okBtn);
        doneBtn.setOnClickListener(this);
        Button okBtn = (Button)findViewById(R.id.okBtn);
        okBtn.setOnClickListener(this);

        TextView topTitleView = (TextView)this.findViewById(R.id.title);
        topTitleView.setText(getString(R.string.my_integral_exchange));

        nameText = (EditText)findViewById(R.id.name);
        phoneText = (EditText)findViewById(R.id.phone);
        memoText = (EditText)findViewById(R.id.memo);
        areaView = (TextView)findViewById(R.id.area);
        addrView = (TextView)findViewById(R.id.address);
        goldView = (TextView)findViewById(R.id.gold);
        goldView.setText(String.valueOf(integralNum));

        LinearLayout addressLy = (LinearLayout)findViewById(R.id.addressLy);
        addressLy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_back:
                setResult(RESULT_CANCELED);
                finish();

                break;
            case R.id.okBtn:
                // Name and phone are trimmed only for these checks; press() reads the fields again
                // untrimmed.
                String name = nameText.getText().toString().trim();
                String phone = phoneText.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only the length is checked: "0123456789" (10 characters) is rejected, and any 11
                // characters pass.
                if(TextUtils.isEmpty(phone) || phone.length() != 11){
                    Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(addressInfo == null) {
                    Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
                    break;
                }

                AppContext app = (AppContext) getApplication();
                UserInfo userInfo = app.getmUser();
                // A null flag counts as having no password and leads to the confirm dialog.
                // Cancelling that dialog leaves the form as it is.
                if(userInfo.getHasPayPassword() != null && userInfo.getHasPayPassword()){
                    inputPayPwd();
                }else {
                    Dialog dialog = new ConfirmDialog(this, new DialogButtonsClickEventBack() {
                        @Override
                        public void okClick(Dialog dialog, Object obj) {
                            dialog.dismiss();
                            setPayDialog();
                        }

                        @Override
                        public void cancelClick(Object obj) {

                        }
                    }, getString(R.string.password_pay_set), "");
                    dialog.show();
                }

                break;
            case R.id.addressLy:
                intent = new Intent(this, MyAddressListActivity.class);
                intent.putExtra("selected_model", true);
                // Passes the current address id, or 0L when none is chosen, with selected_model
                // set to true. The pick comes back in onActivityResult under ADDRESS_SELECTED.
                intent.putExtra("address_id", addressInfo == null? 0L: addressInfo.getId());
                startActivityForResult(intent, ADDRESS_SELECTED);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            default:
                break;
        }
    }

    /**
     * The password reaches press() as the okClick object cast to String; cancel does nothing.
     */
    private void inputPayPwd(){
        Dialog dialog = new PayPwdDialog(this, new DialogButtonsClickEventBack() {
            @Override
            public void okClick(Dialog dialog, Object obj) {
                dialog.dismiss();
                press((String)obj);
            }

            @Override
            public void cancelClick(Object obj) {

            }
        });
        dialog.show();
    }

    /**
     * Title and type 2 are passed as extras. A RESULT_OK from this screen resumes the exchange
     * through onActivityResult under FORGET_REQUEST.
     */
    private void setPayDialog(){
        Intent itPay = new Intent(this, SetPayPwdActivity.class);
        itPay.putExtra("title", "设置支付密码");
        itPay.putExtra("type", 2);
        startActivityForResult(itPay, FORGET_REQUEST);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Fetches saved recipients with an empty ServiceRequest. The response is used only when its
     * code is 0 and it carries data.
     */
    private void loadData() {
        doAsync(null, this, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse<UserAddressInfo[]>, String>() {
            @Override
            public ServiceResponse<UserAddressInfo[]> call(String... params) throws Exception {
                ServiceRequest serviceRequest = new ServiceRequest();
                ServiceResponse<UserAddressInfo[]> response = DefaultApiService.getDefaultApiService().queryRecipient(serviceRequest);
                return response;
            }
        }, new com.pelvelix.http.Callback<ServiceResponse<UserAddressInfo[]>>() {
            @Override
            public void onCallback(ServiceResponse<UserAddressInfo[]> response) {
                stopProgressDialog(0);
                // Prefer the default address, otherwise fall back to the first one
                if(response != null && response.getCode() != null && response.getCode() == 0
                        && response.getData() != null){
                    // For [A not default, B default, C default], B is used because the loop stops
                    // at the first default. With no default, A is used, and an empty array changes
                    // nothing. If an address was already picked before this returns, a default
                    // entry still replaces it, but the first-entry fallback does not.
                    UserAddressInfo[] arr = response.getData();
                    for(UserAddressInfo info : arr) {
                        if(info.getDef() != null && info.getDef()){
                            setAddressInfo(info);
                            break;
                        }
                    }
                    if(addressInfo == null && arr.length > 0) {
                        UserAddressInfo info = arr[0];
                        setAddressInfo(info);
                    }
                }
            }
        });
    }

    /**
     * Copies the API record into MyAddressInfo, turning a null or false default flag into 0 and
     * true into 1. It also overwrites any name and phone the user has already typed.
     */
    private void setAddressInfo(UserAddressInfo info){
        addressInfo = new MyAddressInfo();
        addressInfo.setId(info.getId());
        addressInfo.setUid(info.getUid());
        addressInfo.setPhoneNumber(info.getPhoneNumber());
        addressInfo.setConsignee(info.getConsignee());
        addressInfo.setAddress(info.getAddress());
        addressInfo.setDistrict(info.getDistrict());
        addressInfo.setPostCode(info.getPostCode());
        addressInfo.setTel(info.getTel());
        addressInfo.setDef((info.getDef() != null && info.getDef())?1:0);
        areaView.setText(addressInfo.getDistrict());
        addrView.setText(addressInfo.getAddress());
        phoneText.setText(addressInfo.getPhoneNumber());
        nameText.setText(addressInfo.getConsignee());
    }

    /**
     * Takes address, area, name and phone from the views, so name and phone edits made after an
     * address was set are sent; the zip code comes from addressInfo. That needs addressInfo to be
     * non-null, which onClick checks before any password dialog opens.
     */
    private void press(final String pwd) {
        doAsync(null, context, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse, String>() {
            @Override
            public ServiceResponse call(String... params) throws Exception {
                ChangeGiftRequest changeGiftRequest = new ChangeGiftRequest();
                changeGiftRequest.setAddress(addrView.getText().toString());
                changeGiftRequest.setAreaName(areaView.getText().toString());
                changeGiftRequest.setConsignee(nameText.getText().toString());
                changeGiftRequest.setExchangeNum(numGift);
                changeGiftRequest.setGiftId(giftId);
                changeGiftRequest.setPhone(phoneText.getText().toString());
                changeGiftRequest.setZipCode(addressInfo.getPostCode());
                changeGiftRequest.setPayPassword(pwd);
                ServiceResponse response = DefaultApiService.getDefaultApiService().changeGift(changeGiftRequest);
                return response;
            }
        }, new com.pelvelix.http.Callback<ServiceResponse>() {
            @Override
            public void onCallback(ServiceResponse response) {
                stopProgressDialog(0);
                if (response != null && response.isSuccessful()) {
                    Toast.makeText(context, "兑换成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else if(response != null && response.getCode() != null && response.getCode() == 900006){

                    Toast.makeText(context, getString(R.string.err_pay_password), Toast.LENGTH_SHORT).show();

                } else if(response != null && response.getCode() != null && (response.getCode() == 99 || response.getCode() == 210002)){

                    Toast.makeText(context, getResources().getString(R.string.err_word_sensitive), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(context, "兑换失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored, so backing out of the picker keeps the current address.
        if (resultCode == RESULT_OK) {
            if (requestCode == ADDRESS_SELECTED) {
                // Replaces the held address and refills area, address, phone and name from the
                // returned one.
                addressInfo = (MyAddressInfo) data.getParcelableExtra("address");
                areaView.setText(addressInfo.getDistrict());
                addrView.setText(addressInfo.getAddress());
                phoneText.setText(addressInfo.getPhoneNumber());
                nameText.setText(addressInfo.getConsignee());
            } else if(requestCode == FORGET_REQUEST){
                // Updates the cached user so a later confirm skips the setup step, then opens the
                // password dialog at once to continue the exchange.
                AppContext app = (AppContext) getApplication();
                UserInfo userInfo = app.getmUser();
                userInfo.setHasPayPassword(true);
                app.setmUser(userInfo);
                inputPayPwd();
            }
        }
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            setResult(RESULT_CANCELED);
            this.finish();//返回前一个页面
        }
        return false;
    }
}
