// Stand-in for ShareSDK (MobTech): a sign-in/share platform. authorize() fills the PlatformDb with
// plain values derived from the platform name (e.g. user id "qq-openid-1") and reports
// onComplete from a worker thread, as the real SDK does; share() logs the parameters and reports
// onComplete the same way.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Empty in this stub, so the flag has no effect; in ShareSDK, SSOSetting(true) turns off
     * sign-in through the platform's installed client app.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    /**
     * Fills fixed values and always reports onComplete, never onError or onCancel; the real
     * ShareSDK runs the platform's own sign-in flow.
     */
    public void authorize() {
        String key = name.toLowerCase();
        db.put("userID", key + "-openid-1");
        db.put("token", key + "-token-1");
        db.put("nickname", key + "-user-1");
        final HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("userId", db.getUserId());
        res.put("nickname", db.getUserName());
        deliver(ACTION_AUTHORIZING, res);
    }

    public void share(ShareParams params) {
        Log.i("ShareSDK", name + " share: title=" + params.getTitle() + ", text=" + params.getText()
                + ", imagePath=" + params.getImagePath() + ", url=" + params.getUrl());
        deliver(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void deliver(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        }.start();
    }

    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String imagePath;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
