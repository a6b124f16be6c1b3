/*
 * Runs caller-supplied work on an AsyncTask and hands the result to a Callback. Each variant runs
 * the CallEarliest hook first, then the Callable or ProgressCallable in the background, then the
 * Callback with the result, which is null whenever the background work throws. The plain variant
 * retries a ServiceResponse once after logging in again with credentials saved in the default
 * SharedPreferences. The progress variants show a ProgressDialog for the life of the task and feed
 * reported progress into it, and the resource-ID overload only resolves its strings and delegates.
 */
package com.pelvelix.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.user.LoginRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.UserInfo;

public class AsyncTaskWrap {
    private static final String TAG = AsyncTaskWrap.class.getSimpleName();

    /**
     * Each invocation builds and starts a fresh AsyncTask, and param becomes the params array that
     * the Callable receives.
     */
    public static <T, O> void doAsync(final T[] param, final Context pContext, final CallEarliest<T> pCallEarliest, final Callable<O, T> pCallable, final Callback<O> pCallback) {
        new AsyncTask<T, Void, O>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // Exceptions from the hook are logged and swallowed, so the background work
                    // still runs.
                    pCallEarliest.onCallEarliest();
                } catch (Exception e) {
                    Log.e(TAG, "doAsync->onCallEarliest", e);
                }
            }

            @Override
            protected O doInBackground(T... params) {
                O response=null;
                try {
                    response= pCallable.call(params);
                    Log.e(TAG, response+"");
                    //重新登录
                    if(response!=null && response instanceof  ServiceResponse) {
                        // A code of 2 or a return code of 401 triggers one re-login attempt. After
                        // a successful login the Callable runs a second time and that response is
                        // returned without checking, so there is never a second retry. If the
                        // login fails or no credentials are saved, the original response is
                        // returned.
                        if(((ServiceResponse)response).getCode()==2 || ((ServiceResponse)response).getReturnCode()==401){
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
                            String account = prefs.getString("remember_username", "");
                            String password = prefs.getString("remember_password", "");
                            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                                // The login call runs synchronously on this same background
                                // thread.
                                ServiceResponse<UserInfo> loginResp = DefaultApiService.getDefaultApiService().login(new LoginRequest(account, password));
                                if (loginResp != null && loginResp.isSuccessful()) {
                                    response= pCallable.call(params);
                                } else {
                                    Log.e(TAG, "token失效,重新登录失败");
                                }
                            }else {
                                Log.e(TAG, "没有缓存登录信息,重新登录失败");
                            }
                        }else{
                            ((ServiceResponse)response).setCode(((ServiceResponse)response).isSuccessful()?0:((ServiceResponse)response).getCode());
                        }
                    }else{
                        Log.e(TAG, "doAsync->doInBackground,非ServiceResponse");
                    }
                } catch (Exception e) {
                    // Any exception, including one from the login or the retried call, gives the
                    // Callback a null result.
                    Log.e(TAG, "doAsync->doInBackground", e);
                    response = null;
                }
                return response;
            }

            @Override
            protected void onPostExecute(O result) {
                pCallback.onCallback(result);
            }
        }.execute(param);
    }

    /**
     * 显示progress
     *
     * @param param
     * @param pContext
     * @param styleID        ProgressDialog.STYLE_HORIZONTAL或 ProgressDialog.STYLE_SPINNER
     * @param pTitle
     * @param pMessage
     * @param pCallEarliest
     * @param progressCallable
     * @param pCallback
     * @param <T>
     * @param <O>
     */
    public static <T, O> void doProgressAsync(final T[] param, final Context pContext, final int styleID, final String pTitle, final String pMessage, final CallEarliest<T> pCallEarliest, final ProgressCallable<O, T> progressCallable, final Callback<O> pCallback) {
        new AsyncTask<T, Void, O>() {

            // The dialog is created in onPreExecute and dismissed in onPostExecute, so it lasts
            // only as long as this task.
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialog = new ProgressDialog(pContext);
                mProgressDialog.setProgressStyle(styleID);
                mProgressDialog.setTitle(pTitle);
                mProgressDialog.setMessage(pMessage);
                // The dialog is determinate so that the values passed to setProgress are shown.
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.show();

                try {
                    pCallEarliest.onCallEarliest();
                } catch (Exception e) {
                    Log.e(TAG, "doProgressAsync->onCallEarliest", e);
                }

            }

            @Override
            protected O doInBackground(T... params) {
                O result = null;
                try {
                    // The listener passes each reported value on as a one-element array, and
                    // onProgressUpdate reads that element as values[0].
                    result = progressCallable.call(new IProgressListener() {
                        @Override
                        public void onProgressChanged(int pProgress) {
                            onProgressUpdate(pProgress);
                        }
                    }, params);
                } catch (Exception e) {
                    Log.e(TAG, "doProgressAsync->doInBackground", e);
                    result = null;
                }
                return result;
            }

            protected void onProgressUpdate(Integer... values) {
                mProgressDialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(O result) {
                // The dialog is dismissed before the Callback runs, so the callback already sees
                // it closed.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                pCallback.onCallback(result);
            }
        }.execute(param);
    }

    public static <T, O> void doProgressAsync(final T[] param, final Context pContext, final int styleID, final int pTitleResId, final int pMessageResId, final CallEarliest<T> pCallEarliest, final ProgressCallable<O, T> progressCallable, final Callback<O> pCallback) {
        // Both strings are resolved with the given Context before delegating, so an unknown
        // resource ID throws here, before any task starts.
        doProgressAsync(param, pContext, styleID, pContext.getString(pTitleResId), pContext.getString(pMessageResId), pCallEarliest, progressCallable, pCallback);
    }

}
