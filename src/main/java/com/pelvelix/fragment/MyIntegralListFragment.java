/*
 * Shows one log type of the user's integral records as a list, with a matching total above it,
 * loaded from the API. The "type_id" argument picks the type: 2 shows the out total and any other
 * value shows the in total. A load runs when the activity is created and tag is 0, when the
 * fragment becomes visible with an empty list, or when a local "give_integral_receiver" broadcast
 * carries this fragment's tag. Each load fetches the log and the statistics in one callable and
 * packs both into a map. The callback then copies them into the shared list and total view and
 * hides the progress dialog.
 */
package com.pelvelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelix.AppContext;
import com.pelvelix.adapter.MyIntegralListAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.view.ProgressDialogCustom;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.gift.QueryIntegralLogRequest;
import com.mivevan.pelvelix.api.client.model.gift.StatisticsIntegralRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.QueryUserIntegralLogInfo;
import com.mivevan.pelvelix.api.infos.StatisticsIntegralInfo;
import com.mivevan.pelvelix.api.infos.UserInfo;
import com.mivevan.pelvelix.api.infos.UserIntegralLogInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyIntegralListFragment extends BaseFragment {


    public static String FRAGMENT_TAG = MyIntegralListFragment.class.getSimpleName();
    private final int COURSE_REQUEST = 90;
    private LinearLayout noDataLy;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Shared with the adapter by reference, so loads clear and refill it in place and then notify
     * the adapter instead of replacing it.
     */
    private List<UserIntegralLogInfo> integralLogInfoList = new ArrayList<UserIntegralLogInfo>();
    private MyIntegralListAdapter adapter;
    private ProgressDialogCustom myProgressDialog;
    /**
     * Stays -1 until onCreateView reads the arguments, which lets setUserVisibleHint avoid loading
     * before the views exist.
     */
    private int iTag = -1;
    private GiveReceiver receiver;
    private TextView labView;
    private TextView totalView;
    private int typeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view and the widgets below are cached across view recreation, so later
        // passes reuse the same list view and adapter. onDestroyView detaches rootView so it can
        // be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.my_integral_list, null);
        }


        if (labView == null) {
            labView = (TextView) rootView.findViewById(R.id.label);
        }

        if (totalView == null) {
            totalView = (TextView) rootView.findViewById(R.id.integral);
            totalView.setText("0");
        }

        // Arguments are reread on every view creation; getInt gives 0 for a missing "tag" and the
        // default 1 for a missing "type_id".
        Bundle args = getArguments();
        iTag = args.getInt("tag");
        typeId = args.getInt("type_id",1);

        if (pullToRefreshListView == null) {
            pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
            // Pull-to-refresh is turned off, so reloads come only from visibility, activity
            // creation or the broadcast.
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            adapter = new MyIntegralListAdapter(getActivity(), integralLogInfoList);
            pullToRefreshListView.setAdapter(adapter);
        }
        if (noDataLy == null) {
            noDataLy = (LinearLayout) rootView.findViewById(R.id.no_data);
        }

        if (typeId == 2){
            labView.setText("累积消费积分数");
        }else {
            labView.setText("累积获取积分数");
        }

        // Registered on each view creation and unregistered in onDestroyView, keeping one
        // registration per view lifetime.
        receiver = new GiveReceiver();
        LocalBroadcastManager localBroadcastManager= LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("give_integral_receiver");
        localBroadcastManager.registerReceiver(receiver, intentFilter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the fragment with tag 0 loads here; fragments with other tags wait until they
        // become visible or a broadcast arrives.
        if (integralLogInfoList.size() == 0 && iTag == 0) {
            loadQues();
        }
    }

    private void loadQues() {
        doAsync(null, getActivity(), new CallEarliest<String>() {

            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse<Map<String, Object>>, String>() {

            @Override
            public ServiceResponse<Map<String, Object>> call(String... params) throws Exception {

                // Defaults are stored first, an empty log and zero in/out totals, so the callback
                // always finds both "log" and "stat" keys even when a request fails.
                Map<String,Object> map = new HashMap<String,Object>();
                List<UserIntegralLogInfo> logInfoList = new ArrayList<UserIntegralLogInfo>();
                map.put("log",logInfoList);
                StatisticsIntegralInfo statisticsIntegralInfo = new StatisticsIntegralInfo();
                statisticsIntegralInfo.setInIntegral(0);
                statisticsIntegralInfo.setOutIntegral(0);
                map.put("stat",statisticsIntegralInfo);

                QueryIntegralLogRequest request = new QueryIntegralLogRequest();
                request.setLogType(typeId);
                logcat.d("=request==", request.toString());
                ServiceResponse<QueryUserIntegralLogInfo> response = DefaultApiService.getDefaultApiService().queryUserIntegralLog(request);

                if (response != null && response.getCode() != null && response.getCode() == 0 &&
                        response.getData() != null && response.getData().getList() != null) {

                    List<UserIntegralLogInfo> list = response.getData().getList();
                    // Entries with zero integral are dropped. For example, entries with values 5,
                    // 0 and -3 leave 5 and -3 in the list.
                    for (UserIntegralLogInfo info:list){
                        if (info.getIntegral() !=0){
                            logInfoList.add(info);
                        }
                    }
                }

                // The statistics request is keyed by the uid of the user held by the application
                // object, not by the log type. Both totals come back, and the callback picks one.
                AppContext app = (AppContext) getActivity().getApplication();
                UserInfo userInfo = app.getmUser();
                StatisticsIntegralRequest request1 = new StatisticsIntegralRequest();
                request1.setUid(userInfo.getUid());
                ServiceResponse<StatisticsIntegralInfo> statResponse = DefaultApiService.getDefaultApiService().statistics(request1);
                if (statResponse != null && statResponse.getCode() != null && statResponse.getCode() == 0 &&
                        statResponse.getData() != null) {
                    statisticsIntegralInfo.setInIntegral(statResponse.getData().getInIntegral());
                    statisticsIntegralInfo.setOutIntegral(statResponse.getData().getOutIntegral());
                }


                // Code 0 is set whatever the two calls returned, so a failed call shows up as an
                // empty list or zero total. The callable itself never produces the callback's else
                // branch.
                ServiceResponse<Map<String, Object>> res = new ServiceResponse<Map<String, Object>>();
                res.setCode(0);
                res.setReturnCode(200);
                res.setData(map);
                return res;
            }
        }, new Callback<ServiceResponse<Map<String, Object>>>() {

            @Override
            public void onCallback(ServiceResponse<Map<String, Object>> response) {

                // Cleared before the check, so a missing response leaves the list empty and the
                // total at "0".
                integralLogInfoList.clear();
                if (response != null && response.getCode() != null && response.getCode() == 0 &&
                        response.getData() != null) {
                    List<UserIntegralLogInfo> logInfoList = (List<UserIntegralLogInfo>) response.getData().get("log");
                    StatisticsIntegralInfo statisticsIntegralInfo = (StatisticsIntegralInfo) response.getData().get("stat");
                    // With typeId 2 and stats in=120, out=45, the total reads "45"; any other
                    // typeId shows "120".
                    if (typeId == 2){
                        totalView.setText(String.valueOf(statisticsIntegralInfo.getOutIntegral()));
                    }else {
                        totalView.setText(String.valueOf(statisticsIntegralInfo.getInIntegral()));
                    }
                    integralLogInfoList.addAll(logInfoList);
                }else {
                    totalView.setText("0");
                }
                // The adapter is notified after the list changes in both branches, so the view
                // matches the cleared or refilled data.
                adapter.notifyDataSetChanged();
                pullToRefreshListView.onRefreshComplete();
                stopProgressDialog(0);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null){
            LocalBroadcastManager localBroadcastManager= LocalBroadcastManager.getInstance(getActivity());
            localBroadcastManager.unregisterReceiver(receiver);
        }
        // A view that still has a parent cannot be added to a new container, so the cached
        // rootView is detached here for the next onCreateView.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    private boolean isVisible = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible controls whether startProgressDialog shows a dialog, so loads started by
        // hidden fragments run without one.
        if (isVisibleToUser) {
            isVisible = true;
            // A load runs only if the list is empty and onCreateView has already set iTag. Once
            // data is present, becoming visible again does not reload.
            if (integralLogInfoList.size() == 0 && iTag != -1) {
                loadQues();
            }
        } else {
            isVisible = false;
        }
    }

    public void startProgressDialog(int pageIndex) {
        // The dialog is created lazily once and reused. It is shown only while the fragment is
        // visible and not already showing.
        if (isVisible) {
            if (myProgressDialog == null) {
                myProgressDialog = new ProgressDialogCustom(getActivity());
                myProgressDialog.setMessage("");
            }
            if (!myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }
        }
    }

    public void stopProgressDialog(int pageIndex) {
        // Dismisses whenever a dialog exists, so a load that finishes after the fragment was
        // hidden still closes a dialog it opened earlier.
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }

    }
    
    /**
     * Reloads when the broadcast's "tag" extra equals this fragment's iTag. An intent without the
     * extra reads as -1.
     */
    class GiveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                int tag = intent.getIntExtra("tag",-1);
                if (tag == iTag){
                    loadQues();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause, using the TAG inherited from
        // BaseFragment.
        MobclickAgent.onPageStart(TAG);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}
