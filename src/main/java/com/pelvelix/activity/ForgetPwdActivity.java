/*
 * Lets a user reset a password by phone: the SMS button requests a code for the entered number,
 * and the form then sends phone, new password and code in a signed reset request. Requesting a
 * code starts a 60-step countdown that keeps the SMS button disabled until reset() runs. The
 * countdown is driven by a Runnable and timerHandler, which share the count field. When the
 * request succeeds, an SmsObserver is registered and its result arrives through smsHandler, which
 * fills the code field and stops the countdown. finish() removes pending countdown steps and
 * unregisters the observer, and onDestroy() unregisters it as well.
 */
package com.pelvelix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.observer.SmsObserver;
import com.pelvelix.util.StringUtil;
import com.pelvelix.view.ProgressDialogCustom;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.user.PhoneCodeRequest;
import com.mivevan.pelvelix.api.client.model.user.ResetRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdActivity extends AbstractFragmentActivity implements View.OnClickListener{
    private final String TAG = ForgetPwdActivity.class.getSimpleName();
    private String title;
    private EditText usernameTextView = null;
    private EditText passwordTextView = null;
    private EditText password2TextView = null;
    private EditText codeTextView = null;
    private Button registerButton = null;
    private ProgressDialogCustom myProgressDialog = null;
    /**
     * Reset mode, sent as-is in ResetRequest; taken from the "type" extra and 1 when that extra is
     * absent.
     */
    private int type;

    private Button smsBtn;

    /**
     * Bound to the looper of the thread that constructs the activity, so the button is updated
     * there. Message 1 shows the remaining seconds and schedules the next step one second later.
     * Any other message ends the countdown through reset() without rescheduling, which is what
     * stops the chain.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1)
            {
                timerHandler.postDelayed(runnable, 1000);
                smsBtn.setTextColor(getResources().getColor(R.color.gray));
                smsBtn.setText(count + "秒");

            }else
            {
                reset();
            }

        }
    };
    /**
     * Seconds left; smsTask sets it back to 60 and the runnable lowers it. Trace: from 60 the
     * button shows 59秒 after the first step and 0秒 after the sixtieth; the next step finds 0 and
     * sends message 0, so the button re-enables about a minute after the request.
     */
    private int count = 60;

    // Counts the resend countdown down once per tick
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(count >= 1)
            {
                count -- ;
                timerHandler.sendEmptyMessage(1);
            }else
            {
                // count has reached 0, so message 0 makes the handler reset instead of reposting.
                timerHandler.sendEmptyMessage(0);
            }
        }
    };

    private SmsObserver smsObserver;
    /**
     * Receives the string the SmsObserver posts in msg.obj. A non-empty string is taken as the
     * code: the countdown is stopped, the code field filled and the button re-enabled. The
     * observer is unregistered after any message, even an empty one, so it is dropped after the
     * first message it delivers.
     */
    private Handler smsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(!TextUtils.isEmpty((String)msg.obj)){
                if(timerHandler != null){
                    timerHandler.removeCallbacks(runnable);
                }
                if(codeTextView != null){
                    codeTextView.setText((String)msg.obj);
                }

                reset();
            }

            if(smsObserver != null){
                getContentResolver().unregisterContentObserver(smsObserver);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.password_forget);
        // Missing extras leave title null and type at 1.
        if(getIntent() != null)
        {
            title = getIntent().getStringExtra("title");
            type = getIntent().getIntExtra("type", 1);
        }
        findViewById();

        // Shows the keyboard for the phone field 300 ms after creation; the task cancels its own
        // Timer so the timer thread stops after this single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
                inputManager.showSoftInput(usernameTextView, 0);
            }
        }, 300);
    }

    /**
     * No-argument overload, separate from Activity.findViewById(int), which the calls inside use.
     * It must run after setContentView and after title is read, because it sets the header text
     * from title.
     */
    public void findViewById() {
        TextView topTitleView = (TextView)this.findViewById(R.id.title);
        topTitleView.setText(title);

        ImageView btnBack = (ImageView)this.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        usernameTextView = (EditText)this.findViewById(R.id.account);
        passwordTextView = (EditText)this.findViewById(R.id.password);
        password2TextView = (EditText)this.findViewById(R.id.password2);
        codeTextView = (EditText)this.findViewById(R.id.code);
        registerButton = (Button)this.findViewById(R.id.register);
        registerButton.setOnClickListener(this);

        smsBtn = (Button)findViewById(R.id.smsBtn);
        smsBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();

                break;
            case R.id.smsBtn:
                String phone = usernameTextView.getText().toString();
                // The code can be requested once any phone number is entered; the number is not
                // otherwise checked here.
                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(this, getString(R.string.account_hint), Toast.LENGTH_SHORT).show();
                } else {
                    smsTask(phone);
                }
                break;
            case R.id.register:
                if(TextUtils.isEmpty(usernameTextView.getText().toString())){
                    Toast.makeText(this, getString(R.string.account_hint), Toast.LENGTH_SHORT).show();
                    break;
                }

                if(TextUtils.isEmpty(passwordTextView.getText().toString())){
                    Toast.makeText(this, getString(R.string.password_new_hint), Toast.LENGTH_SHORT).show();
                    break;
                }

                // Length is checked on the trimmed text, but the untrimmed text is compared and
                // sent: "abcdef " passes with 6 characters and is submitted with its trailing
                // space, while " abc " fails with 3.
                if(passwordTextView.getText().toString().trim().length() < 6
                        || passwordTextView.getText().toString().trim().length() > 14) {
                    Toast.makeText(this, getString(R.string.password_hint), Toast.LENGTH_SHORT).show();
                    break;
                }

                if(TextUtils.isEmpty(password2TextView.getText().toString())){
                    Toast.makeText(this, getString(R.string.password_new_hint2), Toast.LENGTH_SHORT).show();
                    break;
                }

                if(!password2TextView.getText().toString().equals(passwordTextView.getText().toString())){
                    Toast.makeText(this, getString(R.string.password_error), Toast.LENGTH_SHORT).show();
                    break;
                }

                if(TextUtils.isEmpty(codeTextView.getText().toString())){
                    Toast.makeText(this, getString(R.string.sms_code_hine), Toast.LENGTH_SHORT).show();
                    break;
                }

                foundPwd();
                break;


            default:
                break;
        }
    }

    /**
     * Sends the reset through doAsync in three stages. The first stage shows the dialog and ends
     * any running countdown. The second builds and sends the signed ResetRequest, and the third
     * reports the outcome. On success RESULT_OK goes back to the caller and the screen closes; on
     * failure the form stays filled so the user can retry.
     */
    private void foundPwd() {
        doAsync(null, context, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);

                timerHandler.removeCallbacks(runnable);
                reset();
            }
        }, new Callable<ServiceResponse, String>() {
            @Override
            public ServiceResponse call(String... params) throws Exception {
                ResetRequest request = new ResetRequest();
                request.setClient(getResources().getString(R.string.clientID));
                request.setType(type);
                request.setPhoneNumber(usernameTextView.getText().toString());
                request.setPassword(passwordTextView.getText().toString());
                request.setCode(codeTextView.getText().toString());
                // The sign is the MD5 of client ID, phone, password, code and the clientSecret
                // resource, joined with no separator in that order; changing any field or the
                // order changes the sign.
                String sign = StringUtil.md5(request.getClient() + request.getPhoneNumber() + request.getPassword() + request.getCode() + getResources().getString(R.string.clientSecret));
                request.setSign(sign);
                ServiceResponse response = DefaultApiService.getDefaultApiService().reset(request);
                return response;
            }
        }, new com.pelvelix.http.Callback<ServiceResponse>() {
            @Override
            public void onCallback(ServiceResponse response) {
                stopProgressDialog(0);
                // A null response is handled like an unsuccessful one.
                if(response != null && response.isSuccessful()){
                    Toast.makeText(ForgetPwdActivity.this, ForgetPwdActivity.this.getResources().getString(R.string.reset_password, "成功"), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String msg = ForgetPwdActivity.this.getResources().getString(R.string.reset_password, "失败");
                    Toast.makeText(ForgetPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The first stage starts the countdown before the request is sent, so the button stays
     * disabled while the request is in flight. The phone argument reaches doAsync as params, but
     * the request reads the phone field again.
     */
    private void smsTask(String phone){
        doAsync(new String[]{phone}, context, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                count = 60;
                smsBtn.setEnabled(false);
                smsBtn.setTextColor(getResources().getColor(R.color.gray));
                // The first step runs after 100 ms rather than a full second, so the display
                // switches to 59秒 almost at once.
                timerHandler.postDelayed(runnable, 100);
            }
        }, new Callable<ServiceResponse, String>() {
            @Override
            public ServiceResponse call(String... params) throws Exception {
                PhoneCodeRequest phoneCodeRequest = new PhoneCodeRequest();
                phoneCodeRequest.setClient(ForgetPwdActivity.this.getResources().getString(R.string.clientID));
                phoneCodeRequest.setPhoneNumber(usernameTextView.getText().toString());
                String sign = StringUtil.md5(phoneCodeRequest.getClient() + phoneCodeRequest.getPhoneNumber() + ForgetPwdActivity.this.getResources().getString(R.string.clientSecret));
                phoneCodeRequest.setSign(sign);
                ServiceResponse response = DefaultApiService.getDefaultApiService().phoneCode(phoneCodeRequest);
                logcat.d(String.valueOf(response));
                return response;
            }
        }, new com.pelvelix.http.Callback<ServiceResponse>() {
            @Override
            public void onCallback(ServiceResponse response) {
                // On failure the server message is shown if present, otherwise a fixed text. The
                // countdown is then cancelled so the button is usable again.
                if(response == null || !response.isSuccessful()){
                    Toast.makeText(ForgetPwdActivity.this, (response == null || TextUtils.isEmpty(response.getMessage()))?"获取验证码失败，请重新获取":response.getMessage(), Toast.LENGTH_SHORT).show();
                    timerHandler.removeCallbacks(runnable);
                    reset();
                } else {
                    if(smsObserver != null){
                        getContentResolver().unregisterContentObserver(smsObserver);
                    }
                    smsObserver = new SmsObserver(ForgetPwdActivity.this, smsHandler);
                    getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
                    codeTextView.requestFocus();
                    Toast.makeText(ForgetPwdActivity.this, "请注意查收短信", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The only place the SMS button is re-enabled. It does not touch count or the runnable, so
     * callers that need the countdown to stop must also remove the runnable.
     */
    private void reset(){
        smsBtn.setEnabled(true);
        smsBtn.setTextColor(getResources().getColor(R.color.darker_blue));
        smsBtn.setText("重新获取");
    }


    @Override
    public void finish(){
        super.finish();
        if(timerHandler != null){
            timerHandler.removeCallbacks(runnable);
        }

        if(smsObserver != null){
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    @Override
    public void onDestroy(){
        if(smsObserver != null){
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        super.onDestroy();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            this.finish();//返回前一个页面
        }
        return false;
    }
}
