/*
 * Runs the profile tab: it shows the current user held by the application object, fetches the
 * point total from the server, runs a once-per-day sign-in, opens related screens and logs out.
 * onCreateView inflates and caches the views once, and onResume then reloads points, refills the
 * header and builds the per-user preference key that the sign-in check and sign() share. Server
 * calls go through doAsync in three stages: a first step, a call that builds the response, and a
 * callback that updates the views. Results from the nickname editor and the points screens come
 * back through onActivityResult, which either saves the nickname or reloads points.
 */
package com.pelvelix.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.AppContext;
import com.pelvelix.activity.GiftStoreActivity;
import com.pelvelix.activity.LoginActivity;
import com.pelvelix.activity.MyAnswerActivity;
import com.pelvelix.activity.MyAskActivity;
import com.pelvelix.activity.MyFavoritesActivity;
import com.pelvelix.activity.MyInfoActivity;
import com.pelvelix.activity.MyInfoFieldNickActivity;
import com.pelvelix.activity.MyIntegralActivity;
import com.pelvelix.activity.SetupActivity;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.util.DateUtil;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.mivevan.pelvelix.api.client.model.ServiceRequest;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.gift.QueryIntegralRequest;
import com.mivevan.pelvelix.api.client.model.user.EditUserRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.UserInfo;
import com.mivevan.pelvelix.api.infos.UserIntegralInfo;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

public class MeMainFragment extends BaseFragment implements View.OnClickListener{
    public static String FRAGMENT_TAG=MeMainFragment.class.getSimpleName();

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The points screen and
     * the gift store both use INTEGRAL_REQUEST, so an OK result from either one reloads the
     * points.
     */
    private static final int INTEGRAL_REQUEST = 101;
    private static final int EDIT_NICK = 100;

    private View rootView;
    private Button exitBtn;
    private Button signBtn;
    private ImageButton setupBtn;
    private CircleImageView avatarView;
    private TextView nickView;
    private TextView integralView;
    private TextView codeView;
    private TextView gradeView;

    private LinearLayout myAskLy;
    private LinearLayout myAnswerLy;
    private LinearLayout myFavLy;
    private LinearLayout myIntegralLy;
    private LinearLayout giftLy;
    private ProgressDialogCustom myProgressDialog;

    /**
     * Holds the latest setUserVisibleHint value, and startProgressDialog shows nothing while it is
     * false. It starts true, so a dialog can appear before any hint arrives.
     */
    private boolean isVisible = true;

