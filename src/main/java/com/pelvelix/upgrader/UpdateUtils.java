/*
 * Runs a version check. checkVersion reads the installed version, picks an observer by
 * UpdateConfig.sCurrentMode, fetches the check url with get on a new thread, and posts the text
 * back to the main thread for doCheck and then onCheckResult. cancel sets mCancelled and
 * disconnects the connection that get publishes in mConnection, so a blocked fetch ends early and
 * the posted runnable passes "cancel" instead of the text. The server url and apk name are static
 * UpdateConfig settings, shared process-wide.
 */
package com.pelvelix.upgrader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pelvelix.dddd.R;
import com.pelvelix.util.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks for a new app version: GETs serverUrl + "?" + query on a background thread and hands
 * the response to a ClientCheckObserver (UpdateConfig.sCurrentMode 0: compares versionCode
 * here) or a ServerCheckObserver (otherwise: trusts the server's update flag) on the main
 * thread. The "no new version" notice shows only when the preference show_no_upgrade_dialog is
 * set. After cancel() the observer gets "cancel" and shows nothing.
 */
public class UpdateUtils {

    private Context mContext;
    /**
     * Volatile because checkVersion and cancel write it on the caller's thread, while the
     * main-thread runnable reads it.
     */
    private volatile boolean mCancelled = false;
    /**
     * Written by get on the worker thread and read by cancel on another thread. It is volatile so
     * cancel sees the live connection.
     */
    private volatile HttpURLConnection mConnection;

    public UpdateUtils(Context context) {
        this.mContext = context;
    }

    public void setServerUrl(String serverUrl) {
        // The value is static, so it applies to every later check from any UpdateUtils.
        UpdateConfig.sApkCheckUrl = serverUrl;
    }

    public void setApkDownloadName(String apkDownloadName) {
        UpdateConfig.sApkDownloadName = apkDownloadName;
    }

    public void checkVersion(String query) {
        String versionName = null;
        int versionCode = 0;
        // If the package lookup fails, the check still runs with a null version name and code 0.
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean showDialog = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(AppConfig.FieldCons.SHOW_NO_UPGRADE_DIALOG, false);
        String channel = mContext.getString(R.string.platCode);
        // The query is appended unencoded: base url B and query "a=1" give "B?a=1".
        final String checkUrl = UpdateConfig.sApkCheckUrl + "?" + query;
        final HttpUpdateObserver observer;
        if (UpdateConfig.sCurrentMode == 0) {
            observer = new ClientCheckObserver(mContext, versionName, versionCode, channel, checkUrl, showDialog);
        } else {
            observer = new ServerCheckObserver(mContext, versionName, versionCode, channel, checkUrl, showDialog);
        }
        // Reset before starting, so a cancel of an earlier check does not suppress this one.
        mCancelled = false;
        // Bound to the main looper, so doCheck and onCheckResult, which build dialogs, run on the
        // UI thread whatever thread called checkVersion.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = get(checkUrl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mCancelled is read only after the fetch, so a cancel at any point before
                        // this runs turns the result into "cancel". A failed fetch passes "" to
                        // doCheck.
                        observer.onCheckResult(observer.doCheck(mCancelled ? "cancel" : text));
                    }
                });
            }
        }).start();
    }

    public void cancel() {
        mCancelled = true;
        // Copied to a local because get may null the field between the check and the disconnect.
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Returns the response body, or "" when the request fails.
     */
    private String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Published before connecting, so cancel can disconnect while the connect or a read is
            // blocked.
            mConnection = connection;
            // The connect and each read time out after 10 s, which ends in the catch below with
            // "".
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Cleared first, so a later cancel does not touch a finished connection.
            mConnection = null;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
