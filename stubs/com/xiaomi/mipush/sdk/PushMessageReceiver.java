// Stand-in for Xiaomi MiPush (PushMessageReceiver): a BroadcastReceiver whose onReceive hands a
// command result (extra "command") to onCommandResult and anything else to onReceiveMessage.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("command")) {
            onCommandResult(context, new MiPushCommandMessage());
        } else {
            MiPushMessage message = new MiPushMessage();
            message.setTitle(intent.getStringExtra("title"));
            message.setDescription(intent.getStringExtra("description"));
            message.setContent(intent.getStringExtra("content"));
            onReceiveMessage(context, message);
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
