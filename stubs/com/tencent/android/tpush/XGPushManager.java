// Stand-in for Tencent XG push (XGPushManager): registerPush only marks the app as registered.
// deliver/deliverClick play the push service: they send the message to the app's receiver as a
// broadcast (actions ACTION_PUSH_MESSAGE / ACTION_FEEDBACK, extras title, content,
// custom_content), which the receiver's manifest entry must list in its intent-filter. A click
// result is kept until the next onActivityStarted.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class XGPushManager {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    private static final String TAG = "XGPushManager";

    private static String registeredPackage;
    private static XGPushClickedResult clickedResult;

    public static void registerPush(Context context) {
        registeredPackage = context.getPackageName();
        Log.i(TAG, "registerPush " + registeredPackage);
    }

    /**
     * A message arrives for the registered app.
     */
    public static void deliver(Context context, String title, String content, String customContent) {
        send(context, ACTION_PUSH_MESSAGE, title, content, customContent);
    }

    /**
     * The user taps the notification of a message.
     */
    public static void deliverClick(Context context, String title, String content, String customContent) {
        if (registeredPackage != null) {
            clickedResult = new XGPushClickedResult();
        }
        send(context, ACTION_FEEDBACK, title, content, customContent);
    }

    private static void send(Context context, String action, String title, String content, String customContent) {
        if (registeredPackage == null) {
            Log.w(TAG, action + ": app not registered");
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(registeredPackage);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_CUSTOM_CONTENT, customContent);
        context.sendBroadcast(intent);
    }

    /**
     * The click result when the activity was opened from a notification, otherwise null.
     */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        XGPushClickedResult result = clickedResult;
        clickedResult = null;
        return result;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
