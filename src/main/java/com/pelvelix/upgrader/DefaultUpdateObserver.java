/*
 * Holds the current version name and code, the channel, the check URL and the dialog flag.
 * Subclasses read these when they run and judge an update check; only the constructor sets them
 * here.
 */
package com.pelvelix.upgrader;

public abstract class DefaultUpdateObserver implements UpdateObserver {

    protected String mVersionName = null;
    protected int mVersionCode = 0;
    protected String mChannel = null;
    protected String mCheckUrl = null;
    protected boolean mShowDialog = true;


    public DefaultUpdateObserver(String currentName, int currentCode, String channel, String checkUrl, boolean showDialog) {
        this.mVersionName = currentName;
        this.mVersionCode = currentCode;
        this.mChannel = channel;
        this.mCheckUrl = checkUrl;
        this.mShowDialog = showDialog;
    }


}
