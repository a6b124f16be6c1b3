package com.pelvelix.push.xg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pelvelix.activity.LauncherActivity;
import com.pelvelix.model.MessageInfo;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MessageUtils;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.pelvelix.util.AppConfig;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;

/**
 * 信鸽消息接收器
 *		> a message is stored in xg_message and announced with the "message_new" broadcast;
 *		> a tapped notification opens the app from the launcher screen.
 * The custom content is the message's JSON payload: "type" (1: 问了我的 / 2: 问题被采纳 / 3: 回答了我的 /
 * 4: 系统消息) plus the ids the message list opens (topicId, qid, answerId). It is kept whole as
 * the message's extend.
 */
public class XGPushMessageReceiver extends BroadcastReceiver {

    private static final String TAG = XGPushMessageReceiver.class.getSimpleName();

    /** 注册信鸽推送
     * @param context
     */
    public static void register(Context context) {
        XGPushManager.registerPush(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (XGPushManager.ACTION_PUSH_MESSAGE.equals(action)) {
            onTextMessage(context, intent.getStringExtra(XGPushManager.EXTRA_TITLE),
                    intent.getStringExtra(XGPushManager.EXTRA_CONTENT),
                    intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT));
        } else if (XGPushManager.ACTION_FEEDBACK.equals(action)) {
            onNotifactionClicked(context);
        }
    }

    private void onTextMessage(Context context, String title, String content, String customContent) {
        MessageInfo msg = new MessageInfo();
        msg.setTitle(title);
        msg.setContent(content);
        // A message without a type in its custom content is a system message.
        msg.setType(AppConfig.MessagePushType.System);
        if (!TextUtils.isEmpty(customContent)) {
            try {
                JSONObject object = new JSONObject(customContent);
                String type = object.optString("type");
                if (!TextUtils.isEmpty(type)) {
                    msg.setType(type);
                }
                msg.setExtend(customContent);
            } catch (Exception e) {
                Log.e(TAG, "消息扩展信息解析失败: " + customContent, e);
            }
        }

        MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(context.getApplicationContext(),
                AppConfig.DB_VERSION);
        DataBaseManager manager = DataBaseManager.getInstance(helper);
        boolean success = MessageUtils.insertToDb(manager.openDatabase(), msg);
        manager.closeDatabase();

        // 更新消息状态
        if (success) {
            context.sendBroadcast(new Intent(AppConfig.BroadCastAction.MESSAGE_NEW_RECEIVER));
        }
    }

    private void onNotifactionClicked(Context context) {
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
