/*
 * Runs the answer screen for the topic held by AppContext: its questions are shown in a swipeable
 * pager, each answer is saved in the background when the user leaves its page, and the header
 * button submits the whole set. The answers themselves are looked up from AppContext by question
 * id. This activity only decides when to send them, and it keeps, per question, whether the last
 * background save worked and a hash of what was sent, so unchanged answers are skipped. Submitting
 * gathers the unsaved answers into a shared list and then picks a flow by topic type. Each type's
 * flow leads to saveAnswerTask unless a confirm dialog is cancelled; that task sends the list one
 * request at a time, then sends a topic submit request and closes with RESULT_OK.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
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
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.view.AlterDialog;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.EditSchoolDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.SaveAnswerRequest;
import com.mivevan.pelvelix.api.client.model.study.SubmitTopicRequest;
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
 * @description: 题目回答主界面
 * 
 */
public class AnswerActivity extends AbstractFragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private final String TAG = AnswerActivity.class.getSimpleName();
    private ViewPager mPager;
    private CirclePageIndicator mIndicator;
    private TopicInfo topicInfo;
    private ProgressDialogCustom myProgressDialog = null;

    /**
     * Keyed by question id: saveMap holds whether the last background save of that answer
     * succeeded, and mapHashCode holds the hash of generalHashStr for the request taken at that
     * successful save. hasSaved needs both entries to agree before it skips a question.
     */
    private Map<Long, Boolean> saveMap = new HashMap<Long, Boolean>();

    // 记录问题id & hashcode
    private Map<Long, Integer> mapHashCode = new HashMap<Long, Integer>();
    private Map<Long, Boolean> mapSendPush = new HashMap<Long, Boolean>();

    private TextView indexView;
    /**
     * Requests still to be sent at final submit. submitAnswer rebuilds it on each click, and the
     * worker thread of saveAnswerTask reads it, so it must be filled before that task starts.
     */
    private List<SaveAnswerRequest> list;
    /**
     * The school dialog handed to okClick, kept so the saveUserInfo callback can dismiss it once
     * the profile request returns.
     */
    private Dialog dialog;

    /**
     * Topic type copied from topicInfo. submitAnswer uses it to pick a flow: 1 runs encryptType, 2
     * runs rewardType, and any other value runs publicType.
     */
    private int categoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer);
        // Everything after this runs from pager, button and dialog callbacks.
        findViewById();
    }

    /**
     * Overload with no arguments that sets up the header and the pager; its body calls the
     * Activity findViewById(int). When no topic is loaded, mPager, mIndicator and indexView stay
     * null, and only the error dialog is shown.
     */
    public void findViewById() {

        ImageView btnView = (ImageView) this.findViewById(R.id.btn_back);
        btnView.setOnClickListener(this);

        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText("答题");

        Button submitBtn = (Button) this.findViewById(R.id.btn_right);

        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setBackgroundResource(R.drawable.transparent);
        submitBtn.setText("提交");

        submitBtn.setOnClickListener(this);

        // The topic is taken from the Application object, not from the Intent, so whatever screen
        // opens this one must have stored it there first.
        AppContext app = (AppContext) getApplication();
        topicInfo = app.getTopicInfo();
        if (topicInfo == null) {
            // Both buttons of the error dialog close the activity, so the screen never stays open
            // without questions.
            Dialog d = new AlterDialog(this, new DialogButtonsClickEventBack() {

                @Override
                public void okClick(Dialog dialog, Object object) {
                    finish();
                }

                @Override
                public void cancelClick(Object object) {
                    finish();
                }
            }, this.getString(R.string.err_questions_load), "");
            d.show();
        }

        else {
            // 当前答题类型
            categoryId = topicInfo.getType();

            // The screen size is passed to the adapter as an ImageSize, presumably for sizing
            // question images.
            ImageSize size = new ImageSize(screenWidth, screenHeight);

            AnswerPageAdapter mAdapter = new AnswerPageAdapter(getSupportFragmentManager(),
                    topicInfo.getQuestions(), size);
            mPager = (ViewPager) findViewById(R.id.pager);
            mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

            // Keeps one page on each side of the current one alive in the pager.
            mPager.setOffscreenPageLimit(1);
            mPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mPager);
            mPager.setOnPageChangeListener(this);

            indexView = (TextView) this.findViewById(R.id.index);

            // The counter starts at the first question; onPageSelected keeps it updated as
            // "index+1/total", e.g. "3/10" on the third of ten pages.
            indexView.setText("1/" + topicInfo.getQuestions().length);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Index of the page currently shown, starting at 0. submitCurrAnswer reads it to find which
     * question to save.
     */
    private int position = 0;

    @Override
    public void onPageSelected(int index) {
        // The previous page is saved before position moves to the new index, because
        // submitCurrAnswer saves questions[position]. Swapping these two steps would save the
        // newly shown page instead of the one just left.
        if (position != index) {
            submitCurrAnswer();
        }

        // The indicator is synced by hand even though it was also given the pager.
        position = index;
        mIndicator.setCurrentItem(index);

        if (topicInfo != null) {
            indexView.setText((index + 1) + "/" + topicInfo.getQuestions().length);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_right:
                submitAnswer();
                break;
            default:
                break;
        }
    }

    /**
     * @description: 判断当前参数是否已经保存到服务器端 *
     *                1.判断map中是否存在当前key 2.判断map中是否对应hashcode值
     * 
     *                判断条件：当前参数拼接字符串的hashcode 与map中的hashcode比较
     * @param request
     * @return
     */
    private boolean hasSaved(SaveAnswerRequest request) {

        // Returns true only when the last background save of this question succeeded and the
        // request still hashes to the value stored then. A missing saveMap entry or a false one
        // means the question must be sent.
        boolean isSaved = false;
        // 1.判断map中是否存在当前问题
        Boolean saved = saveMap.get(request.getQid());
        if (saved == null || !saved) {
            return isSaved;
        }

        // 2.判断map中是否对应hashcode值 & 如果与当前参数保存过的hashcode比较
        Integer hashcode = mapHashCode.get(request.getQid());
        // A success without a stored hash counts as unsaved; this happens when hashing failed in
        // saveAnswerBackgroupTask.
        if (hashcode == null) {
            return isSaved;
        } else {
            try {
                String str = generalHashStr(request);
                // Example: answer "A" is saved and its hash stored. The user changes it to "B",
                // then back to "A", and swipes. The hash matches again, so no request is sent.
                // Leaving it at "B" would give a different hash and trigger a new save.
                if (hashcode == str.hashCode()) {
                    isSaved = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "比较作答内容失败:", e);
                isSaved = false;
            }
        }

        return isSaved;
    }

    /**
     * @description: 产生用于计算hashcode的字符串
     * @param request
     * @return
     */
    private String generalHashStr(SaveAnswerRequest request) {
        // Joins topic id, question id, answer and explanation with no separator, e.g. 5, 12, "A",
        // "x" becomes "512Ax". StringBuffer appends a null String as the text null, so an empty
        // field and a missing one hash differently.
        StringBuffer buffer = new StringBuffer();
        buffer.append(request.getTopicId()).append(request.getQid()).append(request.getAnswer())
                .append(request.getExplanation());
        return buffer.toString();
    }

    /**
     * @description: 保存当前问题的回答结果
     */
    private void submitCurrAnswer() {
        // Called on each page change. It shows err_save_answer without sending anything when there
        // is no topic, position is out of range, or the question has no stored request.
        if (topicInfo == null) {
            Toast.makeText(this.context, this.getResources().getString(R.string.err_save_answer),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        QuestionInfo[] questionInfos = topicInfo.getQuestions();
        if (0 <= position && position < questionInfos.length) {
            AppContext app = (AppContext) getApplication();
            QuestionInfo questionInfo = questionInfos[position];
            // The stored request is the live object kept by AppContext, so whatever the question
            // fragment last wrote is what gets hashed and sent.
            SaveAnswerRequest request = app.getWarehouseForAnswer(questionInfo.getId());
            if (request == null) {
                Toast.makeText(this.context, this.getResources().getString(R.string.err_save_answer),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // 判断当前参数是否已保存
            if (!hasSaved(request)) {
                // 如果未保存过，则保存到服务器端
                List<SaveAnswerRequest> requestList = new ArrayList<SaveAnswerRequest>();
                // A one-item list is passed because saveAnswerBackgroupTask takes lists as varargs
                // and only sends the first list.
                requestList.add(request);
                saveAnswerBackgroupTask(requestList);
            } else {
                // 如果参数恢复到已保存过，则忽略
                logcat.d("作答内容未改，且已保存");
            }

        } else {
            Toast.makeText(this.context, this.getResources().getString(R.string.err_save_answer),
                    Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * @description: 答案提交
     */
    private void submitAnswer() {

        // Runs on the submit button. It collects every question whose current request is not yet
        // saved on the server, works out whether all or none of the questions are answered, and
        // then dispatches on categoryId.
        AppContext app = (AppContext) getApplication();
        if (topicInfo == null) {
            // 给提示
            Toast.makeText(this.context, this.getResources().getString(R.string.err_submit_answer),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        QuestionInfo[] questionInfos = topicInfo.getQuestions();

        // A new list on each click, so a second click after a failed submit gathers the unsaved
        // answers again, not stale ones.
        list = new ArrayList<SaveAnswerRequest>();

        boolean hasAllAnswer = true;
        boolean hasAllNotAnswer = true;
        // Questions with no stored request are skipped entirely and affect neither flag. With an
        // empty question array both flags stay true.
        for (QuestionInfo info : questionInfos) {
            SaveAnswerRequest request = app.getWarehouseForAnswer(info.getId());

            if (request != null) {
                // Already saved answers are left out of the send list but still count toward the
                // two flags below.
                if (!hasSaved(request)) {
                    list.add(request);
                }
            } else {
                continue;
            }

            // A question counts as answered if its answer or its explanation is non-empty.
            // Example: with one filled question and one blank question, both flags end false, and
            // a confirm dialog shows err_all_answer. With every question blank, hasAllNotAnswer
            // stays true and err_all_not_answer is shown instead.
            if (TextUtils.isEmpty(request.getAnswer()) && TextUtils.isEmpty(request.getExplanation())) {
                hasAllAnswer = false;
            } else {
                hasAllNotAnswer = false;
            }
        }

        // 分类型提交
        // 加密类型
        if (categoryId == 1) {
            // publicType ignores both flags and saves at once, so only types 1 and 2 ever ask for
            // confirmation.
            encryptType(hasAllAnswer, hasAllNotAnswer);
        }

        // 悬赏类型
        else if (categoryId == 2) {
            rewardType(hasAllAnswer, hasAllNotAnswer);
        }

        // 公开类型
        else {
            publicType(hasAllAnswer, hasAllNotAnswer);
        }

    }

    /**
     * @description: 加密类型 点击提交按钮
     **/

    private void encryptType(boolean hasAllAnswer, boolean hasAllNotAnswer) {
        // For type 1, a fully answered topic goes straight to the school details dialog. Otherwise
        // the user must confirm first, and cancelling leaves them on the answer pages with nothing
        // sent.
        if (hasAllAnswer) {
            // 调出学校信息页面填写
            schoolInfoDialog();
        }

        else {
            // The message depends on hasAllNotAnswer: err_all_not_answer when nothing is answered,
            // err_all_answer when only some questions are.
            Dialog dialog = new ConfirmDialog(this, new DialogButtonsClickEventBack() {
                @Override
                public void okClick(Dialog dialog, Object object) {
                    // 继续提交
                    dialog.dismiss();
                    // 调出学校信息页面填写
                    schoolInfoDialog();
                }

                @Override
                public void cancelClick(Object object) {
                }
            }, getResources().getString(hasAllNotAnswer ? R.string.err_all_not_answer : R.string.err_all_answer),
                    "");

            dialog.show();
        }
    }

    /**
     * @description: 加密题 提交完答案后可以填写学校信息
     **/
    private void schoolInfoDialog() {
        // Prefills the dialog from the cached user. The name uses the real name, or the nickname
        // if the real name is empty, or "" if both are missing; school and class fall back to "".
        AppContext appContext = (AppContext) getApplication();
        final UserInfo userInfo = appContext.getmUser();

        String name;

        if (TextUtils.isEmpty(userInfo.getName())) {
            name = (userInfo.getNickName() == null) ? "" : userInfo.getNickName();
        } else {
            name = userInfo.getName();
        }

        Dialog infoDialog = new EditSchoolDialog(AnswerActivity.this, new DialogButtonsClickEventBack() {

            @Override
            public void okClick(Dialog d, Object object) {
                // The dialog is kept open here and closed later in the saveUserInfo callback, so
                // it stays visible while the profile request runs.
                dialog = d;
                @SuppressWarnings("unchecked")
                Map<String, String> map = (Map<String, String>) object;
                // The array order, name then school then class, is the order saveUserInfo reads by
                // index.
                saveUserInfo(new String[] { map.get("real_name"), map.get("school_name"), map.get("clzs_name") });
            }

            // Skipping the school details still saves the answers; only the profile update is left
            // out.
            @Override
            public void cancelClick(Object object) {
                // 保存答案
                saveAnswerTask();
            }
        }, name, (userInfo.getSchool() == null) ? "" : userInfo.getSchool(), (userInfo.getClzss() == null) ? "" : userInfo
                .getClzss());

        infoDialog.show();
    }

    /**
     * @description: 赏金类型 点击提交按钮
     * 
     **/

    private void rewardType(boolean hasAllAnswer, boolean hasAllNotAnswer) {
        // 验证是否有问题未填写
        if (hasAllAnswer) {
            // 保存答案
            saveAnswerTask();
        } else {
            // Type 2 saves at once when every question is answered. Otherwise it asks for
            // confirmation first, and cancel sends nothing.
            Dialog dialog = new ConfirmDialog(this, new DialogButtonsClickEventBack() {
                @Override
                public void okClick(Dialog dialog, Object object) {
                    // 继续提交
                    dialog.dismiss();
                    // save answer
                    saveAnswerTask();
                }

                @Override
                public void cancelClick(Object object) {
                }
            }, getResources().getString(hasAllNotAnswer ? R.string.err_all_not_answer : R.string.err_all_answer),
                    "");

            dialog.show();
        }
    }

    /**
     * @description: 公开类型 点击提交按钮
     * 
     **/
    private void publicType(boolean hasAllAnswer, boolean hasAllNotAnswer) {
        // 保存答案
        saveAnswerTask();
    }

    /**
     * @description: 保存所有答案 串行提交各个问题答案 提交成功跳转回答页面
     */
    private void saveAnswerTask() {

        // Shows the progress dialog, sends the collected answers on a worker thread, and then
        // handles the result on the callback.
        doAsync(null, this.context, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse<AnswerSaveResultInfo>, String>() {

            @Override
            public ServiceResponse<AnswerSaveResultInfo> call(String... params) throws Exception {
                DefaultApiService service = DefaultApiService.getDefaultApiService();
                ServiceResponse<AnswerSaveResultInfo> response = null;
                // With nothing to send, no request is made. A response with code 0 and return code
                // 200 is built in its place, and the callback handles it the same way as a server
                // reply.
                if (list == null || list.size() == 0) {
                    // 没有需要保存的答案，直接构造成功的返回
                    response = new ServiceResponse<AnswerSaveResultInfo>();
                    response.setCode(0);
                    response.setReturnCode(200);
                    logcat.d("===save all success===");
                } else {
                    // Requests are sent in order, and the first failed one stops the loop and
                    // becomes the result, so later answers are not sent. On full success the last
                    // response is returned.
                    for (SaveAnswerRequest request : list) { // 串行提交各个问题
                        logcat.d("==submit==", request.toString());

                        response = service.saveAnswer(request);
                        if (response != null && response.isSuccessful()) {
                            logcat.d("===save single success===");
                        } else {
                            logcat.d("===save single fail===");
                            return response; // 只要其中一个提交失败，则直接降返回
                        }
                    }
                }

                return response;
            }
        }, new com.pelvelix.http.Callback<ServiceResponse<AnswerSaveResultInfo>>() {

            @Override
            public void onCallback(ServiceResponse<AnswerSaveResultInfo> user) {
                // On success, the topic submit request is started before finish() and is not
                // awaited; its callback only logs.
                stopProgressDialog(0);
                if (user != null && user.isSuccessful()) {
                    // 调用submitTask
                    submitAnswerTask();

                    // 完成,返回话题
                    Toast.makeText(AnswerActivity.this,
                            AnswerActivity.this.getResources().getString(R.string.success_submit), Toast.LENGTH_SHORT)
                            .show();
                    // The caller receives the topic id through the "topic_id" extra together with
                    // RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("topic_id", topicInfo.getId());

                    // 设置返回的动作
                    AnswerActivity.this.setResult(Activity.RESULT_OK, intent);

                    AnswerActivity.this.finish();
                } else if (user != null && user.getCode() != null
                        && user.getCode() == 120003) {
                    // Error codes map to messages: 120003 shows err_max_answer_number, 120004
                    // shows err_submit_reward, 99 or 210002 shows err_word_sensitive, and anything
                    // else, including a null response, shows err_submit_answer. The screen stays
                    // open so the user can retry.
                    Toast.makeText(AnswerActivity.this,
                            AnswerActivity.this.getResources().getString(R.string.err_max_answer_number),
                            Toast.LENGTH_SHORT).show();
                } else if (user != null && user.getCode() != null
                        && user.getCode() == 120004) {
                    Toast.makeText(AnswerActivity.this,
                            AnswerActivity.this.getResources().getString(R.string.err_submit_reward),
                            Toast.LENGTH_SHORT).show();
                } else if (user != null
                        && user.getCode() != null
                        && (user.getCode() == 99 || user
                                .getCode() == 210002)) {
                    Toast.makeText(AnswerActivity.this,
                            AnswerActivity.this.getResources().getString(R.string.err_word_sensitive),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AnswerActivity.this,
                            AnswerActivity.this.getResources().getString(R.string.err_submit_answer),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * @description: 后台保存问题答案
     * 
     * @param answerRequestList
     * 
     */
    private void saveAnswerBackgroupTask(List<SaveAnswerRequest>... answerRequestList) {
        // Used for the save made on each page change. It has no progress dialog, and it shows a
        // toast only on failure, with the same code-to-message mapping as saveAnswerTask except
        // that the fallback is err_save_answer.
        doAsync(answerRequestList, this.context, new CallEarliest<List<SaveAnswerRequest>>() {
            @Override
            public void onCallEarliest() throws Exception {
            }
        }, new Callable<ServiceResponse<AnswerSaveResultInfo>, List<SaveAnswerRequest>>() {

            @Override
            public ServiceResponse<AnswerSaveResultInfo> call(List<SaveAnswerRequest>... params) throws Exception {
                DefaultApiService service = DefaultApiService.getDefaultApiService();
                ServiceResponse<AnswerSaveResultInfo> response = null;

                // Only the first varargs list is read.
                List<SaveAnswerRequest> li = params[0];
                for (SaveAnswerRequest request : li) {
                    response = service.saveAnswer(request);
                    if (response != null && response.isSuccessful()) {
                        // These maps are updated from the worker thread. hasSaved reads them on
                        // the UI thread on a later swipe or submit.
                        saveMap.put(request.getQid(), true);

                        try {
                            String str = generalHashStr(request);
                            mapHashCode.put(request.getQid(), str.hashCode());
                        } catch (Exception e) {
                            logcat.e(e, "SaveAnswerRequest to Json");
                        }

                        logcat.d("===save success===");
                    } else {
                        // A failure marks the question false, so the next swipe or the final
                        // submit sends it again even if the text is unchanged.
                        saveMap.put(request.getQid(), false);
                        logcat.d("===save fail===");
                    }
                }

                // Unlike saveAnswerTask, the loop goes on after a failure, and only the last
                // response reaches the callback.
                return response;
            }
        }, new com.pelvelix.http.Callback<ServiceResponse<AnswerSaveResultInfo>>() {

            @Override
            public void onCallback(ServiceResponse<AnswerSaveResultInfo> user) {
                if (user == null || !user.isSuccessful()) {
                    if (user != null && user.getCode() != null
                            && user.getCode() == 120003) {
                        Toast.makeText(AnswerActivity.this,
                                AnswerActivity.this.getResources().getString(R.string.err_max_answer_number),
                                Toast.LENGTH_SHORT).show();
                    } else if (user != null && user.getCode() != null
                            && user.getCode() == 120004) {
                        Toast.makeText(AnswerActivity.this,
                                AnswerActivity.this.getResources().getString(R.string.err_submit_reward),
                                Toast.LENGTH_SHORT).show();
                    } else if (user != null
                            && user.getCode() != null
                            && (user.getCode() == 99 || user
                                    .getCode() == 210002)) {
                        Toast.makeText(AnswerActivity.this,
                                AnswerActivity.this.getResources().getString(R.string.err_word_sensitive),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AnswerActivity.this,
                                AnswerActivity.this.getResources().getString(R.string.err_save_answer),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 保存用户学校信息
     **/
    private void saveUserInfo(String[] params) {
        // Updates the user's name, school and class on the server, mirrors the non-empty values
        // into the cached user, and then always goes on to save the answers.
        doAsync(params, this.context, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse, String>() {
            @Override
            public ServiceResponse call(String... params) throws Exception {

                EditUserRequest requestBase = new EditUserRequest();
                requestBase.setName(params[0]);
                requestBase.setSchool(params[1]);
                requestBase.setClzss(params[2]);
                // The topic id is attached only when a topic is loaded.
                if (topicInfo != null) {
                    requestBase.setTopicId(topicInfo.getId());
                }

                ServiceResponse response = DefaultApiService.getDefaultApiService().edit(requestBase);

                // The cache changes only when the response code is 0. An empty field keeps the old
                // cached value, e.g. a blank school leaves the stored school as it was.
                if (response != null && response.getCode() != null && response.getCode() == 0) {
                    AppContext appContext = (AppContext) getApplication();
                    UserInfo userInfo = appContext.getmUser();
                    if (!TextUtils.isEmpty(params[0])) {
                        userInfo.setName(params[0]);
                    }

                    if (!TextUtils.isEmpty(params[1])) {
                        userInfo.setSchool(params[1]);
                    }

                    if (!TextUtils.isEmpty(params[2])) {
                        userInfo.setClzss(params[2]);
                    }

                    appContext.setmUser(userInfo);

                }

                return response;
            }
        }, new com.pelvelix.http.Callback<ServiceResponse>() {
            @Override
            public void onCallback(ServiceResponse serviceResponse) {
                // Closes the school dialog saved in okClick before the answer save shows its own
                // progress dialog.
                if (dialog != null) {
                    dialog.dismiss();
                }

                // A failed profile update only logs, plus a toast for codes 99 and 210002; it does
                // not stop the answers from being submitted next.
                if (serviceResponse == null || !serviceResponse.isSuccessful()) {

                    if (serviceResponse != null
                            && serviceResponse.getCode() != null
                            && (serviceResponse.getCode() == 99 || serviceResponse
                                    .getCode() == 210002)) {
                        Toast.makeText(AnswerActivity.this,
                                AnswerActivity.this.getResources().getString(R.string.err_word_sensitive),
                                Toast.LENGTH_SHORT).show();
                    }
                    logcat.d("保存用户学校信息失败");
                }

                // 保存答案
                saveAnswerTask();
            }
        });
    }

    /**
     * @description: 提交答题，并请求发送消息通知
     */
    private void submitAnswerTask() {

        // Asks the server to submit the topic with push sending on. It runs after the answers are
        // saved and has no progress dialog.
        doAsync(null, this.context, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
            }
        }, new Callable<ServiceResponse<AnswerSaveResultInfo>, String>() {

            @Override
            public ServiceResponse<AnswerSaveResultInfo> call(String... params) throws Exception {
                SubmitTopicRequest request = new SubmitTopicRequest();
                // topicInfo is read on the worker thread. This task is only reached from the
                // saveAnswerTask success path, which already requires a loaded topic.
                request.setSendPush(true);
                request.setTopicId(topicInfo.getId());
                logcat.d("==request==", request.toString());
                DefaultApiService service = DefaultApiService.getDefaultApiService();
                return service.submitTopic(request);
            }
        }, new com.pelvelix.http.Callback<ServiceResponse<AnswerSaveResultInfo>>() {

            @Override
            public void onCallback(ServiceResponse<AnswerSaveResultInfo> response) {

                // The result is only logged; the user has already seen the success toast.
                if (response != null && response.isSuccessful()) {
                    logcat.d("==提交完成，发送消息通知");
                } else {
                    logcat.d("==提交完成，发送消息通知失败");
                }

            }
        });
    }

    /*
     * @description: progressdialog
     * 
     * @see
     * com.pelvelix.activity.AbstractFragmentActivity#startProgressDialog(int)
     */
    @Override
    public void startProgressDialog(int pageIndex) {
        // A single dialog is created lazily and reused. It is shown only when not already showing,
        // so the overlapping start calls from saveUserInfo and saveAnswerTask do not stack;
        // pageIndex is not used.
        if (myProgressDialog == null) {
            myProgressDialog = new ProgressDialogCustom(this);
            myProgressDialog.setMessage("");
        }
        if (!myProgressDialog.isShowing()) {
            myProgressDialog.show();
        }
    }

    /*
     * @see com.pelvelix.activity.AbstractFragmentActivity#stopProgressDialog(int)
     */
    @Override
    public void stopProgressDialog(int pageIndex) {
        // This does nothing if no progress dialog was ever started.
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The back buttons, the back key and a successful submit all close through this method, so
        // each of them plays this exit animation.
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes through finish() so the exit animation plays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returns false for every key, including back after it has already finished the activity.
        return false;
    }
}
