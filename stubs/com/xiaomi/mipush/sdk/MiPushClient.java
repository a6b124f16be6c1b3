// Stand-in for Xiaomi MiPush (MiPushClient): registration is only recorded; no push service is
// reached.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i("MiPushClient", "registerPush appId=" + appId);
    }
}
