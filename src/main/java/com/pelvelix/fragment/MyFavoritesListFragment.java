/*
 * Lists the user's favorited or followed topics in a pull-to-refresh list that reloads from page 0
 * on pull-down and appends the next page on pull-up. loadQues requests one page of
 * AppConfig.PAGE_SIZE topics, optionally filtered by category, and drops topics that have no
 * questions. Row actions come through actionClickEvent: unfollowing removes a row after the server
 * accepts it, and answering opens AnswerActivity, whose result marks the topic answered. Changing
 * a topic's course goes through a confirm dialog to CourseChoiseActivity and then onActivityResult
 * to upadteCourse. selectedIndex carries the chosen row between those steps. The first load
 * happens at activity creation for tag 0, otherwise when the page first becomes visible.
 */
package com.pelvelix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvelix.AppContext;
import com.pelvelix.activity.AnswerActivity;
import com.pelvelix.activity.CourseChoiseActivity;
import com.pelvelix.activity.MyAnsweredDetailActivity;
import com.pelvelix.adapter.MyFavoritesListAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.interfaces.QuestionListActionClickEvent;
import com.pelvelix.util.DeviceUtil;
import com.pelvelix.util.FavoritesUtil;
import com.pelvelix.util.ShareUtil;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.util.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.AddTagRequest;
import com.mivevan.pelvelix.api.client.model.study.MarkListRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.mivevan.pelvelix.api.infos.TopicListInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏 关注
 */
