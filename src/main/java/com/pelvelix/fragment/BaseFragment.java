package com.pelvelix.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.pelvelix.http.AsyncTaskWrap;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.util.Logcat;

/**
 * Common base of the app's fragments: the page name for analytics, a log helper and the async
 * call helper, as in AbstractFragmentActivity.
 */
public class BaseFragment extends Fragment {

    /**
     * The simple name of the concrete fragment, used as the analytics page name.
     */
    public String TAG = this.getClass().getSimpleName();

    /**
     * Ready from construction: a pager page may start a load from setUserVisibleHint before its
     * onCreate, and that load's background call logs through it.
     */
    public Logcat logcat = new Logcat();

    public BaseFragment() {
        super();
        logcat.setToggle(true);
    }

    /**
     * A thin delegate to AsyncTaskWrap, like AbstractFragmentActivity.doAsync.
     */
    public <T, O> void doAsync(T[] param, Context pContext, CallEarliest<T> pCallEarliest, Callable<O, T> mCallable, com.pelvelix.http.Callback<O> mCallback) {
        AsyncTaskWrap.doAsync(param, pContext, pCallEarliest, mCallable, mCallback);
    }
}
