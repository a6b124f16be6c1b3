/*
 * Reacts to each content change by reading an SMS code through QueryAuthSmsHelper and posting it
 * to the supplied handler.
 */
package com.pelvelix.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.pelvelix.sqlite.QueryAuthSmsHelper;

public class SmsObserver extends ContentObserver {
    private Handler smsHandler;
    private Context context;

    public SmsObserver( Context context, Handler handler) {
        super(handler);
        smsHandler=handler;
        this.context=context;
    }
    @Override
    public void onChange(boolean selfChange){
        super.onChange(selfChange);
        //查询
        String code= QueryAuthSmsHelper.getSmsFromPhone(context);
        // The code is sent with message what 1 and the code as obj, and the handler delivers it on
        // its own thread.
        smsHandler.obtainMessage(1,code).sendToTarget();
    }
}