public class MyFavoritesListFragment extends BaseFragment implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Request codes that onActivityResult uses to tell a course change from an answer result.
     */
    private final int COURSE_REQUEST = 90;//修改课程请求
    private final int ANSWER_RESULT = 91;//回答结果
    public static String FRAGMENT_TAG = MyFavoritesListFragment.class.getSimpleName();

    private PullToRefreshListView pullToRefreshListView;
    private MyFavoritesListAdapter adapter;
    private LinearLayout noDataLy;
    /**
     * Zero-based page requested next; pull-up increments it before loading, and a failed load
     * steps it back.
     */
    private int pageIndex = 0;
    /**
     * Set from the server's total on each successful load and reset on refresh.
     */
    private int totalRows = 0;
    private List<TopicInfo> topicList = new ArrayList<TopicInfo>();
    private ProgressDialogCustom myProgressDialog;
    /**
     * Stays -1 until onCreateView reads the arguments, which keeps setUserVisibleHint from loading
     * before the views exist.
     */
    private int iTag = -1;
    private boolean isVisible = true;
    private Long courseId;//提问所属的ID
    /**
     * -1 means no category filter; loadQues then sends a null topic type.
     */
    private Integer categoryId; //题目的类别
    private View rootView;
    /**
     * Index into topicList of the topic whose course is being changed; it is set before the dialog
     * opens and read again when the request runs and when its reply arrives.
     */
    private int selectedIndex; //修改课程记录的选中的位移
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreations and detached from its old parent in
        // onDestroyView.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_listview, null);
        }
        if (topicList == null) {
            topicList = new ArrayList<TopicInfo>();
        }

        // Arguments are read on every view creation; missing course and category ids give -1 and a
        // missing tag gives 0.
        Bundle args = getArguments();
        iTag = args.getInt("tag");
        courseId = args.getLong("course_id", -1);
        categoryId = args.getInt("category_id", -1);


        // Views and the adapter are set up once; the adapter gets the screen width and holds
        // topicList by reference.
        if (pullToRefreshListView == null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
            // BOTH enables pull-down, which reloads from page 0, and pull-up, which loads the next
            // page.
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            pullToRefreshListView.setOnRefreshListener(this);
            pullToRefreshListView.setOnItemClickListener(this);
            // The long-click listener is set on the inner ListView returned by getRefreshableView.
            pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
            adapter = new MyFavoritesListAdapter(getActivity(), topicList, screenWidth, actionClickEvent);
            pullToRefreshListView.setAdapter(adapter);
        }
        if (noDataLy == null) {
            noDataLy = (LinearLayout) rootView.findViewById(R.id.no_data);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only tag 0 loads here; other tags wait for setUserVisibleHint, and a non-empty list is
        // kept when the view is recreated.
        if (topicList.size() == 0 && iTag == 0) {
            pageIndex = 0;
            totalRows = 0;
            loadQues();
        }
    }

    QuestionListActionClickEvent actionClickEvent = new QuestionListActionClickEvent() {
        @Override
        public void actionClick(String type, View view, Object object) {
            // The type strings come from the adapter's row buttons; unknown types are ignored.
            if(type.equals("attention")){ //取消关注
                TopicInfo topicInfo = (TopicInfo) object;
                removeAttention(topicInfo);
            }else if(type.equals("share")){ //分享
                TopicInfo info = (TopicInfo) object;
                // Shares fixed string resources and the launcher icon, not the chosen topic.
                String screenPath = DeviceUtil.drawableImagePath(getActivity(), R.drawable.ic_launcher);
                ShareUtil.showShare(getActivity(), getString(R.string.share_content), getString(R.string.share_comment), screenPath, getString(R.string.share_url));
            }else if(type.equals("answer")) {
                //进行回答的页面
                TopicInfo topicInfo = (TopicInfo) object;
                if (topicInfo != null) {
                    toAnswer(topicInfo);
                }
            }else if(type.equals("update_course")){
                //更改题目的分类
                TopicInfo topicInfo = (TopicInfo) object;
                // Finds the row by topic id so upadteCourse later edits the same entry.
                for(int i = 0; i < topicList.size(); i++){
                    if(topicList.get(i).getId().longValue() == topicInfo.getId().longValue()){
                        selectedIndex = i;
                        break;
                    }
                }
                // Opens the same course-change dialog as a long click.
                updateCourseDialog(topicInfo);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        //点击来回答问题
        TopicInfo topicInfo = topicList.get(position - 1);
        if (topicInfo != null) {
            // Answered topics open the read-only detail page without a result; the others open
            // AnswerActivity, which reports back under ANSWER_RESULT.
            if (topicInfo.getAnswered() != null && topicInfo.getAnswered()){
                //去回答详情页面
                toAnsweredDetail(topicInfo);
            }else{
                toAnswer(topicInfo);
            }
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        TopicInfo topicInfo = topicList.get(position - 1);
        if (topicInfo != null) {
            // Uses the same header offset as onItemClick.
            selectedIndex = position -1;
            updateCourseDialog(topicInfo);
        }
        // Returning true consumes the long press so no item click follows.
        return true;
    }

    //选择提问分类
    private void updateCourseDialog(TopicInfo topicInfo) {
        // The topic's type, not its course id, is sent as the category_id extra so the chooser can
        // offer courses for that category.
        final int cId = topicInfo.getType();
        Dialog dialog = new ConfirmDialog(getActivity(),
                new DialogButtonsClickEventBack() {

                    @Override
                    public void okClick(Dialog dialog, Object event) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(),
                                CourseChoiseActivity.class);
                        intent.putExtra("category_id", cId);
                        // The chosen course returns through onActivityResult under COURSE_REQUEST.
                        startActivityForResult(intent, COURSE_REQUEST);
                        getActivity().overridePendingTransition(
                                R.anim.in_from_right, R.anim.out_to_left);
                    }

                    @Override
                    public void cancelClick(Object event) {

                    }
                }, getResources().getString(R.string.update_q_category), "");
        dialog.show();
    }

    /**
     * 到达回答问题的子页面
     *
     * @param topicInfo 题目信息
     */
    private void toAnswer(final TopicInfo topicInfo) {
        // The topic is handed over through the application object rather than as an intent extra.
        AppContext app = (AppContext) getActivity().getApplication();
        try {
            app.setTopicInfo(topicInfo);
            Intent intent = new Intent(getActivity(), AnswerActivity.class);
            startActivityForResult(intent, ANSWER_RESULT);
            getActivity().overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getResources()
                    .getString(R.string.err_questions_load), Toast.LENGTH_SHORT).show();
        }
    }

    //直接跳转我的已回答的详情页面
    private void toAnsweredDetail(TopicInfo topicInfo) {
        if(topicInfo != null){
            AppContext app = (AppContext) getActivity().getApplication();
            try {
                app.setTopicInfo(topicInfo);
                Intent intent = new Intent(getActivity(), MyAnsweredDetailActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources()
                        .getString(R.string.err_questions_load), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resets to the first page; the callback clears the old rows only once the reply arrives.
        pageIndex = 0;
        totalRows = 0;
        loadQues();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Moves to the next page before the request; if it fails the callback steps back, for
        // example from 3 to 2.
        pageIndex++;
        loadQues();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == COURSE_REQUEST){
                // A missing course id defaults to 0 and is still sent to the server.
                long cId = data.getLongExtra("course_id", 0);
                String cName = data.getStringExtra("course_name");
                //更新列表的信息
                upadteCourse(cId, cName);
            }else if(requestCode == ANSWER_RESULT){
                // The topic is matched by id; a missing or zero id changes nothing.
                long tid = data.getLongExtra("topic_id", 0);
                if(tid > 0 && topicList != null){
                    for (TopicInfo topicInfo : topicList){
                        if(topicInfo.getId().longValue() == tid){
                            // The count rises only on the first answer, so answering an answered
                            // topic again does not count twice; a null count is treated as 0 and
                            // becomes 1.
                            if(topicInfo.getAnswered() == null || !topicInfo.getAnswered()) {
                                int i = topicInfo.getAnswerNumber() == null ? 0 : topicInfo.getAnswerNumber();
                                topicInfo.setAnswerNumber(i + 1);
                            }
                            topicInfo.setAnswered(true);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    private void loadQues() {
        doAsync(
                null,
                getActivity(),
                new CallEarliest<String>() {
                    @Override
                    public void onCallEarliest() throws Exception {
                        startProgressDialog(0);
                    }
                },
                new Callable<ServiceResponse<TopicListInfo>, String>() {
                    @Override
                    public ServiceResponse<TopicListInfo> call(String... params) throws Exception {
                        MarkListRequest request = new MarkListRequest();
                        // -1 becomes null so every category is listed.
                        request.setTopicType(categoryId == -1 ? null : categoryId);
                        request.setPageIndex(pageIndex);
                        request.setPageSize(AppConfig.PAGE_SIZE);
                        logcat.d("==request==" + request.toString());
                        ServiceResponse<TopicListInfo> response = DefaultApiService
                                .getDefaultApiService().markList(request);
                        return response;
                    }
                },
                new Callback<ServiceResponse<TopicListInfo>>() {
                    @Override
                    public void onCallback(ServiceResponse<TopicListInfo> response) {
                        // Old rows stay visible while loading; a page-0 reply, success or failure,
                        // clears them.
                        if (pageIndex == 0) {
                            topicList.clear();
                        }
                        if (response != null && response.getCode() == 0
                                && response.getData() != null && response.getData().getList() != null) {
                            List<TopicInfo> list = response.getData().getList();
                            for(TopicInfo topicInfo : list) {
                                // Topics without questions are skipped, so a page can add fewer
                                // than PAGE_SIZE rows.
                                if(topicInfo.getQuestions() != null && topicInfo.getQuestions().length > 0) {
                                    topicList.add(topicInfo);
                                }
                            }
                            totalRows = response.getData().getTotal();
                        } else {
                            // A failed page is stepped back but never below 0.
                            pageIndex = pageIndex > 0 ? pageIndex - 1 : pageIndex;
                        }
                        adapter.notifyDataSetChanged();
                        // Ends the pull animation started by either refresh direction.
                        pullToRefreshListView.onRefreshComplete();
                        // The empty-view layout appears whenever no rows are left, including after
                        // a failed first page.
                        if (topicList
                                == null || topicList.size() == 0) {
                            noDataLy.setVisibility(View.VISIBLE);
                        } else {
                            noDataLy.setVisibility(View.GONE);
                        }
                        stopProgressDialog(0);
                    }
                }
        );
    }

    /**
     * 修改问题的分类
     *
     * @param cId
     */
    private void upadteCourse(final long cId, final String cName) {
        // The chosen course id goes in as params[0] of the request step.
        doAsync(
                new Long[]{cId},
                getActivity(),
                new CallEarliest<Long>() {
                    @Override
                    public void onCallEarliest() throws Exception {
                        startProgressDialog(0);
                    }
                },
                new Callable<ServiceResponse, Long>() {
                    @Override
                    public ServiceResponse call(Long... params) throws Exception {
                        // Reads the row at the stored index, so topicList must not change between
                        // the selection and this request.
                        TopicInfo topicInfo = topicList.get(selectedIndex);
                        AddTagRequest request = new AddTagRequest();
                        request.setTopicId(topicInfo.getId());
                        request.setCourseId(params[0]);
                        ServiceResponse response = DefaultApiService
                                .getDefaultApiService().addTag(request);
                        return response;
                    }
                },
                new Callback<ServiceResponse>() {
                    @Override
                    public void onCallback(ServiceResponse response) {
                        stopProgressDialog(0);
                        if (response != null && response.getCode() != null
                                && response.getCode() == 0) {
                            Toast.makeText(getActivity(), getString(R.string.success_update),
                                    Toast.LENGTH_SHORT).show();
                            // On success the row is updated in place with the new course id and
                            // name; a null entry triggers a full reload instead.
                            TopicInfo topicInfo = topicList.get(selectedIndex);
                            if (topicInfo == null) {
                                pageIndex = 0;
                                totalRows = 0;
                                loadQues();
                            } else {
                                topicInfo.setCourseId(cId);
                                topicInfo.setCourseName(cName);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.err_update_q_category),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * 取消关注/收藏
     *
     * @param topicInfo
     */
    private void removeAttention(final TopicInfo topicInfo) {
        // The topic is removed only after the unfollow reply carries code 0.
        FavoritesUtil.removeAttention(getActivity(), new Long[]{topicInfo.getId()}, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callback<ServiceResponse>() {
            @Override
            public void onCallback(ServiceResponse response) {
                stopProgressDialog(0);
                if (response != null && response.getCode() != null
                        && response.getCode() == 0) {
                    //将该题目从列表中移除
                    topicList.remove(topicInfo);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), getString(R.string.success_favorites_cancel),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.err_favorites_cancel),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(rootView != null && rootView.getParent() != null){
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            isVisible = true;
            // Loads lazily the first time the page becomes visible, but only after onCreateView
            // has read the arguments and while the list is empty.
            if (topicList.size() == 0 && iTag != -1) {
                pageIndex = 0;
                totalRows = 0;
                loadQues();
            }
        }else{
            isVisible = false;
        }
    }

    /**
     * The dialog is created lazily, reused, and shown only while visible and not already showing.
     */
    public void startProgressDialog(int pageIndex) {
        if(isVisible){
            if (myProgressDialog == null) {
                myProgressDialog = new ProgressDialogCustom(getActivity());
                myProgressDialog.setMessage("");
            }
            if (!myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }
        }
    }

    /**
     * Dismisses whenever a dialog exists, even if the page is hidden.
     */
    public void stopProgressDialog(int pageIndex) {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported in pairs under the TAG name.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
