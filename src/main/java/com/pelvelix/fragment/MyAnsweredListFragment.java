/*
 * Shows a paged, pull-to-refresh list of the topics the user has answered, filtered by the
 * category and course passed in the fragment arguments, and lets the user change a topic's course.
 * loadQues builds a TopicListRequest from categoryId, courseId and pageIndex and runs it through
 * doAsync; its callback fills topicList, the same list the adapter draws, and then refreshes the
 * list or the empty view. Loads start from onActivityCreated, setUserVisibleHint, the pull
 * gestures and a local broadcast that changes the course filter. A long click or the adapter's
 * update_course action sets selectedIndex and opens a confirm dialog, then CourseChoiseActivity;
 * its result reaches upadteCourse, which sends an AddTagRequest and then either edits the row in
 * place or reloads.
 */
package com.pelvelix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvelix.AppContext;
import com.pelvelix.activity.AnswerActivity;
import com.pelvelix.activity.CourseChoiseActivity;
import com.pelvelix.activity.MyAnswerScoreActivity;
import com.pelvelix.activity.MyAnsweredDetailActivity;
import com.pelvelix.activity.MyAskStatActivity;
import com.pelvelix.activity.StudyAnswerActivity;
import com.pelvelix.adapter.MyAnsweredListAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.interfaces.QuestionListActionClickEvent;
import com.pelvelix.util.DeviceUtil;
import com.pelvelix.util.ShareUtil;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.util.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.AddTagRequest;
import com.mivevan.pelvelix.api.client.model.study.TopicListRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.mivevan.pelvelix.api.infos.TopicListInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyAnsweredListFragment extends BaseFragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    public static String FRAGMENT_TAG = MyAnsweredListFragment.class.getSimpleName();
    private View rootView;
    private MyAnsweredListAdapter adapter;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Request code for CourseChoiseActivity, matched in onActivityResult to route the chosen
     * course to upadteCourse.
     */
    private final int COURSE_REQUEST = 90;
    /**
     * Page number sent to the server; 0 means the first page and makes the load callback replace
     * topicList instead of appending to it.
     */
    private int pageIndex = 0;
    /**
     * Set from the response total on each successful load and reset to 0 with pageIndex.
     */
    private int totalRows = 0;
    /**
     * This instance is handed to the adapter, so rows change by mutating it and calling
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private List<TopicInfo> topicList = new ArrayList<TopicInfo>();
    /**
     * -1 (the argument default) means no category filter and is sent as null in the request.
     */
    private Integer categoryId;
    /**
     * -1 means no course filter and is sent as null; the course-change broadcast can replace it.
     */
    private Long courseId;
    /**
     * Index into topicList of the topic whose course is being changed; set before the dialog opens
     * and read again when the new course comes back.
     */
    private int selectedIndex;
    private LinearLayout noDataLy;
    /**
     * Stays -1 until onCreateView reads the "tag" argument; broadcasts only reload this fragment
     * when their tag equals it.
     */
    private int iTag = -1;
    private CourseChangeReceiver receiver;
    /**
     * Tracks the visible-to-user hint so that only the visible page shows the progress dialog.
     */
    private boolean isVisible = true;
    private ProgressDialogCustom myProgressDialog;

    public MyAnsweredListFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated once and reused when the view is recreated; onDestroyView detaches
        // it from its old parent so it can be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_listview, null);
        }

        if(topicList == null){
            topicList = new ArrayList<TopicInfo>();
        }

        // Arguments must be set; getInt("tag") yields 0 when the key is absent, which counts as
        // the tab that loads eagerly.
        Bundle bundle = getArguments();
        iTag = bundle.getInt("tag");
        courseId = bundle.getLong("course_id",-1L);
        categoryId = bundle.getInt("category_id",-1);

        // The list and adapter are set up only once, together with the first inflation, so the
        // listeners and adapter survive view recreation.
        if(pullToRefreshListView == null){
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);

            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            pullToRefreshListView.setOnRefreshListener(this);
            pullToRefreshListView.setOnItemClickListener(this);

            // The long-click listener goes on the inner ListView returned by getRefreshableView.
            pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
            adapter = new MyAnsweredListAdapter(getActivity(),topicList,screenWidth,actionClickEvent);
            pullToRefreshListView.setAdapter(adapter);
        }

        if(noDataLy == null){
            noDataLy = (LinearLayout) rootView.findViewById(R.id.no_data);
        }
        // A new receiver is registered each time the view is created; onDestroyView unregisters it
        // so the two calls stay paired.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter("my_answer_course_change_receiver");
        receiver = new CourseChangeReceiver();
        broadcastManager.registerReceiver(receiver,intentFilter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the tab with tag 0 loads here; other tabs wait for setUserVisibleHint to load them
        // when shown.
        if(topicList.size() == 0 && iTag == 0){
            pageIndex = 0;
            totalRows = 0;
            loadQues();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the pull-to-refresh header at 0, so one is subtracted: tapping the
        // first topic gives position 1 and index 0.
        TopicInfo info = topicList.get(position - 1);
        if(info != null) {
            toAnsweredDetail(info);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        TopicInfo info = topicList.get(position - 1);
        if(info != null){
            selectedIndex = position - 1;
            updateCourseDialog(info);
        }
        return true;
    }

    private void updateCourseDialog(TopicInfo info) {
        // The topic's type is passed to the course chooser as its category id.
        final int cId = info.getType();
        Dialog dialog = new ConfirmDialog(getActivity(),new DialogButtonsClickEventBack(){

            @Override
            public void okClick(Dialog dialog, Object msg) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(),CourseChoiseActivity.class);
                intent.putExtra("category_id",cId);
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, COURSE_REQUEST);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }

            @Override
            public void cancelClick(Object msg) {
            }
        },getResources().getString(R.string.update_q_category),"");
        dialog.show();

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pulling down restarts at page 0; the callback then clears the list before adding the new
        // rows.
        pageIndex = 0;
        totalRows = 0;
        loadQues();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pulling up asks for the next page; if that request fails, the callback steps pageIndex
        // back.
        pageIndex += 1;
        loadQues();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity =  getActivity();
        // Cancelled results are ignored; a missing course_id extra reads as 0.
        if(resultCode == activity.RESULT_OK){
            switch (requestCode){
                case COURSE_REQUEST:
                   long cId = data.getLongExtra("course_id",0L);
                   String cName = data.getStringExtra("course_name");
                   upadteCourse(cId,cName);
                    break;

            }
        }
    }

    private void toAskStat(TopicInfo info) {
        Intent intent = new Intent(getActivity(),MyAskStatActivity.class);
        intent.putExtra("topic_id",info.getId());
        intent.putExtra("title",getResources().getString(R.string.my_ask_stat));
        // A null show-answer flag is sent as false.
        intent.putExtra("is_open",info.getShowAnswer() == null ? false : info.getShowAnswer());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void toAnsweredDetail(TopicInfo info){
        if(info != null) {
            // The topic is handed to the detail screen through the application object rather than
            // as an intent extra; any exception there shows a load-error toast instead of opening
            // the screen.
            AppContext appContext = (AppContext) getActivity().getApplication();
            try {
                appContext.setTopicInfo(info);
                Intent intent = new Intent(getActivity(), MyAnsweredDetailActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(),getResources().getString(R.string.err_questions_load),Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadQues() {
        // doAsync takes three stages: onCallEarliest shows the progress dialog, call runs the
        // request, and onCallback applies the response to the list.
        doAsync(null, getActivity(), new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse<TopicListInfo>, String>() {

            @Override
            public ServiceResponse<TopicListInfo> call(String... str) throws Exception {
                TopicListRequest request = new TopicListRequest();
                // Sentinel -1 values become null so that the request carries no filter for that
                // field.
                request.setType(categoryId == -1 ? null:categoryId);
                request.setCourse(courseId == -1 ? null:courseId);
                request.setPageIndex(pageIndex);
                request.setPageSize(AppConfig.PAGE_SIZE);
                logcat.d("==request==", request.toString());
                ServiceResponse<TopicListInfo> response = DefaultApiService.getDefaultApiService().myAnswerList(request);
                return response;
            }
        }, new Callback<ServiceResponse<TopicListInfo>>() {

            @Override
            public void onCallback(ServiceResponse<TopicListInfo> response) {
                // Page 0 replaces the list; later pages append, so after pages 0 and 1 with a page
                // size of 10 the list holds up to 20 topics.
                if(pageIndex == 0){
                    topicList.clear();
                }
                // A result counts only with code 0 and a non-null data and list; otherwise
                // pageIndex is rolled back (3 becomes 2, 0 stays 0) so the next pull-up asks for
                // the same page again.
                if(response != null && response.getCode() == 0 && response.getData() != null && response.getData().getList() != null){
                    topicList.addAll(response.getData().getList());
                    totalRows = response.getData().getTotal();
                }else{
                    pageIndex = pageIndex > 0 ? pageIndex - 1 : pageIndex;
                }
                // Called on both paths so the refresh indicator always stops.
                pullToRefreshListView.onRefreshComplete();
                stopProgressDialog(0);
                adapter.notifyDataSetChanged();

                // The empty view is shown whenever the list ends up empty, including after a
                // failed first-page load.
                if(topicList == null || topicList.size() == 0){
                    noDataLy.setVisibility(View.VISIBLE);
                }else{
                    noDataLy.setVisibility(View.GONE);
                }

            }
        });

    }

    private void upadteCourse(final long cId, final String cName) {
        // The chosen course id travels through doAsync's parameter array and is read back as
        // cIds[0].
        doAsync(new Long[]{cId}, getActivity(), new CallEarliest<Long>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse,Long>() {

            @Override
            public ServiceResponse call(Long... cIds) throws Exception {
                // selectedIndex must still point at the same topic as when the dialog opened; a
                // reload in between would change which topic gets updated.
                TopicInfo info = topicList.get(selectedIndex);
                AddTagRequest request = new AddTagRequest();
                request.setTopicId(info.getId());
                request.setCourseId(cIds[0]);
                ServiceResponse response = DefaultApiService.getDefaultApiService().addTag(request);
                return response;
            }
        }, new Callback<ServiceResponse>() {

            @Override
            public void onCallback(ServiceResponse response) {
                stopProgressDialog(0);
                // getCode is checked for null before it is compared with 0.
                if(response != null && response.getCode() != null && response.getCode() == 0){
                    Toast.makeText(getActivity(),getString(R.string.success_update) ,Toast.LENGTH_SHORT).show();
                    TopicInfo info = topicList.get(selectedIndex);
                    // The topic moved out of the course shown here, so reload the list
                    if(courseId != null && courseId != 0 && courseId != -1 && cId != courseId){
                        info = null;
                    }
                    // For example, when this list shows course 5 and the topic moves to 7, it
                    // reloads from page 0; when it shows all courses (-1 or 0), the row is edited
                    // in place and redrawn.
                    if(info == null){
                        pageIndex = 0;
                        totalRows = 0;
                        loadQues();
                    }else{
                        info.setCourseId(cId);
                        info.setCourseName(cName);
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    Toast.makeText(getActivity(),getString(R.string.err_update_q_category) ,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Assigned as a field initializer, so it already exists when onCreateView passes it to the
     * adapter; the adapter reports row actions by type string.
     */
    QuestionListActionClickEvent actionClickEvent = new QuestionListActionClickEvent(){

        @Override
        public void actionClick(String type, View view, Object msg) {
            if(type.equals("show_answer_stat")){
                TopicInfo info = (TopicInfo) msg;
                toAskStat(info);
            }else if(type.equals("show_answer_score")){
                TopicInfo info = (TopicInfo) msg;
                Intent intent = new Intent(getActivity(),MyAnswerScoreActivity.class);
                intent.putExtra("topic_id",info.getId());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }else if(type.equals("answer")){
                TopicInfo info = (TopicInfo) msg;
                AppContext appContext = (AppContext) getActivity().getApplication();
                try {
                    appContext.setTopicInfo(info);
                    // A null show-answer flag counts as false; when it is true the study screen
                    // opens, otherwise the answer screen.
                    boolean isOpen = info.getShowAnswer() == null ? false : info.getShowAnswer();
                    Intent intent = new Intent(getActivity(), isOpen ? StudyAnswerActivity.class : AnswerActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                } catch (Exception e) {
                    Toast.makeText(getActivity(),getResources().getString(R.string.err_questions_load),Toast.LENGTH_SHORT).show();
                }
            }else if(type.equals("show_answer_detail")){
                TopicInfo info = (TopicInfo) msg;
                toAnsweredDetail(info);
            }else if(type.equals("share")){
                TopicInfo info = (TopicInfo) msg;
                // The share text and link come from fixed string resources, with the launcher icon
                // as the image.
                String imagePath = DeviceUtil.drawableImagePath(getActivity(),R.drawable.ic_launcher);
                ShareUtil.showShare(getActivity(),getString(R.string.share_content),getString(R.string.share_comment),imagePath,getString(R.string.share_url));
            }else if(type.equals("update_course")){
                TopicInfo info = (TopicInfo) msg;
                // The adapter passes the topic rather than its position, so the index is found by
                // comparing topic ids as long values.
                for (int i = 0; i < topicList.size(); i++) {
                    if(topicList.get(i).getId().longValue() == info.getId().longValue()){
                        selectedIndex = i;
                        break;
                    }
                }
                updateCourseDialog(info);
            }
        }
    };
   /**
    * Reloads from page 0 with the broadcast's course when its tag matches this fragment; a missing
    * course_id becomes -1, which clears the course filter, and categoryId is left unchanged.
    */
   class CourseChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int tag = intent.getIntExtra("tag",-1);
                if(tag == iTag) {
                    courseId = intent.getLongExtra("course_id",-1L);
                    pageIndex = 0;
                    totalRows = 0;
                    loadQues();
                }
           }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView so a recreated view does not leave an extra
        // receiver behind.
        if(receiver != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
            broadcastManager.unregisterReceiver(receiver);
        }

        // Detaches the kept root view from its old container; onCreateView returns the same view
        // again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has read the arguments; iTag is -1 then, and the
        // load is skipped.
        if (isVisibleToUser) {
            isVisible = true;
            if (topicList.size() == 0 && iTag != -1) {
                pageIndex = 0;
                totalRows = 0;
                loadQues();
            }
        } else {
            isVisible = false;
        }
    }
    public void startProgressDialog(int backCode){

        // The dialog is created lazily and shown only while this page is visible, so hidden tabs
        // loading in the background show none.
        if(isVisible){
            if(myProgressDialog == null){
                myProgressDialog = new ProgressDialogCustom(getActivity());
                myProgressDialog.setMessage("");
            }
            if(!myProgressDialog.isShowing()){
                myProgressDialog.show();
            }
        }
    }
    public void stopProgressDialog(int backCode){
        // Dismisses whenever the dialog was ever created, whether or not the matching start call
        // showed it.
        if(myProgressDialog != null){
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing for MobclickAgent starts here and ends in onPause, so the two calls stay
        // paired.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
