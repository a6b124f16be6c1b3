/*
 * Application-wide setup plus a small persistence layer built on the default SharedPreferences. At
 * process start it configures the API client from string resources. It also initialises sharing
 * and the push receivers, and wraps the default crash handler. The current user and the current
 * topic are each held in a field and mirrored as Gson JSON under "user_info" and "topicInfo". The
 * getters fill the field lazily from that JSON on first use. Setting a topic also writes one blank
 * SaveAnswerRequest per question, keyed by the question id as a decimal string, which
 * getWarehouseForAnswer reads back later.
 */
package com.pelvelix;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.pelvelix.dddd.R;
import com.pelvelix.push.xg.XGPushMessageReceiver;
import com.pelvelix.push.xiaomi.xmPushMessageReceiver;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivevan.pelvelix.api.client.ApiClientConfig;
import com.mivevan.pelvelix.api.client.model.study.SaveAnswerRequest;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.mivevan.pelvelix.api.infos.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppContext extends Application {
    private Map<String, Object> warehouse = new ConcurrentHashMap<String, Object>();
    private UserInfo mUser;

    private TopicInfo topicInfo;


    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created. So ApiClientConfig already
        // holds the client id, secret, service URL and platform code by the time screens start
        // sending requests.
        ApiClientConfig.setClientID(getResources().getString(R.string.clientID));
        ApiClientConfig.setClientSecret(getResources().getString(R.string.clientSecret));
        ApiClientConfig.setServiceUrl(getResources().getString(R.string.serviceUrl));
        ApiClientConfig.setPlatCode(getResources().getString(R.string.platCode));
        ShareSDK.initSDK(this);
        // This wraps the previous default handler: an uncaught exception prints its trace and is
        // then passed on to that handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                    throwable.printStackTrace();
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(thread, throwable);
                    }
            }
        });
        XGPushMessageReceiver.register(getApplicationContext());
        xmPushMessageReceiver.init(getApplicationContext());
    }

    /**
     * Returns the cached user, or decodes the stored JSON when the field is null. Returns null
     * when nothing is stored or decoding fails. The field then stays null, so the next call reads
     * the preferences again.
     */
    public UserInfo getmUser() {
        if (mUser == null) {
            String userInfoJSON = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("user_info", "");
            if (!TextUtils.isEmpty(userInfoJSON)) {
                try {
                    GsonBuilder gb = new GsonBuilder();
                    Gson gson = gb.create();
                    mUser = gson.fromJson(userInfoJSON, UserInfo.class);
                } catch (Exception e) {
                    Log.e(AppContext.class.getSimpleName(), "解析用户信息[" + userInfoJSON + "]失败:", e);
                }
            }
        }
        return mUser;
    }

    public void setmUser(UserInfo view) {
        this.mUser = view;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Passing null clears both the field and the stored copy, so a later getmUser returns null
        // instead of reloading the old user; commit writes synchronously before the method
        // returns.
        if (view == null) {
            sp.edit().remove("user_info").commit();
        } else {
            try {
                GsonBuilder gb = new GsonBuilder();
                Gson gson = gb.create();
                sp.edit().putString("user_info", gson.toJson(view)).commit();
            } catch (Exception e) {
                Log.e(AppContext.class.getSimpleName(), "缓存用户信息失败:", e);
            }
        }
    }

    /**
     * Works like getmUser, with the key "topicInfo". Once the field is set, it is returned as is
     * and the stored JSON is not read again; only setTopicInfo replaces it.
     */
    public TopicInfo getTopicInfo() {
        if (topicInfo == null) {
            String topicInfoJson = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("topicInfo", "");
            if (!TextUtils.isEmpty(topicInfoJson)) {
                try {
                    GsonBuilder gb = new GsonBuilder();
                    Gson gson = gb.create();
                    topicInfo = gson.fromJson(topicInfoJson, TopicInfo.class);
                } catch (Exception e) {
                    Log.e(AppContext.class.getSimpleName(), "解析TopicInfo信息[" + topicInfoJson + "]失败:", e);
                }
            }
        }
        return topicInfo;
    }

    /**
     * The field is assigned before anything can fail, so it holds the new topic even if saving
     * throws. A null topic fails at view.getQuestions(). Every exception in the block is logged
     * and rethrown to the caller.
     */
    public void setTopicInfo(TopicInfo view) throws Exception{
        this.topicInfo = view;
        try {
            //初始化SaveAnswerRequest
            if (view.getQuestions() != null) {
                SaveAnswerRequest saveAnswerRequest;
                // Each question gets a new request with zero cost seconds, which overwrites any
                // answer already stored for that id; for example, qid 42 is written under the key
                // "42".
                for (QuestionInfo questionInfo : view.getQuestions()) {
                    saveAnswerRequest = new SaveAnswerRequest();
                    saveAnswerRequest.setTopicId(view.getId());
                    saveAnswerRequest.setQid(questionInfo.getId());
                    saveAnswerRequest.setPlatCode(getResources().getString(R.string.platCode));
                    saveAnswerRequest.setCostSeconds(0);
                    // setWarehouseForAnswer catches exceptions from its own body, so a failure on
                    // one question does not end the loop.
                    setWarehouseForAnswer(questionInfo.getId(), saveAnswerRequest);
                }
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            GsonBuilder gb = new GsonBuilder();
            Gson gson = gb.create();
            sp.edit().putString("topicInfo", gson.toJson(view)).commit();
        } catch (Exception e) {
            Log.e(AppContext.class.getSimpleName(), "缓存TopicInfo信息失败:", e);
            throw e;
        }
    }

    /**
     * Stores the request as JSON under the bare question id, in the same preference file that
     * holds "user_info" and "topicInfo". Errors are logged and not rethrown.
     */
    public void setWarehouseForAnswer(long qid, SaveAnswerRequest object) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            GsonBuilder gb = new GsonBuilder();
            Gson gson = gb.create();
            sp.edit().putString(String.valueOf(qid), gson.toJson(object)).commit();
        } catch (Exception e) {
            Log.e(AppContext.class.getSimpleName(), "缓存[" + qid + "]SaveAnswerRequest信息失败:", e);
        }
    }

    /**
     * Reads back what setWarehouseForAnswer stored for this id. Returns null if the key is absent
     * or its JSON cannot be parsed.
     */
    public SaveAnswerRequest getWarehouseForAnswer(long qid) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String topicInfoJson = sp.getString(String.valueOf(qid), "");
        SaveAnswerRequest questionInfo = null;
        if (!TextUtils.isEmpty(topicInfoJson)) {
            try {
                GsonBuilder gb = new GsonBuilder();
                Gson gson = gb.create();
                questionInfo = gson.fromJson(topicInfoJson, SaveAnswerRequest.class);
            } catch (Exception e) {
                Log.e(AppContext.class.getSimpleName(), "解析SaveAnswerRequest信息[" + topicInfoJson + "]失败:", e);
            }
        }
        return questionInfo;
    }

}
