/*
 * Runs a paged quiz: each question is a page in a ViewPager, and the answers stored on the
 * application context are uploaded to the answer service. Leaving a page uploads that page's
 * answer and records in saveMap whether it saved. The submit button checks which stored answers
 * have text and may ask for confirmation. It then shows a student/school dialog: its OK path saves
 * the profile and then the answers, and its cancel path saves the answers directly. The final save
 * sends only answers not recorded as saved, read from the shared list field, and closes the screen
 * on success.
 */
package com.pelvelix.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.AppContext;
import com.pelvelix.adapter.AnswerPageAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.EditSchoolDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.SaveAnswerRequest;
import com.mivevan.pelvelix.api.client.model.user.EditUserRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.AnswerSaveResultInfo;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.mivevan.pelvelix.api.infos.UserInfo;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多页滑动的元素
 *
 */
public class AnswerForEncryptActivity extends AbstractFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * TAG
     */
    private final String TAG = AnswerForEncryptActivity.class.getSimpleName();
    /**
     * 答题页
     */
    private ViewPager mPager;
    /**
     * 页签下的指示器
     */
    private CirclePageIndicator mIndicator;
    /**
     * 答题索引
     */
    private TextView indexView;
    /**
     * 加载loading
     */
    private ProgressDialogCustom myProgressDialog = null;
    /**
     * 问题
     */
    private TopicInfo topicInfo;
    /**
     * 所有答案
     */
    private List<SaveAnswerRequest> list;
    /**
     * 保存每一道题的结果
     */
    private Map<Long, Boolean> saveMap = new HashMap<Long, Boolean>();
    /**
     * 当前所在位置
     */
    private int position = 0;
    /**
     * 学员信息对话框
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer);
        findViewById();
    }

    /**
     * Wires the header buttons and the pager. topicInfo is read from the application context and
     * its question array is dereferenced here for both the adapter and the counter, so it has to
     * be set before this screen opens.
     */
    public void findViewById() {
        ImageView btnView = (ImageView) findViewById(R.id.btn_back);
        btnView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("答题");
        Button submitBtn = (Button) findViewById(R.id.btn_right);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setBackgroundResource(R.drawable.transparent);
        submitBtn.setText("提交");
        submitBtn.setOnClickListener(this);
        AppContext app = (AppContext) this.getApplication();
        topicInfo = app.getTopicInfo();

        // screenWidth and screenHeight come from the base class and are passed to the adapter as
        // the target image size for question pages.
        ImageSize targetSize = new ImageSize(screenWidth, screenHeight);
        AnswerPageAdapter mAdapter = new AnswerPageAdapter(this.getSupportFragmentManager(), topicInfo.getQuestions(),
                targetSize);
        mPager = (ViewPager) this.findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) this.findViewById(R.id.indicator);
        // Keeps one page on each side of the current one alive, so neighbouring question fragments
        // are not rebuilt on every swipe.
        mPager.setOffscreenPageLimit(1);
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);
        // Registering this activity as listener is what makes page changes trigger the
        // per-question upload in onPageSelected.
        mPager.setOnPageChangeListener(this);
        indexView = (TextView) findViewById(R.id.index);
        // The counter is one-based, so the first page (index 0) shows "1/N".
        indexView.setText("1/" + topicInfo.getQuestions().length);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // position still holds the page being left when submitCurrAnswer runs, so the uploaded
        // answer is the old page's. For example, swiping from index 1 to 2 uploads questions[1]
        // and only then sets position to 2.
        if (position != arg0) {// 切换不同去则写answer
            this.submitCurrAnswer();
        }
        position = arg0;
        mIndicator.setCurrentItem(arg0);
        // The counter is only updated when topicInfo is present, because the question count comes
        // from it.
        if (topicInfo != null)
            indexView.setText((arg0 + 1) + "/" + topicInfo.getQuestions().length);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen without saving; the right header button starts the full
        // submission flow.
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_right:
                submitAnswer();
                break;
        }
    }

    /**
     * 提交当前问题答案
     */
    private void submitCurrAnswer() {
        // Looks up the stored answer for the question at position and uploads it. A missing topic,
        // an out-of-range index or no stored answer only shows the save-error toast, and no
        // request is sent.
        if (topicInfo == null) {
            Toast.makeText(context, this.getResources().getString(R.string.err_save_answer), Toast.LENGTH_SHORT).show();
        } else {
            QuestionInfo[] questionInfos = topicInfo.getQuestions();
            if (position < 0 || position >= questionInfos.length) {
                Toast.makeText(context, this.getResources().getString(R.string.err_save_answer), Toast.LENGTH_SHORT).show();
            } else {
                AppContext app = (AppContext) this.getApplication();
                QuestionInfo questionInfo = questionInfos[position];
                // Replaces the shared list field with a one-element list; saveAnswerTask reads
                // whatever list holds at the moment it runs.
                list = new ArrayList<SaveAnswerRequest>();
                SaveAnswerRequest request = app.getWarehouseForAnswer(questionInfo.getId());
                if (request == null) {
                    Toast.makeText(context, this.getResources().getString(R.string.err_save_answer), Toast.LENGTH_SHORT).show();
                } else {
                    list.add(request);
                    // The list is wrapped in an array because saveAnswerBackgroupTask passes its
                    // argument on to doAsync as the parameter array and reads element 0.
                    saveAnswerBackgroupTask(new ArrayList[]{(ArrayList<SaveAnswerRequest>) list});
                }
            }
        }
    }

    /**
     * 提交学员用户答案
     */
    private void submitAnswer() {
        AppContext app = (AppContext) this.getApplication();
        if (topicInfo == null) {
            Toast.makeText(context, this.getResources().getString(R.string.err_submit_answer), Toast.LENGTH_SHORT).show();
        } else {
            QuestionInfo[] questionInfos = topicInfo.getQuestions();
            // Rebuilds list from scratch with only the answers still needing upload, which
            // saveAnswerTask later sends.
            list = new ArrayList<SaveAnswerRequest>();
            // flag1 stays true only while every stored answer has text, and flag2 stays true only
            // while none has; questions with no stored request change neither. With stored answers
            // "A", "" and "B", both end false, so the confirmation shows err_all_answer.
            boolean flag1 = true, flag2 = true;
            for (QuestionInfo questionInfo : questionInfos) {
                SaveAnswerRequest request = app.getWarehouseForAnswer(questionInfo.getId());
                if (request != null) {
                    Boolean flag = saveMap.get(questionInfo.getId());
                    if (flag == null || !flag) {// 已保存成功不需要再提交保存
                        list.add(request);
                    }
                    if (TextUtils.isEmpty(request.getAnswer())) {
                        flag1 = false;
                    } else {
                        flag2 = false;
                    }
                }
            }
            // If no stored answer is empty, including when none are stored, the student dialog
            // opens at once. Otherwise OK on the confirmation leads to it, and cancel leaves the
            // user on the quiz.
            if (flag1) {
                schoolInfoDialog();
            } else {
                Dialog dialog = new ConfirmDialog(this, new DialogButtonsClickEventBack() {
                    @Override
                    public void okClick(Dialog dialog, Object obj) {
                        dialog.dismiss();
                        schoolInfoDialog();
                    }

                    @Override
                    public void cancelClick(Object obj) {

                    }
                }, flag2 ? this.getResources().getString(R.string.err_all_not_answer) : this.getResources().getString(R.string
                        .err_all_answer), "");
                dialog.show();
            }
        }
    }

    /**
     * 弹出提示学员/学校信息
     */
    private void schoolInfoDialog() {
        AppContext appContext = (AppContext) this.getApplication();
        UserInfo userInfo = appContext.getmUser();

        // The displayed name falls back from the real name to the nickname, then to an empty
        // string, so the dialog never gets null. School and class are defaulted the same way
        // below.
        String name;
        if (TextUtils.isEmpty(userInfo.getName())) {
            if (userInfo.getNickName() == null) {
                name = "";
            } else {
                name = userInfo.getNickName();
            }
        } else {
            name = userInfo.getName();
        }
        Dialog dialog = new EditSchoolDialog(this, new DialogButtonsClickEventBack() {
            @Override
            public void okClick(Dialog dialog1, Object obj) {
                // Kept in the field so saveUserInfo's callback can dismiss this dialog after the
                // profile request returns.
                AnswerForEncryptActivity.this.dialog = dialog1;
                Map<String, String> map = (Map<String, String>) obj;
                // The dialog's map values are passed by position: real name, school, class,
                // matching param[0], param[1] and param[2] in saveUserInfo.
                saveUserInfo(new String[]{map.get("real_name"), map.get("school_name"), map.get("clzs_name")});
            }

            @Override
            public void cancelClick(Object obj) {
                // Cancel skips the profile update but still uploads the answers.
                saveAnswerTask();
            }
        }, name, (userInfo.getSchool() == null ? "" : userInfo.getSchool()),
                (userInfo.getClzss() == null ? "" : userInfo.getClzss()));
        dialog.show();
    }

    /**
     * 保存答案
     */
    private void saveAnswerTask() {
        doAsync(null, context, new CallEarliest<String>() {
                    @Override
                    public void onCallEarliest() throws Exception {
                        // The progress dialog is shown before the requests are sent and is
                        // dismissed again in the callback.
                        startProgressDialog(0);
                    }
                }, new Callable<ServiceResponse<AnswerSaveResultInfo>, String>() {
                    @Override
                    public ServiceResponse<AnswerSaveResultInfo> call(String... param) throws Exception {
                        DefaultApiService service = DefaultApiService.getDefaultApiService();
                        ServiceResponse<AnswerSaveResultInfo> response = null;
                        // Sends the answers left in list by submitAnswer, one request each,
                        // keeping the last response for the callback.
                        if (list != null && list.size() != 0) {
                            for (SaveAnswerRequest request : list) {
                                // The loop stops at the first failed response, so the success
                                // check in the callback reflects every request sent.
                                response = service.saveAnswer(request);
                                if (response == null || response.getCode() == null || response.getCode() != 0) {
                                    break;
                                }
                                logcat.d("===save single success===");
                            }
                        } else {// 代表所有答案都已确认保存，所以这里返回结果成功
                            // An empty list means every answer was already recorded as saved, so a
                            // response with code 0 is built locally and the callback treats it as
                            // success.
                            response = new ServiceResponse<AnswerSaveResultInfo>();
                            response.setCode(0);
                            response.setReturnCode(200);
                            logcat.d("===save all success===");
                        }
                        return response;
                    }
                }, new Callback<ServiceResponse<AnswerSaveResultInfo>>() {
                    @Override
                    public void onCallback(ServiceResponse<AnswerSaveResultInfo> result) {
                        stopProgressDialog(0);
                        // Only code 0 counts as success, and only then is the screen closed. Any
                        // failure keeps the user here so the submission can be retried.
                        if (result != null && result.getCode() != null && result.getCode() == 0) {
                            Toast.makeText(AnswerForEncryptActivity.this, getResources().getString(R.string.success_submit), Toast
                                    .LENGTH_SHORT).show();
                            AnswerForEncryptActivity.this.finish();
                        } else {
                            Toast.makeText(AnswerForEncryptActivity.this, getResources().getString(R.string.err_submit_answer), Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * 后台保存答案
     */
    private void saveAnswerBackgroupTask(List<SaveAnswerRequest>[] params) {
        doAsync(params, context, new CallEarliest<List<SaveAnswerRequest>>() {
                    @Override
                    public void onCallEarliest() throws Exception {
                    }
                }, new Callable<ServiceResponse<AnswerSaveResultInfo>, List<SaveAnswerRequest>>() {
                    @Override
                    public ServiceResponse<AnswerSaveResultInfo> call(List<SaveAnswerRequest>... param) throws Exception {
                        DefaultApiService service = DefaultApiService.getDefaultApiService();
                        ServiceResponse<AnswerSaveResultInfo> response = null;
                        // Only the first list in the parameter array is processed.
                        List<SaveAnswerRequest> li = param[0];
                        for (SaveAnswerRequest request : li) {
                            response = service.saveAnswer(request);
                            // Each question's outcome is written to saveMap by question id.
                            // Successes are skipped by the final submission, while failures stay
                            // false and are sent again then.
                            if (response != null && response.getCode() != null && response.getCode() == 0) {
                                saveMap.put(request.getQid(), true);
                                logcat.d("===save success===");
                            } else {
                                saveMap.put(request.getQid(), false);
                                logcat.d("===save fail===");
                            }
                        }
                        // Only the last request's response is returned, so the callback's error
                        // toast reflects that request alone.
                        return response;
                    }
                }, new Callback<ServiceResponse<AnswerSaveResultInfo>>() {
                    @Override
                    public void onCallback(ServiceResponse<AnswerSaveResultInfo> result) {
                        // A failed background save only shows a toast; it does not block paging or
                        // the later submission.
                        if (result == null || result.getCode() != 0) {
                            Toast.makeText(AnswerForEncryptActivity.this, getResources().getString(R.string.err_save_answer), Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * 修改用户信息
     */
    private void saveUserInfo(String[] params) {
        doAsync(params, context, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse, String>() {
            @Override
            public ServiceResponse call(String... param) throws Exception {
                // The three parameters arrive as name, school and class, in the order built in
                // schoolInfoDialog.
                EditUserRequest requestBase = new EditUserRequest();
                requestBase.setName(param[0]);
                requestBase.setSchool(param[1]);
                requestBase.setClzss(param[2]);

                DefaultApiService service = DefaultApiService.getDefaultApiService();
                ServiceResponse response = service.edit(requestBase);
                // The cached user is changed only after the service accepts the edit.
                if (response != null && response.getCode() != null && response.getCode() == 0) {

                    AppContext appContext = (AppContext) getApplication();
                    UserInfo userInfo = appContext.getmUser();
                    // Empty fields leave the cached values untouched, so clearing a field in the
                    // dialog does not blank the local copy.
                    if (!TextUtils.isEmpty(param[0])) {
                        userInfo.setName(param[0]);
                    }
                    if (!TextUtils.isEmpty(param[1])) {
                        userInfo.setSchool(param[1]);
                    }
                    if (!TextUtils.isEmpty(param[2])) {
                        userInfo.setClzss(param[2]);
                    }
                    appContext.setmUser(userInfo);
                }
                return response;
            }
        }, new Callback<ServiceResponse>() {
            @Override
            public void onCallback(ServiceResponse result) {
                // The dialog saved in okClick is closed only once the request has finished,
                // whether it succeeded or not.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (result == null || result.getCode() == null || result.getCode() != 0) {
                    Toast.makeText(AnswerForEncryptActivity.this, getResources().getString(R.string.fail_save), Toast.LENGTH_LONG).show();
                }
                // Answers are uploaded whether or not the profile edit succeeded; a failed edit
                // only adds a toast.
                saveAnswerTask();
            }
        });
    }

    /**
     * 启动进度条
     *
     * @param msgId
     */
    @Override
    public void startProgressDialog(int msgId) {
        // The progress dialog is created once and reused on later calls, and msgId is not used.
        // The isShowing check keeps repeated calls from showing it twice.
        if (myProgressDialog == null) {
            myProgressDialog = new ProgressDialogCustom(this);
            myProgressDialog.setMessage("");
        }
        if (!myProgressDialog.isShowing()) {
            myProgressDialog.show();
        }
    }

    /**
     * 停止进度条
     */
    @Override
    public void stopProgressDialog(int msgId) {
        // Dismisses only if a dialog was ever created, so calling this before startProgressDialog
        // does nothing.
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the back button and a successful submit, goes through here and so
        // plays the same slide-back animation.
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen through finish, so the custom exit animation plays as
        // well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
