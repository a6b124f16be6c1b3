package com.pelvelix.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Share through ShareSDK: the user picks a platform, which then gets the title, text, image and
 * link.
 */
public class ShareUtil {

    private static final String[] PLATFORM_NAMES = {Wechat.NAME, QQ.NAME, SinaWeibo.NAME};
    private static final String[] PLATFORM_LABELS = {"微信", "QQ", "新浪微博"};

    /**
     * @param title     share title
     * @param text      share text
     * @param imagePath local image file, e.g. from DeviceUtil.drawableImagePath
     * @param url       link opened from the shared item
     */
    public static void showShare(final FragmentActivity activity, String title, String text, String imagePath, String url) {
        ShareSDK.initSDK(activity);
        final Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setTitleUrl(url);
        params.setText(text);
        params.setImagePath(imagePath);
        params.setUrl(url);

        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Platform platform = ShareSDK.getPlatform(PLATFORM_NAMES[which]);
                        platform.setPlatformActionListener(new ShareListener(activity));
                        platform.share(params);
                    }
                })
                .show();
    }

    /**
     * Platform callbacks come from a worker thread, so the toasts go through the UI thread.
     */
    private static class ShareListener implements PlatformActionListener {
        private final FragmentActivity activity;

        ShareListener(FragmentActivity activity) {
            this.activity = activity;
        }

        private void toast(final String msg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            toast("分享成功");
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            throwable.printStackTrace();
            toast("分享失败");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            toast("取消分享");
        }
    }
}
