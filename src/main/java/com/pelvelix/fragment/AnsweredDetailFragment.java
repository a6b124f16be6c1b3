/*
 * Shows one question from the application's current topic as the header of a pull-to-refresh
 * expandable list, with posted answers as groups below it and each answer's reply thread as
 * children. onCreateView reads the arguments, finds the question by id in the topic held by
 * AppContext and caches the views, and onActivityCreated then fills the header and may request the
 * first page of answers. loadAnswerInfo, loadAnswerReplyInfo, answerAccept and answerEvaluate run
 * server calls through doAsync and write into dataList and replyInfoMap, which the adapter holds
 * by reference, so each callback ends by notifying it. HTML body content reports its height back
 * through a JavaScript bridge and a Handler that resizes the WebView.
 */
package com.pelvelix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelvelix.AppContext;
import com.pelvelix.activity.AnswerActivity;
import com.pelvelix.activity.AtlasShowActivity;
import com.pelvelix.activity.PictureTagTextEditActivity;
import com.pelvelix.activity.TraceAskActivity;
import com.pelvelix.adapter.AnsweredDetailAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.interfaces.QuestionContentAdapter;
import com.pelvelix.interfaces.QuestionListActionClickEvent;
import com.pelvelix.util.DateUtil;
import com.pelvelix.util.DeviceUtil;
import com.pelvelix.util.HtmlBuilder;
import com.pelvelix.util.QuestinBodyFactory;
import com.pelvelix.util.ShareUtil;
import com.pelvelix.util.StringUtil;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.EvaluateDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.view.VoicePlayDialog;
import com.pelvelix.widget.PictureTagLayout;
import com.pelvelix.util.AppConfig;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.AdoptAnswerRequest;
import com.mivevan.pelvelix.api.client.model.study.AnswerListPageRequest;
import com.mivevan.pelvelix.api.client.model.study.EvaluateAnswerRequest;
import com.mivevan.pelvelix.api.client.model.study.QueryAnswerReplyRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.AnswerListInfo;
import com.mivevan.pelvelix.api.infos.AnswerReplyInfo;
import com.mivevan.pelvelix.api.infos.AnswerReplyListInfo;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.LabelInfo;
import com.mivevan.pelvelix.api.infos.QuestionAnswerInfo;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.QuestionOptionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.mivevan.pelvelix.api.infos.UserInfo;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click, pull-to-refresh, group-click and group-expand listener. The group
 * handlers treat group 0 as not being an answer and map group n to dataList index n - 1.
 */
public class AnsweredDetailFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupExpandListener {

    /**
     * Also used as the page name for the analytics start and end calls in onResume and onPause.
     */
    private final String TAG  = AnsweredDetailFragment.class.getSimpleName();

    private PullToRefreshExpandableListView listView;
    private LinearLayout noDataLy;

    private AnsweredDetailAdapter adapter;

    /**
     * Read from the "question_id" argument, with 0 when it is absent, and matched against the ids
     * of the topic's questions.
     */
    private long questionId;
    /**
     * Index of this question within the topic, from the "position" argument, with -1 when it is
     * absent. It is shown as position + 1 in the header and gates the first load in
     * setUserVisibleHint.
     */
    private int position;
    /**
     * Taken from AppContext in onCreateView. It stays null until then, which the null checks in
     * onRefresh and setUserVisibleHint rely on to skip loading before the view exists.
     */
    private TopicInfo topicInfo;
    /**
     * The topic question whose id equals questionId, or null when none matches. In that case
     * onActivityCreated shows the no-data view instead of the list.
     */
    private QuestionInfo questionInfo;

    private View rootView;
    private View headerView;
    private LinearLayout bodyLy;
    private LinearLayout optionLy;
    private TableLayout optionTableLy;
    private CircleImageView avatarView;
    private TextView indexView;
    private TextView nickView;
    private TextView categoryView;
    private TextView timeView;
    private TextView typeView;
    private TextView answerCountView;
    private TextView goldView;
    private LinearLayout goldLy;
    private LinearLayout hintLy;
    private LinearLayout actionLy;

    /**
     * Passed to the adapter when it is created.
     */
    private int screenWidth;
    private int screenHeight;

    private ProgressDialogCustom myProgressDialog = null;

    /**
     * Zero-based page of answers to request. onRefresh increments it before loading, the
     * background call reads it, and a failed load steps it back.
     */
    private int pageIndex = 0;
    /**
     * Group position of the answer expanded last, or -1 before any answer group has been expanded.
     * onGroupExpand uses it to collapse the previous group.
     */
    private int lastExpandPosition = -1;
    /**
     * Added to the topic's answer count when the header count text is built.
     */
    private int anInt = 0;

    /**
     * Answer targeted by the most recent action. It is set before a dialog or activity is opened
     * and read later by answerAccept, answerEvaluate and onActivityResult, so it must be assigned
     * first.
     */
    private long answerId;

    /**
     * Tracks setUserVisibleHint. startProgressDialog shows nothing while this is false.
     */
    private boolean isVisible = true;
    /**
     * From the "show_answer" argument. When false, the list cannot be pulled up and no page of
     * answers is ever requested.
     */
    private boolean showAnswer = true;

    /**
     * The adapter receives this instance in onCreateView. Updates must therefore change it in
     * place with clear and addAll, because the adapter keeps showing the list it was given.
     */
    private List<QuestionAnswerInfo> dataList = new ArrayList<QuestionAnswerInfo>();

    /**
     * Flattened reply threads keyed by answer id. Filled by loadAnswerReplyInfo and shared with
     * the adapter, which is notified after each put.
     */
    private Map<Long, List<AnswerReplyInfo>> replyInfoMap = new HashMap<Long,List<AnswerReplyInfo>>();

    /**
     * Set to RESULT_OK when the answer activity returns successfully, and sent as the "result"
     * extra of the local broadcast.
     */
    private int result = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Missing arguments fall back to their defaults: 0 for the id, -1 for the position and 0
        // for anInt. The width and height use getInt's own default.
        questionId = getArguments().getLong("question_id",0);
        screenWidth = getArguments().getInt("width");
        screenHeight =getArguments().getInt("height");
        position = getArguments().getInt("position",-1);
        anInt = getArguments().getInt("anInt", 0);
        showAnswer = getArguments().getBoolean("show_answer");