    /**
     * Preference key for the day stamp of the last successful sign-in. onResume builds it as a
     * prefix plus the user's uid, so each account on the device keeps its own stamp; for example,
     * uid 42 gives sign_flag_42.
     */
    private String signFlag = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated only on the first call and kept in rootView, so returning to
        // the tab reuses it with its current text. onDestroyView detaches it from its old parent
        // so it can be returned again here.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_tab_me,null);
        }
        // Each view is looked up and given its listener only while its field is null, so listeners
        // are attached once per fragment instance even though onCreateView can run many times.
        if(exitBtn == null){
            exitBtn = (Button)rootView.findViewById(R.id.exit);
            exitBtn.setOnClickListener(this);
        }
        if(signBtn == null){
            signBtn = (Button)rootView.findViewById(R.id.sign);
            signBtn.setOnClickListener(this);
        }
        if(setupBtn == null){
            setupBtn = (ImageButton)rootView.findViewById(R.id.setup);
            setupBtn.setOnClickListener(this);
        }
        if(avatarView == null){
            avatarView = (CircleImageView)rootView.findViewById(R.id.avatar);
            avatarView.setOnClickListener(this);
        }
        if(nickView == null){
            nickView = (TextView)rootView.findViewById(R.id.nick);
            nickView.setOnClickListener(this);
        }
        // The points, number and rank views only display text and get no click listener.
        if(integralView == null){
            integralView = (TextView)rootView.findViewById(R.id.integral);
        }
        if(codeView == null){
            codeView = (TextView)rootView.findViewById(R.id.code);
        }
        if(gradeView == null){
            gradeView = (TextView)rootView.findViewById(R.id.grade);
        }
        if(myAskLy == null){
            myAskLy = (LinearLayout)rootView.findViewById(R.id.my_question);
            myAskLy.setOnClickListener(this);
        }
        if(myAnswerLy == null){
            myAnswerLy = (LinearLayout)rootView.findViewById(R.id.my_answer);
            myAnswerLy.setOnClickListener(this);
        }
        if(myFavLy == null){
            myFavLy = (LinearLayout)rootView.findViewById(R.id.my_fav);
            myFavLy.setOnClickListener(this);
        }
        if(myIntegralLy == null){
            myIntegralLy = (LinearLayout)rootView.findViewById(R.id.my_integral);
            myIntegralLy.setOnClickListener(this);
        }
        if(giftLy == null){
            giftLy = (LinearLayout)rootView.findViewById(R.id.my_exchange);
            giftLy.setOnClickListener(this);
        }

        return rootView;
    }



    /**
     * Fills the header from the user object held by AppContext. A null nickname shows as empty
     * text, and a null rank shows a fixed default label. Picasso loads the avatar only when its
     * URL is non-empty, showing the default avatar drawable while loading and on error; with no
     * URL the view keeps the image it already had.
     */
    private void setUserInfo(){
        AppContext app = (AppContext) getActivity().getApplication();
        UserInfo userInfo = app.getmUser();
        nickView.setText(userInfo.getNickName() == null ? "" : userInfo.getNickName());
        codeView.setText("丁当号："+userInfo.getNo());
        gradeView.setText(userInfo.getRank() == null ? "初级" : userInfo.getRank());
        if (!TextUtils.isEmpty(userInfo.getAvatarUrl())) {
            Picasso.with(getActivity()).
                    load(userInfo.getAvatarUrl()).
                    placeholder(R.drawable.ic_avatar). //加载未完成时显示的图片
                    error(R.drawable.ic_avatar).into(avatarView);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        //获取积分
        integralTask();
        // Runs on every resume, so changes made to the shared user object while the tab was away
        // show up in the header.
        setUserInfo();
        AppContext app = (AppContext) getActivity().getApplication();
        UserInfo userInfo = app.getmUser();
        // The sign-in key is rebuilt here because the logged-in user can change. The sign case in
        // onClick reads it, so that check relies on onResume having run first.
        signFlag = "sign_flag_"+userInfo.getUid();
    }


    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view id. Each navigation case starts its screen and then
        // applies the same right-to-left slide transition on the host activity.
        switch (view.getId()){
            case R.id.avatar:
                Intent intent0 = new Intent(getActivity(), MyInfoActivity.class);
                startActivity(intent0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.nick:
                Intent intent1 = new Intent(getActivity(), MyInfoFieldNickActivity.class);
                intent1.putExtra("title",getResources().getString(R.string.my_nick));
                // The nickname editor gets the current text as its starting value. Its new value
                // comes back under the same "text" key, which onActivityResult reads.
                intent1.putExtra("text",nickView.getText().toString());
                startActivityForResult(intent1,EDIT_NICK);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.sign://签到
                // Sign-in is blocked locally when the stored stamp equals today's date formatted
                // as yyyyMMdd; in that case the repeat error shows and no request is sent. The
                // stamp is written only after a successful server response in sign(), so a failed
                // attempt can be retried the same day.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
                String flag = prefs.getString(signFlag, "");
                String currentFlag = DateUtil.strTimeFormat(new Date(), "yyyyMMdd");
                if(currentFlag.equals(flag)){
                    Toast.makeText(getActivity(), getString(R.string.err_sign_repeat), Toast.LENGTH_SHORT).show();
                    return;
                }
                sign();
                break;
            case R.id.setup:
                Intent intent2 = new Intent(getActivity(), SetupActivity.class);
                startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.my_integral:
                Intent intent3 = new Intent(getActivity(), MyIntegralActivity.class);
                intent3.putExtra("title",getResources().getString(R.string.my_integral));
                // The total passed to the points screen is parsed back from the displayed text, so
                // it is whatever integralTask last wrote there.
                intent3.putExtra("integral",Integer.parseInt(integralView.getText().toString()));
                startActivityForResult(intent3, INTEGRAL_REQUEST);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.my_exchange:
                Intent intent4 = new Intent(getActivity(), GiftStoreActivity.class);
                startActivityForResult(intent4, INTEGRAL_REQUEST);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.my_question:
                Intent intent5 = new Intent(getActivity(), MyAskActivity.class);
                intent5.putExtra("title",getString(R.string.my_ask));
                startActivity(intent5);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.my_answer:
                Intent intent6 = new Intent(getActivity(), MyAnswerActivity.class);
                intent6.putExtra("title",getString(R.string.my_answer));
                startActivity(intent6);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.my_fav:
                Intent intent7 = new Intent(getActivity(), MyFavoritesActivity.class);
                intent7.putExtra("title",getString(R.string.my_fav));
                startActivity(intent7);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.exit:
                // Logout runs only from the dialog's OK button, which dismisses the dialog before
                // calling exit(); the cancel callback has an empty body.
                Dialog dialog = new ConfirmDialog(getActivity(), new DialogButtonsClickEventBack() {
                    @Override
                    public void okClick(Dialog dialog, Object tag) {
                        dialog.dismiss();
                        MeMainFragment.this.exit();
                    }
                    @Override
                    public void cancelClick(Object tag) {
                    }
                }, getResources().getString(R.string.exit), "");
                dialog.show();
                break;
            default:
                break;
        }
    }


    /**
     * Logs out in a fixed order. First it asks the app to close its screens, then it clears the
     * in-memory user, calls the API client's logout, turns off the remembered-account flag and
     * starts LoginActivity. The close request is a broadcast whose action is the package name plus
     * ".ExitListenerReceiver"; ActivityManager.restartPackage is used instead only on the old
     * releases matched below.
     */
    private void exit(){
        //退出程序  --自定义广播
        Intent intent = new Intent(getActivity().getPackageName()+".ExitListenerReceiver");
        String release = Build.VERSION.RELEASE;
        try {
            String[] releaseParts = release.split("\\.");
            if(releaseParts==null){//无法获取版本号
                getActivity().sendBroadcast(intent);
            }else{
                if(releaseParts.length>1){
                    // restartPackage is used only when the major version is at most 2 and the
                    // minor is below 2. For example, "2.1" gives 2<=2 and 1<2, so restartPackage
                    // runs, while "4.4.2" fails the first test and broadcasts. A version string
                    // with no dot falls to the else branch and broadcasts.
                    if (Integer.parseInt(releaseParts[0])<=2&&Integer.parseInt(releaseParts[1])<2){
                        ActivityManager am = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                        am.restartPackage(getActivity().getPackageName());
                    }else{
                        getActivity().sendBroadcast(intent);
                    }
                }else{//无法获取版本号
                    getActivity().sendBroadcast(intent);
                }

            }
        }catch (Exception e){
            Log.e(TAG, "判断Android版本失败:", e);
            getActivity().sendBroadcast(intent);
        }

        //删除用户信息
        AppContext app = (AppContext) getActivity().getApplication();
        app.setmUser(null);
        DefaultApiService.getDefaultApiService().logout();
        //清空登录信息
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        // Only the remember flag is reset. Other stored preferences, including each user's sign-in
        // stamp, are kept; commit writes them before the login screen is started.
        prefs.edit().putBoolean("remember_account", false).commit();

        //启动登录页面
        intent = new Intent(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }


    /**
     * Fetches the user's points with an empty QueryIntegralRequest. The first stage does nothing,
     * so no progress dialog appears for this refresh. The callback writes the integer total only
     * when the response and its data are present; otherwise the previous text stays.
     */
    private void integralTask() {
        doAsync(null, getActivity(), new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
            }
        }, new Callable<ServiceResponse<UserIntegralInfo>, String>() {
            @Override
            public ServiceResponse<UserIntegralInfo> call(String... params) throws Exception {
                ServiceResponse<UserIntegralInfo> response = DefaultApiService.getDefaultApiService().queryUserIntegral(new QueryIntegralRequest());
                return response;
            }
        }, new Callback<ServiceResponse<UserIntegralInfo>>() {
            @Override
            public void onCallback(ServiceResponse<UserIntegralInfo> entity) {
                if (entity != null && entity.getData() != null &&
                        integralView != null) {
                    integralView.setText(String.valueOf(entity.getData().getIntegral()));
                }
            }
        });
    }




    /**
     * Saves one user field, passed as the single param, under a progress dialog. Only EDIT_NICK
     * sets a field, so any other request code sends an empty EditUserRequest. On success the call
     * stage also writes the new nickname into the AppContext user, which lets the callback's
     * setUserInfo show the saved value. A null response or a non-zero code shows the save-failed
     * toast and leaves the local user unchanged.
     */
    private void editInfo(String info,final int requestCode) {
        doAsync(new String[] {info}, getActivity(), new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse, String>() {
            @Override
            public ServiceResponse call(String... params) throws Exception {
                EditUserRequest detailRequest = new EditUserRequest();
                if(requestCode == EDIT_NICK){
                    detailRequest.setNickName(params[0]);
                }
                ServiceResponse response = DefaultApiService.getDefaultApiService().edit(detailRequest);
                // A response counts as success only when its code is present and equals 0. The
                // callback here and the callback in sign() apply the same test.
                if ((response != null) && (response.getCode() != null) && (response.getCode().intValue() == 0)) {
                    AppContext app = (AppContext) getActivity().getApplication();
                    UserInfo user = app.getmUser();
                    if(requestCode == EDIT_NICK){
                        user.setNickName(params[0]);
                    }
                    app.setmUser(user);
                }
                return response;
            }
        }, new Callback<ServiceResponse>() {
            @Override
            public void onCallback(ServiceResponse response) {
                stopProgressDialog(0);
                if ((response != null) && (response.getCode() != null) && (response.getCode().intValue() == 0)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.success_save), Toast.LENGTH_SHORT).show();
                    setUserInfo();
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.fail_save), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the daily sign-in as a bare ServiceRequest under a progress dialog. On success it
     * stores today's yyyyMMdd stamp under signFlag, which makes the onClick check reject another
     * tap that day. If the response carries a point count, that count is appended to the success
     * toast and the points are reloaded; for example, data 5 adds the reward phrase with 5. A
     * failure shows the error toast and stores nothing.
     */
    private void sign() {
        doAsync(null, getActivity(), new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse<Integer>, String>() {
            @Override
            public ServiceResponse<Integer> call(String... params) throws Exception {
                ServiceRequest request = new ServiceRequest();
                ServiceResponse<Integer> response = DefaultApiService.getDefaultApiService().dailySign(request);
                return response;
            }
        }, new Callback<ServiceResponse<Integer>>() {
            @Override
            public void onCallback(ServiceResponse<Integer> response) {
                stopProgressDialog(0);
                if ((response != null) && (response.getCode() != null) && (response.getCode().intValue() == 0)) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    prefs.edit().putString(signFlag, DateUtil.strTimeFormat(new Date(), "yyyyMMdd")).commit();
                    String msg = getString(R.string.success_sign);
                    if(response.getData() != null){
                        msg += ","+"获得" +String.valueOf(response.getData())+ "个积分奖励";
                        integralTask();//重新获取积分值
                    }
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), getString(R.string.err_sign), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }




    //加载进度条
    public void startProgressDialog(int pageIndex) {
        // Shows the shared progress dialog, which is created once on first use with an empty
        // message. Nothing is shown while the tab is hidden, and a dialog that is already showing
        // is not shown again. pageIndex is not read.
        if(!isVisible){
            return;
        }
        if (myProgressDialog == null) {
            myProgressDialog = new ProgressDialogCustom(getActivity());
            myProgressDialog.setMessage("");
        }
        if (!myProgressDialog.isShowing()) {
            myProgressDialog.show();
        }
    }

    public void stopProgressDialog(int pageIndex) {
        // Dismisses the dialog if it was ever created. This also runs after a start that was
        // skipped because the tab was hidden.
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps isVisible equal to the latest hint, so startProgressDialog can skip dialogs while
        // the tab is not visible to the user.
        if (isVisibleToUser) {
            this.isVisible = true;
        } else {
            this.isVisible = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Only RESULT_OK results act. A returned nickname is shown at once and then saved through
        // editInfo, and INTEGRAL_REQUEST from either the points screen or the gift store reloads
        // the points.
        if (resultCode == activity.RESULT_OK) {
            if(requestCode == EDIT_NICK){
                nickView.setText(data.getStringExtra("text"));
                editInfo(nickView.getText().toString(),EDIT_NICK);
            }else if(requestCode == INTEGRAL_REQUEST){
                //获取积分
                integralTask();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached rootView from its parent so the next onCreateView can return the
        // same view without it still belonging to the old container.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

}
