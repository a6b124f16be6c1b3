/*
 * Base activity that provides shared setup, an app-wide exit broadcast and request-code routing
 * for nested fragments. onCreate records the screen metrics and preferences and registers a
 * receiver that finishes the activity when systemExit broadcasts the package-scoped exit action;
 * onDestroy unregisters it. startActivityFromFragment packs the chain of fragment indexes, from
 * the calling fragment up to the activity, into bits 7–15 of the request code. It then starts the
 * activity itself. onActivityResult unpacks that chain to find the fragment and hands it the
 * original low 7 bits. Resume and pause are reported to MobclickAgent.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.SupportV4App;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pelvelix.http.AsyncTaskWrap;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.ProgressCallable;
import com.pelvelix.util.Logcat;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 此类主要保证Fragment调用StartActivityForResult接收结果的有效性
 */
public abstract class AbstractFragmentActivity extends FragmentActivity {
    private final String TAG = AbstractFragmentActivity.class.getSimpleName();
    /**
     * 系统退出广播接收者
     */
    private ExitListenerReceiver exitre = null;
    public SharedPreferences prefs = null;
    public int screenWidth = 0;
    /**
     * These defaults apply only until onCreate overwrites them with the real display metrics.
     */
    public int screenHeight = 320;
    public int screenDensity = DisplayMetrics.DENSITY_DEFAULT;//os分辩率
    public float screenDenty = 1f;//os分辨率比率
    public Context context;
    public Logcat logcat;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //注册监听
        RegListener();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.densityDpi;
        screenDenty = dm.density;
        context = getApplicationContext();
        logcat = new Logcat();
        logcat.setToggle(true);
    }

    protected void onDestroy() {
        super.onDestroy();
        //调用取消注册系统退出广播函数
        unRegListener();
    }

    public abstract void startProgressDialog(int pageIndex);

    public abstract void stopProgressDialog(int pageIndex);

    /**
     * The body is empty and super is not called, so this class puts nothing into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    //系统退出事件广播处理部分
    class ExitListenerReceiver extends BroadcastReceiver {
        /**
         * Relies on the Context passed to onReceive being the activity that registered this
         * receiver in RegListener; the cast then finishes that activity.
         */
        public void onReceive(Context context, Intent intent) {
            ((Activity) context).finish();
        }
    }

    /**
     * Normally broadcasts the exit action that each instance registered in RegListener and not yet
     * destroyed listens for. On release strings whose first part is at most 2 and second part
     * below 2 (for example "2.1"), restartPackage is called instead. A release such as "8" has
     * only one part and takes the broadcast. A part that is not a number throws
     * NumberFormatException, which is caught and also leads to the broadcast.
     */
    public void systemExit() {
        Log.d("android_version", "Product Model: " + Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE);
        Intent intent = new Intent(getPackageName() + ".ExitListenerReceiver");
        String rele = Build.VERSION.RELEASE;
        try {
            String[] rele_arr = rele.split("\\.");
            if (rele_arr != null) {
                if (rele_arr != null && rele_arr.length > 1 && Integer.parseInt(rele_arr[0]) <= 2 && Integer.parseInt(rele_arr[1]) < 2) {
                    ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    mActivityManager.restartPackage(getPackageName());
                } else {
                    sendBroadcast(intent);
                }
            } else {
                sendBroadcast(intent);
            }

        } catch (Exception e) {
            Log.e(TAG, "判断Android版本失败:", e);
            sendBroadcast(intent);
        }
    }

    /**
     * 注册系统退出删除广播监听
     */
    public void RegListener() {
        exitre = new ExitListenerReceiver();
        IntentFilter intentfilter = new IntentFilter();
        // The action is prefixed with the package name, so it matches the intent that systemExit
        // builds.
        intentfilter.addAction(getPackageName() + ".ExitListenerReceiver");
        registerReceiver(exitre, intentfilter);
    }

    /**
     * 取消注册系统退出删除广播监听
     */
    public void unRegListener() {
        // exitre is set only by RegListener; unregistering a receiver that was never registered
        // throws IllegalArgumentException, which this check avoids.
        if (exitre != null) {
            unregisterReceiver(exitre);
        }
    }

    /**
     * Returns false for every key without calling super, so this class handles no keys itself and
     * reports them all as not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Inflates with no parent. The View overload below then adds fill-parent layout params before
     * handing the view to the framework.
     */
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    /**
     * Forwards unchanged to AsyncTaskWrap; AboutActivity.about goes through doAsync.
     */
    public <T, O> void doAsync(T[] param, Context pContext, CallEarliest<T> pCallEarliest, Callable<O, T> mCallable, com.pelvelix.http.Callback<O> mCallback) {
        AsyncTaskWrap.doAsync(param, pContext, pCallEarliest, mCallable, mCallback);
    }

    public <T, O> void doProgressAsync(T[] param, Context pContext, int styleID, String pTitleResID, String pMessageResID, CallEarliest<T> pCallEarliest, ProgressCallable<O, T> pCallable, com.pelvelix.http.Callback<O> pCallback) {
        AsyncTaskWrap.doProgressAsync(param, pContext, styleID, pTitleResID, pMessageResID, pCallEarliest, pCallable, pCallback);
    }

    public <T, O> void doProgressAsync(T[] param, Context pContext, int styleID, int pTitleResID, int pMessageResID, CallEarliest<T> pCallEarliest, ProgressCallable<O, T> pCallable, com.pelvelix.http.Callback<O> pCallback) {
        AsyncTaskWrap.doProgressAsync(param, pContext, styleID, pTitleResID, pMessageResID, pCallEarliest, pCallable, pCallback);
    }

    /**
     * 最大的chain深度
     */
    private static final int CHAIN_MAX_DEPTH = 3;
    /**
     * Three levels of 3 bits each give 9 chain bits. Added to the 7 request bits, that makes 16,
     * which matches the 0xffff limit onActivityResult accepts.
     */
    private static final int CHAIN_BITS_COUNT = 9;
    private static final int REQUEST_CODE_EXT_BITS = 7;
    /**
     * The mask is 0x7f, so the caller's own request code must fit in 0..127.
     */
    private static final int REQUEST_CODE_MASK = (1 << REQUEST_CODE_EXT_BITS) - 1;

    /**
     * 用于编号的chain中，每个元素占用的bits数
     */
    private static final int CHAIN_BITS_FOR_INDEX = 3;
    /**
     * 上面的方法得到fragment编号，最大值
     */
    private static final int CHAIN_INDEX_MASK = (1 << CHAIN_BITS_FOR_INDEX) - 1;

    /**
     * 容量是2的指数
     */
    private static final int[] POW_2;

    static
    {
        // Each entry POW_2[n] equals 1 << n.
        POW_2 = new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, };
    }

    /**
     * 每层fragment编号的上限
     */
    private static final int FRAGMENT_MAX_COUNT = POW_2[CHAIN_BITS_FOR_INDEX] - 1;

    /**
     * A code using bits above the low 7 goes to the default FragmentActivity handling unchanged.
     * Otherwise the loop climbs from the calling fragment through its parents, pushing each
     * level's index + 1 into 3 bits, so the outermost fragment ends up in the lowest chain bits.
     * Example: a fragment at index 2 inside a top-level fragment at index 0, with requestCode 5,
     * gives chain 3, then (3 << 3) + 1 = 25, and a final code of (25 << 7) + 5 = 3205.
     */
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode)
    {
        if ((requestCode & ~REQUEST_CODE_MASK) != 0)
        {
            Log.w(TAG, "Can only use lower " + REQUEST_CODE_EXT_BITS + " bits for requestCode, int value in range 1.." + (POW_2[REQUEST_CODE_EXT_BITS] - 1));
            super.startActivityFromFragment(fragment, intent, requestCode);
        }
        else
        {
            int chainedRequestCode = 0;
            int level = 0;
            Fragment source = fragment;
            do
            {
                // Levels 0 to 2 pass this check, so at most three nesting levels are encoded.
                if (level >= CHAIN_MAX_DEPTH)
                {
                    throw new IllegalStateException("Too deep structure of fragments, max " + CHAIN_MAX_DEPTH);
                }
                int index = SupportV4App.fragmentIndex(source);
                if (index < 0)
                {
                    throw new IllegalStateException("Fragment is out of FragmentManager: " + source);
                }
                // index + 1 has to fit in 3 bits with 0 reserved, so indexes 0..6 are accepted and
                // 7 or more throws.
                if (index >= FRAGMENT_MAX_COUNT)
                {
                    throw new IllegalStateException("Too many fragments inside (max " + FRAGMENT_MAX_COUNT + "): " + source.getParentFragment());
                }
                /**
                 * 把0标示为没有上一层的
                 */
                chainedRequestCode = (chainedRequestCode << CHAIN_BITS_FOR_INDEX) + (index + 1);
                source = source.getParentFragment();
                ++level;
            } while (source != null);
            requestCode = (chainedRequestCode << REQUEST_CODE_EXT_BITS) + (requestCode & REQUEST_CODE_MASK);
            // The activity is started through this activity rather than the fragment, so the
            // result arrives in this class's onActivityResult, which does the routing.
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Decoding 3205: chain = 3205 >>> 7 = 25, and index (25 & 7) - 1 = 0 picks the activity's
     * first active fragment. The chain then becomes 3, and index (3 & 7) - 1 = 2 picks that
     * fragment's child at 2. The chain becomes 0, so that child gets onActivityResult(3205 & 0x7f
     * = 5). A code with no chain bits is not forwarded anywhere by this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 只接受低16位的requestCode
        if ((requestCode & ~0xffff) != 0)
        {
            Log.w(TAG, "Activity result requestCode does not correspond restrictions: 0x" + Integer.toHexString(requestCode));
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            FragmentActivity activity = this;
            SupportV4App.activityFragmentsNoteStateNotSaved(activity);
            int chainedRequestCode = requestCode >>> REQUEST_CODE_EXT_BITS;
            if (chainedRequestCode != 0)
            {
                ArrayList<Fragment> fragments = SupportV4App.activityFragmentsActive(activity);
                int index = (chainedRequestCode & CHAIN_INDEX_MASK) - 1;
                while ((fragments != null) && (index >= 0) && (index < fragments.size()))
                {
                    Fragment target = fragments.get(index);
                    if (target != null)
                    {
                        fragments = SupportV4App.fragmentChildFragmentManagerActive(target);
                        chainedRequestCode = chainedRequestCode >>> CHAIN_BITS_FOR_INDEX;
                        index = (chainedRequestCode & CHAIN_INDEX_MASK) - 1;
                        // continue goes down one more level while chain bits remain. Once they run
                        // out, the current target is the fragment that receives the result.
                        if (chainedRequestCode != 0)
                            continue;
                    }
                    if (target != null)
                    {
                        target.onActivityResult(requestCode & REQUEST_CODE_MASK, resultCode, data);
                    }
                    else
                    {
                        Log.e(TAG, "Activity result no fragment exists for chain: 0x" + Integer.toHexString(requestCode));
                    }
                    return;
                }
                Log.e(TAG, "Activity result fragment chain out of range: 0x" + Integer.toHexString(requestCode));
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Uses the application context stored in onCreate, so onCreate must have run before this.
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
}
