/*
 * Holds the outcome of one version check. An observer's doCheck fills it in, and
 * HttpUpdateObserver.onCheckResult reads it to choose between the update dialog, the no-update
 * notice or nothing.
 */
package com.pelvelix.upgrader;

/**
 * Outcome of a version check. checkResult: 1 an update is available, 0 none (or the check
 * failed), 3 the check was cancelled.
 */
public class CheckResult {

    /**
     * HttpUpdateObserver returns silently on 3 and shows the update dialog on 1. Any other value
     * counts as no update.
     */
    private int checkResult;
    private int versionCode;
    private String versionName;
    /**
     * When not empty, this is appended on its own line below the new-version message in the update
     * dialog.
     */
    private String versionInfo;
    /**
     * Any value above 0 makes the update dialog non-cancelable and drops its later button, so the
     * user cannot skip the update.
     */
    private int forceVersion;
    /**
     * Only the first element is downloaded. A null array, an empty array or an empty first url
     * shows a download error toast instead.
     */
    private String[] url;
    /**
     * When empty, the download notification title falls back to the app's own name.
     */
    private String appName;
    private long publicTime;
    private int apkSize;

    public int getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(int checkResult) {
        this.checkResult = checkResult;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public int getForceVersion() {
        return forceVersion;
    }

    public void setForceVersion(int forceVersion) {
        this.forceVersion = forceVersion;
    }

    public String[] getUrl() {
        return url;
    }

    public void setUrl(String[] url) {
        this.url = url;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPublicTime(long publicTime) {
        this.publicTime = publicTime;
    }

    public void setApkSize(int apkSize) {
        this.apkSize = apkSize;
    }
}