        // Linear search over the topic's questions. The first question with an equal id wins and
        // ends the loop.
        AppContext app = (AppContext) getActivity().getApplication();
        topicInfo = app.getTopicInfo();
        if (topicInfo != null) {
            QuestionInfo[] questionInfolist = topicInfo.getQuestions();
            for(QuestionInfo info : questionInfolist){
                if(info.getId() == questionId){
                    questionInfo = info;
                    break;
                }
            }
        }
        // The root view is kept in a field and reused when the view is created again.
        // onDestroyView detaches it from its old parent so it can be returned here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_answered_detial, null);
        }

        // Recreates both shared containers together, so the list and the reply map are always
        // replaced as a pair.
        if(dataList == null){
            dataList = new ArrayList<QuestionAnswerInfo>();
            replyInfoMap = new HashMap<Long,List<AnswerReplyInfo>>();
        }

        // Listener and adapter setup runs only for the first view creation. Later calls reuse the
        // configured list and adapter.
        if(listView == null){
            listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.pull_refresh_list);
            listView.getRefreshableView().setGroupIndicator(null);
            listView.getRefreshableView().setOnGroupClickListener(this);
            listView.getRefreshableView().setOnGroupExpandListener(this);
            if (showAnswer) {
                // Pulling up from the end of the list calls onRefresh, which requests the next
                // page.
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                listView.setOnRefreshListener(this);
            } else {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            // The header layout is inflated once and handed to the adapter. All header fields
            // below are looked up inside it, so this must run before those lookups.
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.question_detail, null, false);
            // The field initializers for actionClickEvent and pictureTagEvent have already run at
            // this point, so the adapter receives non-null callbacks. It also gets the shared
            // dataList and replyInfoMap.
            adapter = new AnsweredDetailAdapter(getActivity(),headerView,dataList,replyInfoMap,topicInfo,screenWidth,actionClickEvent,pictureTagEvent);
            listView.getRefreshableView().setAdapter(adapter);

        }

        if (noDataLy == null) {
            noDataLy = (LinearLayout) rootView.findViewById(R.id.no_data);
        }

        // Each lookup is guarded by a null check so that a reused root view keeps the references
        // found the first time.
        if(avatarView == null){
            avatarView = (CircleImageView) headerView.findViewById(R.id.avatar);
        }

        if(indexView == null){
            indexView = (TextView) headerView.findViewById(R.id.index);
        }

        if(bodyLy == null){
            bodyLy = (LinearLayout) headerView.findViewById(R.id.bodyLy);
        }

        if(optionLy == null){
            optionLy = (LinearLayout) headerView.findViewById(R.id.optionLy);
        }

        if(optionTableLy == null){
            optionTableLy = (TableLayout) headerView.findViewById(R.id.optionTableLy);
        }


        if(hintLy == null){
            hintLy = (LinearLayout) headerView.findViewById(R.id.hintLy);
        }

        if(goldLy == null){
            goldLy = (LinearLayout) headerView.findViewById(R.id.goldLy);
        }

        if(indexView == null){
            indexView = (TextView) headerView.findViewById(R.id.index);
        }

        if(typeView == null){
            typeView = (TextView)headerView.findViewById(R.id.type);
        }

        if(nickView == null){
            nickView = (TextView)headerView.findViewById(R.id.nick);
        }

        if(timeView == null){
            timeView = (TextView)headerView.findViewById(R.id.time);
        }

        if(categoryView == null){
            categoryView = (TextView)headerView.findViewById(R.id.category);
        }

        if(answerCountView == null){
            answerCountView = (TextView) headerView.findViewById(R.id.answer_count);
        }

        if(goldView == null){
            goldView = (TextView) headerView.findViewById(R.id.gold);
        }

        if(actionLy == null){
            actionLy = (LinearLayout) headerView.findViewById(R.id.actionLy);
        }

        // The header's dynamic containers are emptied here because onActivityCreated adds the body
        // and option views again. Without this, a recreated view would show them twice.
        bodyLy.removeAllViews();
        optionLy.removeAllViews();
        optionTableLy.removeAllViews();
        // For example, position 0 shows "1.", and the -1 default shows "0.".
        indexView.setText(String.valueOf(position+1)+".");
        return rootView;
    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Loads the next page only once the topic is known. pageIndex is incremented before the
        // call because the background request reads the field, and a failed load steps it back.
        if (null != topicInfo) {
            pageIndex++;
            loadAnswerInfo(topicInfo.getId(), questionId);
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Keeps one answer group open at a time. For example, expanding group 3 while group 2 is
        // open collapses group 2. Expansions of group 0 are ignored.
        if(groupPosition != 0 ) {
            if (lastExpandPosition != -1 && lastExpandPosition != groupPosition) {
                listView.getRefreshableView().collapseGroup(lastExpandPosition);
            }
            lastExpandPosition = groupPosition;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Always returns true, which consumes the click so the list never expands groups by
        // itself. Only answers whose uid equals the current user's uid are toggled, through
        // groupEvent.
        if(groupPosition != 0) {
            AppContext app = (AppContext) getActivity().getApplication();
            UserInfo userInfo = app.getmUser();
            QuestionAnswerInfo answerInfo = dataList.get(groupPosition-1);
            if(answerInfo != null && answerInfo.getUid().longValue() == userInfo.getUid().longValue()){
                groupEvent(parent , groupPosition);
            }
        }
        return true;
    }
    /**
     * Toggles an answer group and, on expand, fetches its replies when none are cached. Ownership
     * is checked again here because onClickBgView calls this without going through onGroupClick.
     */
    private void groupEvent(ExpandableListView parent , int groupPosition){
        int p = groupPosition - 1;
        boolean isExpand = parent.isGroupExpanded(groupPosition);
        if (isExpand) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition);
            AppContext app = (AppContext) getActivity().getApplication();
            UserInfo userInfo = app.getmUser();
            QuestionAnswerInfo answerInfo = dataList.get(p);
            if(answerInfo != null && answerInfo.getUid().longValue() == userInfo.getUid().longValue()) {
                answerId = answerInfo.getId();
                List<AnswerReplyInfo> list = replyInfoMap.get(answerId);
                // An empty cached list also triggers a reload, so an answer whose thread came back
                // empty is queried again on every expand.
                if (list == null || list.size() == 0) {
                    //拉取回复、追问记录
                    loadAnswerReplyInfo(answerId);
                }
            }
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without both the topic and the matched question, the header is never filled and the
        // no-data layout replaces the list.
        if(topicInfo != null && questionInfo!= null){
            boolean canAnswer = true;
            // Topic type 2 shows the reward and may turn off answering through getAnswerable,
            // where null leaves it on. For every other type the reward row is hidden and answering
            // stays allowed.
            if(2 == topicInfo.getType()) {
                goldLy.setVisibility(View.VISIBLE);
                goldView.setText(String.valueOf(topicInfo.getReward()));
                if(topicInfo.getAnswerable() != null )
                    canAnswer = topicInfo.getAnswerable();
            }else {
                goldLy.setVisibility(View.GONE);
            }

            if(TextUtils.isEmpty(topicInfo.getUserAvatarUrl())) {
                avatarView.setImageResource(R.drawable.ic_avatar);
            }else {
                Glide.with(this).load(topicInfo.getUserAvatarUrl()).placeholder(R.drawable.ic_avatar).crossFade().into(avatarView);
            }
            categoryView.setText(topicInfo.getCourseName());
            nickView.setText(topicInfo.getUserName());
            // A null create time shows a fixed text. Any exception from the time formatting is
            // swallowed, which leaves the view's previous text in place.
            try{
                timeView.setText(topicInfo.getCreateTime() == null ? "刚刚" : DateUtil.getTimeInterval(topicInfo.getCreateTime()));
            }catch(Exception e) { }


            // For example, an answer number of 5 and anInt of 1 give 6 in the q_answer_number
            // format. A null answer number counts as 0.
            String sNum = String.format(getString(R.string.q_answer_number),(topicInfo.getAnswerNumber() == null ? 0 : topicInfo.getAnswerNumber()) + anInt);
            answerCountView.setText(sNum);

            if(questionInfo != null){
                typeView.setText("(" + questionInfo.getTypeName() +")");

                // Each body item becomes a view through the factory. bodyContentAdapter routes
                // HTML items to webViewSetting and makes images open the body atlas.
                ContentInfo[] contentInfos = questionInfo.getBody();
                if (contentInfos != null && contentInfos.length > 0) {
                    for(ContentInfo  contentInfo : contentInfos ){
                        View view = QuestinBodyFactory.bodyContent(getActivity(),contentInfo,bodyContentAdapter);
                        bodyLy.addView(view);
                    }
                }

                // The question type label is shown only when options exist. A question without
                // options hides the label and both option containers.
                if(questionInfo.getOptions() != null && questionInfo.getOptions().length > 0){
                    typeView.setVisibility(View.VISIBLE);
                    QuestionOptionInfo[] optionInfos = questionInfo.getOptions();
                    int optionLength = optionInfos.length;
                    int i = 0;
                    // When getEmptyOption is true, options are laid out in a four-column table.
                    // Otherwise they are stacked vertically in optionLy.
                    if(questionInfo.getEmptyOption() != null && questionInfo.getEmptyOption()){
                        optionLy.setVisibility(View.GONE);
                        optionTableLy.setVisibility(optionLength > 0 ? View.VISIBLE : View.GONE);
                        QuestionOptionInfo option;
                        TableRow.LayoutParams tl;
                        View view  ;

                        // Rows are ceil(n / 4) and cells are rows * 4. For example, 6 options give
                        // 2 rows and 8 cells, and cells 6 and 7 receive empty TextViews so the
                        // last row still has four cells.
                        int row = (int)Math.ceil(optionLength/4.0f);
                        int column = row*4;
                        TableRow tableRow = null;
                        for(i = 0 ; i < column ; i++){
                            // Starts a new row at every fourth cell and tags it with the index of
                            // its first cell. Cells added afterwards go into the current row.
                            if(i%4 == 0){
                                tableRow = new TableRow(getActivity());
                                tableRow.setTag(i);
                                optionTableLy.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT) );
                            }
                            tl = new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);

                            if(i < optionLength) {
                                option = optionInfos[i];
                                // An empty label is passed for every option.
                                String label = "";
                                view = QuestinBodyFactory.optionLandscapeContent(getActivity(), option, label);
                                view.setTag(i);
                                tableRow.addView(view, tl);
                            }else{
                                TextView textView = new TextView(getActivity());
                                tableRow.addView(textView,tl);
                            }
                        }
                    }else{
                        // Vertical options use optonContentAdapter, so tapping an option image
                        // opens an atlas of all option images.
                        optionLy.setVisibility(optionLength > 0 ? View.VISIBLE : View.GONE);
                        optionTableLy.setVisibility(View.GONE);

                        QuestionOptionInfo option;
                        View view ;
                        for(i = 0 ; i < optionLength ; i++){
                            option = optionInfos[i];
                            String label = "";
                            view = QuestinBodyFactory.optionPortraitContent(getActivity(),option,label,optonContentAdapter);
                            view.setTag(i);
                            optionLy.addView(view);
                        }
                    }
                }else{
                    typeView.setVisibility(View.GONE);
                    optionLy.setVisibility(View.GONE);
                    optionTableLy.setVisibility(View.GONE);
                }

                // The tip text is wrapped in a new TEXT ContentInfo so that it renders through the
                // same factory as the body. The container is emptied first so the tip is not
                // repeated.
                if(!TextUtils.isEmpty(questionInfo.getTip())) {
                    LinearLayout container = (LinearLayout) hintLy.findViewById(R.id.hintContainer);
                    container.removeAllViews();
                    ContentInfo contentInfo = new ContentInfo() ;
                    contentInfo.setType("TEXT");
                    contentInfo.setText(questionInfo.getTip());
                    View view = QuestinBodyFactory.bodyContent(getActivity(), contentInfo, bodyContentAdapter);
                    container.addView(view);
                }

                // The action bar is rebuilt on each call. Share is always added, and the divider
                // and answer button are added only when canAnswer holds. Both buttons report to
                // this fragment's onClick, which switches on the view id.
                actionLy.setVisibility(View.VISIBLE);
                LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT );
                LinearLayout container = (LinearLayout) actionLy.findViewById(R.id.actionContainer);
                container.removeAllViews();
                LinearLayout shareLy = (LinearLayout)mInflater.inflate(R.layout.q_act_share, null);
                container.addView(shareLy, lp);
                shareLy.setOnClickListener(this);
                if(canAnswer){
                    View div = mInflater.inflate(R.layout.v_divier, null);
                    container.addView(div, divLp);
                    LinearLayout answerLy = (LinearLayout)mInflater.inflate(R.layout.q_act_answer, null);
                    container.addView(answerLy, lp);
                    answerLy.setOnClickListener(this);
                }
                // The first page loads here only when answers are shown, nothing is loaded yet,
                // and this is the first question or it is currently visible to the user. Pages
                // that become visible later load in setUserVisibleHint instead.
                if(showAnswer && dataList.size() == 0 && (position == 0 || getUserVisibleHint())){
                    pageIndex = 0 ;
                    loadAnswerInfo(topicInfo.getId(), questionId);
                }
            }

        }else{
            noDataLy.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Read-only tag handling: the add, move and delete callbacks do nothing, while tapping a tag
     * shows its content.
     */
    PictureTagLayout.PictureTagEvent pictureTagEvent = new PictureTagLayout.PictureTagEvent(){


        @Override
        public void addPictureTag(PictureTagLayout pictureTagLayout, LabelInfo labelInfo) {
        }

        @Override
        public void updateTagPosition(PictureTagLayout pictureTagLayout) {

        }

        @Override
        public void deletePicture(PictureTagLayout pictureTagLayout) {

        }

        @Override
        public void deleteTag(PictureTagLayout pictureTagLayout) {

        }

        @Override
        public void showPictureTagContent(PictureTagLayout pictureTagLayout, LabelInfo labelInfo) {
            // TEXT tags open a non-editable text screen. IMAGE tags open the atlas with that
            // single image at position 0. VOICE tags play the URL, or the tag text when the URL is
            // empty.
            if ("TEXT".equals(labelInfo.getType())) {
                Intent intent = new Intent(getActivity(), PictureTagTextEditActivity.class);
                intent.putExtra("title",getActivity().getResources().getString(R.string.tag_content));
                intent.putExtra("text" ,labelInfo.getText());
                intent.putExtra("can_edit" ,false);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            } else if ("IMAGE".equals(labelInfo.getType())) {
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                try {
                    object.put("url",labelInfo.getUrl());
                    object.put("alt","");
                    array.put(object);
                    Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
                    intent.putExtra("atlas", array.toString());
                    intent.putExtra("position", 0);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                }catch (Exception  e ){ }
            } else if ("VOICE".equals(labelInfo.getType())){
                String url = TextUtils.isEmpty(labelInfo.getUrl()) ? labelInfo.getText() : labelInfo.getUrl() ;
                Dialog dialog = new VoicePlayDialog(getActivity(),url, new VoicePlayDialog.VoicePlayComplete() {
                    @Override
                    public void complete() {

                    }
                });
                dialog.show();
            }
        }

        @Override
        public void onClickBgView(PictureTagLayout pictureTagLayout) {
            // The layout's tag holds its group position, and -1 marks a picture that does not
            // belong to an answer group. Otherwise a tap toggles that group as if the group row
            // had been clicked.
            int position = (int) pictureTagLayout.getTag();
            if(position != -1 ){
                groupEvent(listView.getRefreshableView(),position);
            }
        }

        @Override
        public void doubleClickBgView(PictureTagLayout pictureTagLayout) {
            // Collects the IMAGE items of the answer's explanation, which loadAnswerReplyInfo's
            // sibling loadAnswerInfo has already merged with the answer text, and opens the atlas
            // at the first image because p stays 0. Group position n maps to dataList index n - 1.
            int position = (int) pictureTagLayout.getTag();
            if(position != -1 ){
                QuestionAnswerInfo answerInfo = dataList.get(position - 1);
                if (answerInfo != null) {
                    ContentInfo[] contentInfons = answerInfo.getExplanation();
                    try {
                        JSONArray array = new JSONArray();
                        JSONObject object;
                        int p = 0 ;
                        int index = 0 ;
                        for (ContentInfo info : contentInfons) {
                            // Non-image items are skipped. An item whose type is null would throw
                            // here and be logged by the catch below.
                            if (info != null && info.getType().equals("IMAGE")) {
                                object = new JSONObject();
                                object.put("url", info.getUrl());
                                object.put("alt", "");
                                array.put(object);
                                index ++ ;
                            }
                        }
                        // Nothing opens when the answer contains no images.
                        if (array.length() > 0) {
                            Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
                            intent.putExtra("atlas", array.toString());
                            intent.putExtra("position",p);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        logcat.e(e, "查看作答大图失败");
                    }
                }
            }
        }
    };

    /**
     * 题干内容适配器实现
     */
    QuestionContentAdapter bodyContentAdapter = new QuestionContentAdapter() {

        @Override
        public void contentAdapter(Activity context,View view, ContentInfo contentInfo) {

            super.contentAdapter(context,view,contentInfo);
        }

        // HTML body items are rendered as WebViews, so the view is cast and configured to load the
        // HTML and report its height.
        @Override
        public void typeForHtml(Activity context,View view, ContentInfo contentInfo) {
            WebView webView = (WebView) view;
            webViewSetting(webView, contentInfo);
        }

        // After the default rendering, the photo becomes clickable. The item's id is set as the
        // tag of the item view, because bodyImageClick reads the tag from the clicked image's
        // parent to find which image was tapped.
        @Override
        public void typeForImage(Activity context,View view, ContentInfo contentInfo) {
            super.typeForImage(context,view, contentInfo);

            ImageView imageView = (ImageView) view.findViewById(R.id.photo);
            imageView.setClickable(true);
            imageView.setOnClickListener(bodyImageClick);
            view.setTag(contentInfo.getId());
        }
    };
    /**
     * 选项内容适配器实现
     */
    QuestionContentAdapter optonContentAdapter = new QuestionContentAdapter() {

        @Override
        public void contentAdapter(Activity context,View view, ContentInfo contentInfo) {
            super.contentAdapter(context,view,contentInfo);
        }

        // Replaces the default image handling without calling super. Option images are loaded by
        // Picasso at the fixed option dimensions, with the question icon as placeholder and error
        // image, and they share the id tagging used by optionImageClick.
        @Override
        public void typeForImage(Activity context,View view, ContentInfo contentInfo) {
            int width = context.getResources().getDimensionPixelSize(R.dimen.question_option_img_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.question_option_img_height);
            ImageView imageView = (ImageView) view.findViewById(R.id.photo);
            imageView.setClickable(true);
            imageView.setOnClickListener(optionImageClick);
            view.setTag(contentInfo.getId());
            Picasso.with(context).load(contentInfo.getUrl()).placeholder(R.drawable.ic_question)
                    .error(R.drawable.ic_question).resize(width,height).into(imageView);
        }
    };

    /**
     * Builds an atlas of every IMAGE item in the question body in order and opens it at the tapped
     * image. For example, a body of [TEXT, IMAGE id 7, IMAGE id 9] with image 9 tapped gives two
     * entries and position 1.
     */
    View.OnClickListener bodyImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (questionInfo != null) {
                ContentInfo[] bodyContent = questionInfo.getBody();
                ViewParent parent = view.getParent();
                // A detached view gives 0 as the selected id, so the atlas opens at the first
                // image unless an image has id 0. A parent without a Long tag throws outside the
                // try block.
                long seleted = parent == null ? 0 : (long) ((View) parent).getTag();
                try {
                    JSONArray array = new JSONArray();
                    JSONObject object;
                    ContentInfo info;
                    int p = 0 ;
                    int index = 0 ;
                    for(int i=0 ; bodyContent != null && i < bodyContent.length ; i++){
                        info =  bodyContent[i];
                        if (info != null && info.getType().equals("IMAGE")) {
                            object = new JSONObject();
                            object.put("url",info.getUrl());
                            object.put("alt","");
                            array.put(object);
                            // index counts only images, so p is a position in the atlas and not in
                            // the body array.
                            if(info.getId() == seleted)
                                p = index ;
                            index ++ ;
                        }
                    }

                    // Nothing opens when the body has no images.
                    if (array.length() > 0) {
                        Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
                        intent.putExtra("atlas", array.toString());
                        intent.putExtra("position", p);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    logcat.e(e, "查看题干大图失败");
                }
            }
        }
    };

    /**
     * Same as bodyImageClick, but images are gathered across all options in order, so index runs
     * over the images of every option. For example, one image in option A and two in option B,
     * with B's second tapped, give position 2.
     */
    View.OnClickListener optionImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (questionInfo != null) {
                QuestionOptionInfo[] optionInfos = questionInfo.getOptions();
                ViewParent parent = view.getParent();
                try {
                    // The tag cast sits inside the try here, so a wrong tag is logged instead of
                    // thrown.
                    long seleted = parent == null ? 0 : (long) ((View) parent).getTag();
                    JSONArray array = new JSONArray();
                    JSONObject object;
                    ContentInfo info;
                    int p = 0 ;
                    int index = 0 ;
                    for (QuestionOptionInfo qoinfo : optionInfos) {
                        ContentInfo[] bodyContent = qoinfo.getContent();
                        for(int i=0 ; bodyContent != null && i < bodyContent.length ; i++){
                            info =  bodyContent[i];
                            if (info != null && info.getType().equals("IMAGE")) {
                                object = new JSONObject();
                                object.put("url",info.getUrl());
                                object.put("alt","");
                                array.put(object);
                                if(info.getId() == seleted)
                                    p = index ;
                                index ++ ;
                            }
                        }
                    }

                    if (array.length() > 0) {
                        Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
                        intent.putExtra("atlas", array.toString());
                        intent.putExtra("position", p);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    logcat.e(e, "查看选项大图失败");
                }
            }
        }
    };

    /**
     * Dispatches the action strings raised by the adapter. Every branch stores the target answer
     * in answerId before opening a screen or dialog, so the later result handling or request acts
     * on that answer.
     */
    QuestionListActionClickEvent actionClickEvent = new QuestionListActionClickEvent() {
        @Override
        public void actionClick(String action, View view,Object data) {
            // Follow-up on an answer. With a reply as data, the reply itself and its id as
            // parent_id are passed. With an answer as data, a reply-shaped copy of the answer is
            // built, and either way it is sent as JSON in "content".
            if (action.equals("trace_answer")) {
                Intent intent = new Intent(getActivity(), TraceAskActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("is_question", false);
                intent.putExtra("title", getString(R.string.act_trace_answer));
                if(data instanceof AnswerReplyInfo){
                    AnswerReplyInfo replyInfo = (AnswerReplyInfo) data;
                    answerId = replyInfo.getAnswerId();
                    intent.putExtra("answer_id",replyInfo.getAnswerId());
                    intent.putExtra("parent_id",replyInfo.getId());
                    GsonBuilder builder = new GsonBuilder();
                    intent.putExtra("content",builder.create().toJson(replyInfo));
                }else{
                    // Turns the answer into an AnswerReplyInfo: its explanation becomes the
                    // content, the shown name is chosen by StringUtil.getShowName from the topic
                    // type, and the time is parsed as "yyyy-MM-dd HH:mm:ss", or is the current
                    // time when empty.
                    QuestionAnswerInfo answerInfo = (QuestionAnswerInfo) data;
                    answerId = answerInfo.getId();
                    intent.putExtra("answer_id",answerInfo.getId());
                    AnswerReplyInfo replyInfo = new AnswerReplyInfo();
                    replyInfo.setContent(answerInfo.getExplanation());
                    replyInfo.setAnswerId(answerInfo.getId());
                    replyInfo.setUserName(StringUtil.getShowName(topicInfo.getType(), answerInfo.getNickName(), answerInfo.getName(), answerInfo.getUserName()));
                    replyInfo.setUserAvatarUrl(answerInfo.getUserAvatarUrl());
                    replyInfo.setUid(answerInfo.getUid());
                    replyInfo.setCreateTime(TextUtils.isEmpty(answerInfo.getAnswerTime()) ? new Date() : DateUtil.getDate(answerInfo.getAnswerTime(), "yyyy-MM-dd HH:mm:ss"));
                    GsonBuilder builder = new GsonBuilder();
                    intent.putExtra("content",builder.create().toJson(replyInfo));
                }
                // Request code TRACE_ANSWER makes onActivityResult reload the replies of answerId
                // once the screen returns RESULT_OK.
                startActivityForResult(intent, TRACE_ANSWER);
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }else if(action.equals("trace_ask")){
                Intent intent = new Intent(getActivity(), TraceAskActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("is_question",false);
                intent.putExtra("title",getString(R.string.act_trace_ask));
                if(data instanceof AnswerReplyInfo){
                    AnswerReplyInfo replyInfo = (AnswerReplyInfo) data;
                    answerId = replyInfo.getAnswerId();
                    intent.putExtra("answer_id",replyInfo.getAnswerId());
                    intent.putExtra("parent_id",replyInfo.getId());
                    GsonBuilder builder = new GsonBuilder();
                    intent.putExtra("content",builder.create().toJson(replyInfo));
                }else{
                    QuestionAnswerInfo answerInfo = (QuestionAnswerInfo) data;
                    answerId = answerInfo.getId();
                    intent.putExtra("answer_id",answerInfo.getId());
                    AnswerReplyInfo replyInfo = new AnswerReplyInfo();
                    replyInfo.setContent(answerInfo.getExplanation());
                    replyInfo.setAnswerId(answerInfo.getId());
                    replyInfo.setUserName(StringUtil.getShowName(topicInfo.getType(), answerInfo.getNickName(), answerInfo.getName(), answerInfo.getUserName()));
                    replyInfo.setUserAvatarUrl(answerInfo.getUserAvatarUrl());
                    replyInfo.setUid(answerInfo.getUid());
                    replyInfo.setCreateTime(TextUtils.isEmpty(answerInfo.getAnswerTime()) ? new Date() : DateUtil.getDate(answerInfo.getAnswerTime(), "yyyy-MM-dd HH:mm:ss"));
                    GsonBuilder builder = new GsonBuilder();
                    intent.putExtra("content",builder.create().toJson(replyInfo));
                }
                startActivityForResult(intent, TRACE_ASK);
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }else if (action.equals("answer_accept")) {
                QuestionAnswerInfo answerInfo = (QuestionAnswerInfo) data;
                answerId = answerInfo.getId();
                Dialog dialog = new ConfirmDialog(getActivity(), new DialogButtonsClickEventBack() {
                    @Override
                    public void okClick(Dialog dialog, Object data) {
                        dialog.dismiss();
                        answerAccept(true);
                    }
                    @Override
                    public void cancelClick(Object data) {

                    }
                }, "是否要采纳该答案?", "");
                dialog.show();
            }else if(action.equals("answer_evaluate")){
                QuestionAnswerInfo answerInfo = (QuestionAnswerInfo) data;
                answerId = answerInfo.getId();
                Dialog dialog = new EvaluateDialog(getActivity(), new DialogButtonsClickEventBack() {
                    @Override
                    public void okClick(Dialog dialog,Object data) {
                        dialog.dismiss();
                        int score = (int) data;
                        answerEvaluate(score);
                    }
                    @Override
                    public void cancelClick(Object data) {

                    }
                }, "请评分：");
                dialog.show();
            }else if (action.equals("answer_refuse")) {
                QuestionAnswerInfo answerInfo = (QuestionAnswerInfo) data;
                answerId = answerInfo.getId();
                Dialog dialog = new ConfirmDialog(getActivity(), new DialogButtonsClickEventBack() {
                    @Override
                    public void okClick(Dialog dialog,Object data) {
                        dialog.dismiss();
                        answerAccept(false);
                    }
                    @Override
                    public void cancelClick(Object data) {

                    }
                }, "是否要拒绝该答案?", "");
                dialog.show();
            }
        }
    };



    /**
     * Loads the first page when this question becomes visible with nothing loaded yet. The topic
     * check makes hints that arrive before onCreateView do nothing, and -1 marks a fragment
     * created without a position.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            if(topicInfo != null && dataList.size() == 0 && position != -1){
                pageIndex = 0 ;
                if (showAnswer) {
                    loadAnswerInfo(topicInfo.getId(),questionId);
                }
            }
        } else {
            isVisible = false;
        }
    }

    /**
     * The answer button starts AnswerActivity for ANSWER_RESULT. Share uses the launcher icon's
     * image path. A voice bar's tag holds a view whose own tag is the ContentInfo to play, with
     * the URL preferred over the text.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.answerLy:
                Intent intent = new Intent(getActivity(),AnswerActivity.class);
                startActivityForResult(intent,ANSWER_RESULT);
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                break;
            case R.id.shareLy:
                String screenPath = DeviceUtil.drawableImagePath(getActivity(), R.drawable.ic_launcher);
                ShareUtil.showShare(getActivity(),
                        getString(R.string.share_content),
                        getString(R.string.share_comment),
                        screenPath,
                        getString(R.string.share_url));
                break;
            case R.id.voice_bar:
                View parent = (View) view.getTag();
                ContentInfo contentInfo = (ContentInfo) parent.getTag();
                String url = TextUtils.isEmpty(contentInfo.getUrl()) ? contentInfo.getText() : contentInfo.getUrl() ;
                Dialog dialog = new VoicePlayDialog(getActivity(),url, new VoicePlayDialog.VoicePlayComplete() {
                    @Override
                    public void complete() {

                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * JavaScript is enabled because onPageFinished runs a script that calls back into the HTMLOUT
     * bridge. The bridge is registered only on API 17 and above, so the height callback cannot
     * arrive on older versions. The background is transparent, and the HTML comes from HtmlBuilder
     * with no base URL.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void webViewSetting(WebView questionView, ContentInfo contentInfo) {
        WebSettings webSettings = questionView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        questionView.setScrollContainer(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            questionView.addJavascriptInterface(new JavaScriptInterface(questionView), "HTMLOUT");
        }
        questionView.setWebViewClient(new ExpWebViewClient());
        questionView.setBackgroundColor(0);
        questionView.loadDataWithBaseURL(null, HtmlBuilder.createQuestionHtml(contentInfo.getText()), "text/html", "UTF-8", "");
    }


    /**
     * SET_HEIGHT and RESET_HEIGHT are Handler message codes. The other three are request codes
     * that onActivityResult tells apart, so they must stay distinct.
     */
    private final int SET_HEIGHT = 10;
    private final int RESET_HEIGHT = 11;
    private final int TRACE_ASK = 12 ;
    private final int TRACE_ANSWER = 13;
    private final int ANSWER_RESULT = 14 ;

    /**
     * After the page loads, passes the body's scroll height to the bridge so the WebView can be
     * sized to its content.
     */
    class ExpWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.loadUrl(
                    "javascript:window.HTMLOUT.getContentHeight(document.body.scrollHeight);");// 通过js代码获取页面内容高度
        }

    }

    /**
     * Bound to one WebView so the resize message knows which view to change. The bridge method is
     * called off the UI thread, so it only posts a message to the handler.
     */
    class JavaScriptInterface {
        private WebView webView;

        public JavaScriptInterface(WebView webView) {
            this.webView = webView;
        }

        /**
         * 取网页内容高度
         */
        @JavascriptInterface
        public void getContentHeight(String value) {
            // 此处为 js 返回的结果
            Bundle bundle = new Bundle();
            Message msg = new Message();
            if (value != null) {
                // The script passes scrollHeight in CSS pixels, which the handler scales by screen
                // density.
                int webviewContentHeight = Integer.parseInt(value);
                logcat.d(">>>>webview>>>>", "=" + webviewContentHeight);
                bundle.putInt("height", webviewContentHeight);
                msg.what = SET_HEIGHT;
                msg.obj = webView;
                msg.setData(bundle);
                handler.sendMessage(msg);// 更新部件高度
            } else {
                Log.e("AnswerActivity", "取webview内容高度失败");
                // A null value asks the handler to fall back to wrap-content height.
                msg.what = RESET_HEIGHT;
                msg.obj = webView;
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Since it changes layout params, the fragment must be created on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_HEIGHT:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        int webviewContentHeight = bundle.getInt("height");
                        WebView webView = (WebView) msg.obj;
                        ViewGroup.LayoutParams lp;
                        lp = webView.getLayoutParams();
                        // Converts CSS pixels to device pixels. For example, 300 at density 2.0
                        // gives a height of 600.
                        lp.height = (int) (webviewContentHeight * getResources().getDisplayMetrics().density);
                        webView.setLayoutParams(lp);
                    }
                    break;
                case RESET_HEIGHT:
                    // getData creates an empty bundle when none was set, so this check passes and
                    // the height returns to wrap-content.
                    bundle = msg.getData();
                    if (bundle != null) {
                        WebView webView = (WebView) msg.obj;
                        ViewGroup.LayoutParams lp;
                        lp = webView.getLayoutParams();
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        webView.setLayoutParams(lp);
                    }
                    break;
            }

        }
    };


    /**
     * Detaches the cached root view from its container, so onCreateView can return the same view
     * again without it already having a parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(rootView != null){
            if(rootView.getParent() != null )
                ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Only RESULT_OK is handled. Both follow-up screens reload the thread of the answerId stored
     * when they were opened. A finished answer raises the local "answered_ok" broadcast with the
     * result extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == TRACE_ANSWER){
                loadAnswerReplyInfo(answerId);
            } else if(requestCode == TRACE_ASK){
               loadAnswerReplyInfo(answerId);
            } else if (requestCode == ANSWER_RESULT){
                result = Activity.RESULT_OK;
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
                Intent i = new Intent();
                i.setAction("answered_ok");
                i.putExtra("result", result);
                manager.sendBroadcast(i);
            }
        }
    }

    /**
     * The mode argument is not used. The dialog is created once and reused, and it is shown only
     * while the fragment is visible and only if it is not already showing.
     */
    public void startProgressDialog(int mode) {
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

    /**
     * Dismisses whenever a dialog exists, whether or not this fragment showed it.
     */
    public void stopProgressDialog(int mode) {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * Runs in three stages: the progress dialog, the background request, and the list update in
     * the callback. The request excludes the current user's uid and sends the field pageIndex with
     * the configured page size.
     */
    private void loadAnswerInfo(final long topicId , final long questionId) {
        doAsync(null, getActivity(), new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse<AnswerListInfo>, String>() {
            @Override
            public ServiceResponse<AnswerListInfo> call(String... params) throws Exception {
                AnswerListPageRequest request = new AnswerListPageRequest();
                request.setTopicId(topicId);
                request.setQid(questionId);
                request.setPageIndex(pageIndex);
                request.setPageSize(AppConfig.PAGE_SIZE);
                AppContext app = (AppContext) getActivity().getApplication();
                UserInfo userInfo = app.getmUser();
                request.setExcludedUid(userInfo.getUid());
                ServiceResponse<AnswerListInfo> response;
                // Topic type 0 always queries answers. Other types query only when getShowAnswer
                // is true, and otherwise receive a built response with code 0 and null data, which
                // the callback treats as a failed page.
                if(topicInfo.getType() == 0 ) {
                    response = DefaultApiService.getDefaultApiService().getAnswer(request);
                }else {
                    if(topicInfo.getShowAnswer() != null && topicInfo.getShowAnswer() ){
                        response = DefaultApiService.getDefaultApiService().getAnswer(request);
                    }else{
                        response = new ServiceResponse<AnswerListInfo>();
                        response.setCode(0);
                        response.setReturnCode(200);
                        response.setData(null);
                    }
                }
                // On the first page a second request is sent with excludedUid cleared. When it
                // succeeds with a list, that list comes first, the first response's list is
                // appended after it, and the combined result is returned.
                if(pageIndex == 0 ){
                    request.setExcludedUid(null);
                    ServiceResponse<AnswerListInfo> res = DefaultApiService.getDefaultApiService().getAnswer(request);
                    ServiceResponse<AnswerListInfo> serviceResponse = new ServiceResponse<AnswerListInfo>();
                    serviceResponse.setCode(0);
                    serviceResponse.setReturnCode(200);
                    if (res != null && res.getCode() != null && res.getCode() == 0 && res.getData() != null && res.getData().getList() != null) {
                        AnswerListInfo answerListInfo = new AnswerListInfo();
                        serviceResponse.setData(answerListInfo);
                        List<QuestionAnswerInfo> list = res.getData().getList();
                        answerListInfo.setList(list);
                        if (response != null && response.getCode() == 0 && response.getData() != null && response.getData().getList() != null)
                            list.addAll(response.getData().getList());
                        // If the second request fails or has no list, control falls through and
                        // the first response is returned unchanged.
                        return  serviceResponse;
                    }
                }
                return response;
            }
        }, new Callback<ServiceResponse<AnswerListInfo>>() {
            @Override
            public void onCallback(ServiceResponse<AnswerListInfo> response) {
                // A response counts only when it has code 0 and a non-null list. Page 0 replaces
                // the shown answers, and later pages are appended.
                if (response != null && response.getCode() == 0 && response.getData() != null && response.getData().getList() != null) {
                    if(pageIndex == 0)
                        dataList.clear();
                    List<QuestionAnswerInfo> answerInfoList = response.getData().getList();

                    for(QuestionAnswerInfo answerInfo : answerInfoList){
                        // 作答 + 解析
                        List<ContentInfo> list = new ArrayList<ContentInfo>();
                        ContentInfo contentInfo ;
                        // The answer string is split into characters joined by commas and put
                        // first as a TEXT item. For example, "ACD" becomes "A,C,D". An empty
                        // answer, or "null" in any case, adds no item.
                        if(!TextUtils.isEmpty(answerInfo.getAnswer()) && !"null".equalsIgnoreCase(answerInfo.getAnswer())){
                            char[] ca = answerInfo.getAnswer().toCharArray() ;
                            StringBuilder builder = new StringBuilder();
                            for(int i = 0 ; i < ca.length ; i++){
                                if(i!= 0 )
                                    builder.append(",");
                                builder.append(ca[i]);
                            }
                            contentInfo = new ContentInfo();
                            contentInfo.setType("TEXT");
                            contentInfo.setText(builder.toString());
                            list.add(contentInfo);
                        }

                        // The original explanation items follow the answer text, in their original
                        // order.
                        if(answerInfo.getExplanation() != null){
                            for(ContentInfo info : answerInfo.getExplanation()){
                                list.add(info);
                            }
                        }
                        // When there is neither an answer nor an explanation, the explanation is
                        // set to null instead of an empty array.
                        ContentInfo[] infos = null ;
                        if(list.size() > 0){
                            infos = new ContentInfo[list.size()];
                            for(int i = 0 ; i<list.size() ; i++){
                                infos[i] = list.get(i);
                            }
                        }
                        answerInfo.setExplanation(infos);
                    }
                    dataList.addAll(answerInfoList);
                } else {
                    // On failure the page is stepped back so the next pull requests it again. For
                    // example, a failed load of page 3 returns pageIndex to 2, and the next
                    // refresh asks for 3 again. Page 0 stays at 0.
                    pageIndex = pageIndex > 0 ? pageIndex - 1 : pageIndex;
                }
                // The adapter is notified and the pull indicator reset on success and failure
                // alike.
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                stopProgressDialog(0);
            }
        });
    }

    /**
     * Fetches the whole thread in one page of Integer.MAX_VALUE replies. The parameter shadows the
     * field, so the result is stored under the id captured at call time even if answerId changes
     * before the callback runs.
     */
    private void loadAnswerReplyInfo(final long answerId){
        doAsync(null, getActivity(), new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse<AnswerReplyListInfo>, String>() {
            @Override
            public ServiceResponse<AnswerReplyListInfo> call(String... params) throws Exception {
                QueryAnswerReplyRequest request = new QueryAnswerReplyRequest();
                request.setAnswerId(answerId);
                request.setPageIndex(0);
                request.setPageSize(Integer.MAX_VALUE);
                return DefaultApiService.getDefaultApiService().answerReplyList(request);
            }
        }, new Callback<ServiceResponse<AnswerReplyListInfo>>() {
            @Override
            public void onCallback(ServiceResponse<AnswerReplyListInfo> response) {
                if(response != null && response.getCode() != null && response.getCode() == 0 && response.getData() != null){
                    AnswerReplyListInfo listInfo = response.getData();
                    if(listInfo.getList() != null){
                        List<AnswerReplyInfo> destList = new ArrayList<AnswerReplyInfo>();
                        // Flattens the tree depth-first and then clears each reply's children, so
                        // the adapter receives one flat list per answer.
                        replyInfoList(destList,listInfo.getList());
                        for(AnswerReplyInfo info : destList){
                            info.setChildren(null);
                        }
                        replyInfoMap.put(answerId,destList);
                        adapter.notifyDataSetChanged();
                    }
                }
                // The progress dialog is stopped whatever the outcome. A failed response leaves
                // the cached thread unchanged.
                stopProgressDialog(0);
            }
        });
    }

    /**
     * Pre-order flattening: each reply comes before its children. For example, A with children B
     * (which has child C) and D gives A, B, C, D.
     */
    private void replyInfoList(List<AnswerReplyInfo> destList , List<AnswerReplyInfo> srcList  ){
        for(AnswerReplyInfo replyInfo : srcList){
            destList.add(replyInfo);
            if(replyInfo.getChildren()!= null && replyInfo.getChildren().size() > 0){
                replyInfoList(destList,replyInfo.getChildren());
            }
        }
    }

    /**
     * Sends the adopt-or-refuse result for the field answerId, which the background call reads
     * when it runs. On success only the first matching answer in dataList gets the new adopted
     * flag, and a toast reports the outcome.
     */
    private void answerAccept(boolean isAccept){
        final boolean result = isAccept ;
        doAsync(null, getActivity(), new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse, String>() {
            @Override
            public ServiceResponse call(String... params) throws Exception {
                AdoptAnswerRequest request = new AdoptAnswerRequest();
                request.setAnswerId(answerId);
                request.setResult(result);
                return DefaultApiService.getDefaultApiService().adoptAnswer(request);
            }
        }, new Callback<ServiceResponse>() {
            @Override
            public void onCallback(ServiceResponse response) {
                stopProgressDialog(0);
                if( response != null && response.isSuccessful() ){
                    for (QuestionAnswerInfo info : dataList) {
                        if (info.getId() == answerId) {
                            info.setAdopted(result);
                            break;
                        }
                    }
                    Toast.makeText(getActivity(),getString( isAccept ? R.string.success_accept : R.string.success_refuse),Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(getActivity(),getString( isAccept ? R.string.err_accept : R.string.err_refuse),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Sends the score for the field answerId. On success it stores the score on the first matching
     * answer and refreshes the list, and otherwise shows the evaluation error toast.
     */
    private void answerEvaluate(int score){
        final int mScore = score;
        doAsync(null, getActivity(), new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse, String>() {
            @Override
            public ServiceResponse call(String... params) throws Exception {
                EvaluateAnswerRequest request = new EvaluateAnswerRequest();
                request.setAnswerId(answerId);
                request.setScore(mScore);
                return DefaultApiService.getDefaultApiService().evaluateAnswer(request);
            }
        }, new Callback<ServiceResponse>() {
            @Override
            public void onCallback(ServiceResponse response) {
                stopProgressDialog(0);
                if( response != null && response.isSuccessful() ){
                    for (QuestionAnswerInfo info : dataList) {
                        if (info.getId() == answerId) {
                            info.setScore(mScore);
                            break;
                        }
                    }
                    Toast.makeText(getActivity(),getString(R.string.success_evaluate),Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(getActivity(),getString(R.string.err_evaluate),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts analytics page tracking under TAG, and onPause below ends it, so the two calls stay
     * paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}
