/*
 * Debug screen whose four buttons exercise the API client, the update checker and two other
 * screens. Login and the open-check plus phone-code sequence each run on a new thread and only log
 * their responses, with each sign built from the client id and client secret string resources. The
 * upgrade button starts a version check through UpdateUtils, then opens MainTabActivity with a
 * slide transition and finishes, and onDestroy cancels that check through the mUpdate field. The
 * cropper button opens CropperTestAc.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.pelvelix.dddd.R;
import com.pelvelix.upgrader.UpdateUtils;
import com.pelvelix.util.StringUtil;
import com.mivevan.pelvelix.api.client.model.user.IsOpenRequest;
import com.mivevan.pelvelix.api.client.model.user.LoginRequest;
import com.mivevan.pelvelix.api.client.model.user.PhoneCodeRequest;
import com.mivevan.pelvelix.api.client.model.user.RegisterRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;

public class TestActivity extends Activity{
    /**
     * Held in a field rather than a local so onDestroy can cancel the check that the upgrade
     * button starts; it stays null until that button is pressed.
     */
    UpdateUtils mUpdate = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        
        Button loginBtn = (Button)findViewById(R.id.login);
        Button registerBtn = (Button)findViewById(R.id.register);
        Button upBtn = (Button)findViewById(R.id.upgrade);
        Button cropperBtn = (Button) findViewById(R.id.cropper);
        
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs on its own thread, off the UI thread, and its response is only
                // logged through toString().
                new Thread() { public void run() {
                Object loginResp = DefaultApiService.getDefaultApiService().login(new LoginRequest("13800000001", "password"));
                Log.d("===login", loginResp.toString());
                } }.start();
            }
        });
        
        registerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
              new Thread() { public void run() {
              IsOpenRequest isOpenReq = new IsOpenRequest();
              isOpenReq.setClient(getResources().getString(R.string.clientID));
              isOpenReq.setUserName("13800000002");
              // The sign is the MD5 of client id, user name and client secret joined in that order
              // with no separator; the phone-code request below builds its sign the same way from
              // client id, phone number and secret.
              isOpenReq.setSign(
                StringUtil.md5(isOpenReq.getClient()+isOpenReq.getUserName()+
                    getResources().getString(R.string.clientSecret)));
              // The open-check and phone-code calls run one after the other on the same worker
              // thread, so the code request is sent only after the first response has come back
              // and been logged.
              Object isOpenResp =
                  DefaultApiService.getDefaultApiService().isOpen(isOpenReq);
              Log.d("===has register", isOpenResp.toString());
              
              PhoneCodeRequest phoneCodeReq = new PhoneCodeRequest();
              phoneCodeReq.setClient(getResources().getString(R.string.clientID));
              phoneCodeReq.setPhoneNumber("13800000002");
              phoneCodeReq.setSign(
                StringUtil.md5(phoneCodeReq.getClient()+phoneCodeReq.getPhoneNumber()+
                    getResources().getString(R.string.clientSecret)));
              Object phoneCodeResp =
                  DefaultApiService.getDefaultApiService().phoneCode(phoneCodeReq);
              Log.d("===code", phoneCodeResp.toString());
              
              RegisterRequest registerReq = new RegisterRequest();
              } }.start();
            }
        });
        
        upBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUpdate = new UpdateUtils(TestActivity.this);
                
                mUpdate.setServerUrl(getResources().getString(R.string.serviceUrl)+"/api/check-update");
                mUpdate.setApkDownloadName("pelvelix.apk");
                // Builds a query string of the form currVersionCode=12&platCode=... for
                // checkVersion; if the package lookup throws, nothing is appended and checkVersion
                // receives an empty string.
                StringBuffer sb = new StringBuffer();
                
                PackageManager pm = getPackageManager();
                try {
                    PackageInfo phoneack = pm.getPackageInfo(getPackageName(), 0);
                    sb.append("currVersionCode=" + phoneack.versionCode);
                    sb.append("&platCode=" + getResources().getString(R.string.platCode));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The check is started and this activity is finished right after, so onDestroy
                // will call cancel on mUpdate once the activity is destroyed.
                mUpdate.checkVersion(sb.toString());
                Intent inent3 = new Intent(TestActivity.this, MainTabActivity.class);
                
                startActivity(inent3);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                finish();
            }
        });
        
        cropperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cropperAc = new Intent(TestActivity.this, CropperTestAc.class);
                startActivity(cropperAc);
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        // Null when the upgrade button was never pressed.
        if(mUpdate != null){
            mUpdate.cancel();
        }
        super.onDestroy();
    }

}
