/*
 * Connects the app to Xiaomi's MiPush service. init registers the device with the app id and key
 * read from string resources. The SDK then calls this receiver, which only logs pass-through
 * messages and ignores command results.
 */
package com.pelvelix.push.xiaomi;

import android.content.Context;
import android.util.Log;

import com.pelvelix.dddd.R;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米消息接收器
 */
public class xmPushMessageReceiver extends PushMessageReceiver {

	/** 初始化小米推送
	 * @param context
	 */
	public static void init(Context context) {
		MiPushClient.registerPush(context, context.getString(R.string.xiaomi_AppId), context.getString(R.string.xiaomi_appKey));
	} 
	
	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		Log.i("xmPush", "" + message);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
		
	}
	

}
