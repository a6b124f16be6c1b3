package com.pelvelix.upgrader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvelix.dddd.R;

/**
 * Observer of a check against an HTTP check url. Subclasses parse the response in doCheck; this
 * class shows the outcome: an update dialog that hands the apk download to the system
 * DownloadManager, or (when showDialog is set) a "no new version" notice.
 */
public abstract class HttpUpdateObserver extends DefaultUpdateObserver {

    protected Context mContext;

    public HttpUpdateObserver(Context context, String currentName, int currentCode, String channel, String checkUrl, boolean showDialog) {
        super(currentName, currentCode, channel, checkUrl, showDialog);
        this.mContext = context;
    }

    @Override
    public void onCheckResult(final CheckResult result) {
        if (result.getCheckResult() == 3) { // 用户已取消
            return;
        }
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        if (result.getCheckResult() == 1) {
            String message = mContext.getString(R.string.upgrader_new_version, result.getVersionName());
            if (!TextUtils.isEmpty(result.getVersionInfo())) {
                message = message + "\n" + result.getVersionInfo();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.upgrader_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.upgrader_update_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download(result);
                        }
                    });
            // A forced update offers no way to skip it.
            if (result.getForceVersion() > 0) {
                builder.setCancelable(false);
            } else {
                builder.setNegativeButton(R.string.upgrader_update_later, null);
            }
            builder.show();
        } else if (mShowDialog) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.upgrader_title)
                    .setMessage(R.string.upgrader_no_new_version)
                    .setPositiveButton(R.string.btn_ok, null)
                    .show();
        }
    }

    /**
     * Queues the first apk url with the system DownloadManager, saved under
     * UpdateConfig.sApkDownloadName in the public Downloads folder; its notification opens the
     * apk for installing.
     */
    private void download(CheckResult result) {
        String[] urls = result.getUrl();
        if (urls == null || urls.length == 0 || TextUtils.isEmpty(urls[0])) {
            Toast.makeText(mContext, R.string.upgrader_download_error, Toast.LENGTH_SHORT).show();
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urls[0]));
        request.setTitle(TextUtils.isEmpty(result.getAppName()) ? mContext.getString(R.string.app_name) : result.getAppName());
        request.setDescription(result.getVersionName());
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, UpdateConfig.sApkDownloadName);
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        Toast.makeText(mContext, R.string.upgrader_download_start, Toast.LENGTH_SHORT).show();
    }
}
