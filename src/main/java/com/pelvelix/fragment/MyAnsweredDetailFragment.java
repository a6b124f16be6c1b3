/*
 * Shows one question of the topic held by the application, plus the answers to it, in a
 * pull-to-refresh expandable list. Group 0 is treated as the question header, and group n shows
 * dataList entry n-1. onCreateView reads the arguments, finds the question and caches its views.
 * onActivityCreated fills the header and starts the first page load; pulling at the list end loads
 * the next page. Expanding the current user's answer fetches its replies into replyInfoMap, which
 * the adapter shares. Follow-up actions open TraceAskActivity for a result, and a successful
 * result reloads replies for the answerId saved when it was opened.
 */
package com.pelvelix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvelix.AppContext;
import com.pelvelix.activity.AtlasShowActivity;
import com.pelvelix.activity.PictureTagTextEditActivity;
import com.pelvelix.activity.TraceAskActivity;
import com.pelvelix.adapter.MyAnsweredDetailAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.interfaces.QuestionContentAdapter;
import com.pelvelix.interfaces.QuestionListActionClickEvent;
import com.pelvelix.util.DateUtil;
import com.pelvelix.util.HtmlBuilder;
import com.pelvelix.util.QuestinBodyFactory;
import com.pelvelix.util.StringUtil;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.view.VoicePlayDialog;
import com.pelvelix.widget.PictureTagLayout;
import com.pelvelix.util.AppConfig;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.AnswerListPageRequest;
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
 * Acts as its own listener for group clicks, group expansion and pull refresh, so the list's
 * default expand/collapse is replaced by groupEvent and onGroupExpand.
 */
public class MyAnsweredDetailFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupExpandListener {

    /**
     * Used as the page name in the analytics start and end calls in onResume and onPause.
     */
    private final String TAG = MyAnsweredDetailFragment.class.getSimpleName();

    /**
     * Message code telling the handler to size a WebView to the height carried in the message
     * bundle.
     */
    private final int SET_HEIGHT = 10;

    /**
     * Message code telling the handler to return a WebView's height to WRAP_CONTENT.
     */
    private final int RESET_HEIGHT = 11;

    /**
     * Request code for the follow-up question screen; onActivityResult reloads replies when it
     * returns OK.
     */
    private final int TRACE_ASK = 12;

    /**
     * Request code for the follow-up answer screen; it is handled the same way as TRACE_ASK in
     * onActivityResult.
     */
    private final int TRACE_ANSWER = 13;

    private TextView indexView;

    private ProgressDialogCustom myProgressDialog = null;

    /**
     * Zero-based page sent to the answer list request. onRefresh increments it before loading, and
     * a failed load steps it back, so the next pull retries the same page.
     */
    private int pageIndex = 0;

    private TopicInfo topicInfo;

    /**
     * Taken from the "question_id" argument (0 when absent) and matched against the topic's
     * questions.
     */
    private long questionId;

    /**
     * Passed to the adapter when it is created; the height is stored but not used further here.
     */
    private int screenWidth;

    private int screenHeight;

    private PullToRefreshExpandableListView listView;

    private LinearLayout noDataLy;

    /**
     * Cached across view recreations; onDestroyView detaches it from its old parent so the same
     * instance can be returned again.
     */
    private View rootView;

    /**
     * Inflated once together with the list and handed to the adapter; every header view lookup
     * below reads from it.
     */
    private View headerView;

    private CircleImageView avatarView;

    private LinearLayout bodyLy;

    private LinearLayout optionLy;

    private TableLayout optionTableLy;

    private LinearLayout hintLy;

    private LinearLayout explainLy;

    private TextView typeView;

    private TextView nickView;

    private TextView timeView;

    private TextView categoryView;

    private TextView answerCountView;

    private MyAnsweredDetailAdapter adapter;

    /**
     * Answer whose replies were last requested or whose follow-up screen was opened.
     * onActivityResult reads it, because the result intent carries no id.
     */
    private long answerId;

    /**
     * Position of the answer group that is currently open, or -1 when none has been opened yet.
     */
    private int lastExpandPosition = -1;

    /**
     * Mirrors the user-visible hint; startProgressDialog only shows the dialog while this is true.
     */
    private boolean isVisible = true;

    /**
     * Shared by reference with the adapter, so it is changed in place with clear and addAll and
     * never replaced once the adapter exists.
     */
    private List<QuestionAnswerInfo> dataList = new ArrayList<QuestionAnswerInfo>();

    /**
     * Maps an answer id to its replies, already flattened into one list; the adapter reads the
     * same map instance.
     */
    private Map<Long, List<AnswerReplyInfo>> replyInfoMap = new HashMap<>();

    private LinearLayout actionLy;

    private LinearLayout goldLy;

    private TextView goldView;

    /**
     * Handles taps on the tags and pictures in answers. This view is read-only, so the add, delete
     * and move callbacks do nothing.
     */
    PictureTagLayout.PictureTagEvent pictureTagEvent = new PictureTagLayout.PictureTagEvent() {
        @Override
        public void addPictureTag(PictureTagLayout pictureTagLayout, LabelInfo labelInfo) {
        }

        @Override
        public void showPictureTagContent(PictureTagLayout pictureTagLayout, LabelInfo labelInfo) {
            // A text tag opens the text screen with can_edit false, so it only displays the tag's
            // text.
            if ("TEXT".equals(labelInfo.getType())) {
                Intent intent = new Intent(getActivity(), PictureTagTextEditActivity.class);
                intent.putExtra("title", getActivity().getResources().getString(R.string.tag_content));
                intent.putExtra("text", labelInfo.getText());
                intent.putExtra("can_edit", false);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else if ("IMAGE".equals(labelInfo.getType())) {
                try {
                    // Builds a one-entry gallery of {url, alt} objects and opens it at index 0.
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", labelInfo.getUrl());
                    jsonObject.put("alt", "");
                    jsonArray.put(jsonObject);
                    Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
                    intent.putExtra("atlas", jsonArray.toString());
                    intent.putExtra("position", 0);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } catch (Exception e) {
                }
            } else if ("VOICE".equals(labelInfo.getType())) {
                // Plays the tag's URL when it has one; otherwise its text field is given to the
                // player.
                String voice = TextUtils.isEmpty(labelInfo.getUrl()) ? labelInfo.getText() : labelInfo.getUrl();
                VoicePlayDialog voicePlayDialog = new VoicePlayDialog(getActivity(), voice, new VoicePlayDialog.VoicePlayComplete() {
                    @Override
                    public void complete() {
                    }
                });
                voicePlayDialog.show();
            }
        }

        @Override
        public void deletePicture(PictureTagLayout pictureTagLayout) {
        }

        @Override
        public void deleteTag(PictureTagLayout pictureTagLayout) {
        }

        @Override
        public void updateTagPosition(PictureTagLayout pictureTagLayout) {
        }

        @Override
        public void onClickBgView(PictureTagLayout pictureTagLayout) {
            // The layout's tag is cast to int. A value of -1 is ignored; any other value is
            // handled as a group position and toggled like a group click.
            int group = (int) pictureTagLayout.getTag();
            if (group != -1) {
                groupEvent(listView.getRefreshableView(), group);
            }
        }

        @Override
        public void doubleClickBgView(PictureTagLayout pictureTagLayout) {
            int group = (int) pictureTagLayout.getTag();
            if (group != -1) {
                // Subtract one because group 0 is the question header, so group 1 maps to dataList
                // index 0.
                QuestionAnswerInfo answerInfo = dataList.get(group -1);
                if (answerInfo != null) {
                    ContentInfo[] contentInfos = answerInfo.getExplanation();
                    try {
                        int position = 0;
                        int i = 0;
                        JSONArray jsonArray = new JSONArray();
                        // Collects every IMAGE entry of the answer's explanation, in order, into
                        // the gallery. The TEXT entry that the load callback puts in front of it
                        // is skipped by the type check.
                        for (ContentInfo info : contentInfos) {
                            if (info != null) {
                                if (info.getType().equals("IMAGE")) {
                                    i++;
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("url", info.getUrl());
                                    jsonObject.put("alt", "");
                                    jsonArray.put(jsonObject);
                                }
                            }
                        }
                        // Opens the gallery only when at least one image was found; position is 0,
                        // so it starts at the first image.
                        if (jsonArray.length() > 0) {
                            Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
                            intent.putExtra("atlas", jsonArray.toString());
                            intent.putExtra("position", position);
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
     * Renders the question body, the tip and the explanation through
     * QuestinBodyFactory.bodyContent. HTML items go to a configured WebView, and image items
     * become clickable.
     */
    QuestionContentAdapter bodyContentAdapter = new QuestionContentAdapter() {
        @Override
        public void contentAdapter(Activity context, View convertView, ContentInfo contentInfo) {
            super.contentAdapter(context, convertView, contentInfo);
        }

        @Override
        public void typeForHtml(Activity context, View convertView, ContentInfo contentInfo) {
            // The factory supplies a WebView as convertView for HTML items; webViewSetting loads
            // the HTML and arranges the later height fix.
            WebView webView = (WebView) convertView;
            webViewSetting(webView, contentInfo);
        }

        @Override
        public void typeForImage(Activity context, View convertView, ContentInfo contentInfo) {
            super.typeForImage(context, convertView, contentInfo);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.photo);
            imageView.setClickable(true);
            imageView.setOnClickListener(bodyImageClick);
            // bodyImageClick reads this id from the clicked image's parent view, so the photo view
            // must sit directly inside convertView.
            convertView.setTag(contentInfo.getId());
        }
    };

    /**
     * Used for portrait option rows. Its image handling replaces the default and does not call
     * super: it loads the image with Picasso at the fixed option size and uses ic_question as both
     * placeholder and error image.
     */
    QuestionContentAdapter optonContentAdapter = new QuestionContentAdapter() {
        @Override
        public void contentAdapter(Activity context, View convertView, ContentInfo contentInfo) {
            super.contentAdapter(context, convertView, contentInfo);
        }

        @Override
        public void typeForImage(Activity context, View convertView, ContentInfo contentInfo) {
            int imageWidth = context.getResources().getDimensionPixelSize(R.dimen.question_option_img_width);
            int imageHeight = context.getResources().getDimensionPixelSize(R.dimen.question_option_img_height);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.photo);
            imageView.setClickable(true);
            imageView.setOnClickListener(optionImageClick);
            // Tags the option view with the content id so optionImageClick can find which image
            // was tapped.
            convertView.setTag(contentInfo.getId());
            Picasso.with(context).load(contentInfo.getUrl())
                    .placeholder(R.drawable.ic_question)
                    .error(R.drawable.ic_question)
                    .resize(imageWidth, imageHeight)
                    .into(imageView);
        }
    };

    /**
     * Opens all body images as one gallery, starting at the tapped one. For a body of [TEXT, IMAGE
     * id 5, TEXT, IMAGE id 9], tapping id 9 gives a 2-image gallery at position 1.
     */
    View.OnClickListener bodyImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (questionInfo != null) {
                ContentInfo[] bodyContent = questionInfo.getBody();
                ViewParent viewParent = v.getParent();
                // Unboxes the parent's tag, set to the content id in typeForImage, to a long. A
                // view without a parent gives 0.
                long bodyId = viewParent == null ? 0 : (long) ((View) viewParent).getTag();
                try {
                    int position = 0;
                    int i = 0;
                    JSONArray jsonArray = new JSONArray();
                    for (int j = 0; bodyContent != null && j < bodyContent.length; j++) {
                        ContentInfo info = bodyContent[j];
                        if (info != null) {
                            if (info.getType().equals("IMAGE")) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("url", info.getUrl());
                                jsonObject.put("alt", "");
                                jsonArray.put(jsonObject);
                                // i counts only images, so position indexes the gallery rather
                                // than the body array.
                                if (info.getId().longValue() == bodyId) {
                                    position = i;
                                }
                                i++;
                            }
                        }
                    }
                    if (jsonArray.length() > 0) {
                        Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
                        intent.putExtra("atlas", jsonArray.toString());
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    logcat.e(e, "查看题干大图失败");
                }
            }
        }
    };

    /**
     * Like bodyImageClick, but it gathers images across every option's content, in option order.
     * If option A has one image and option B's first image has the tapped id, that image opens at
     * gallery position 1.
     */
    View.OnClickListener optionImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (questionInfo != null) {
                QuestionOptionInfo[] optionInfos = questionInfo.getOptions();
                try {
                    ViewParent viewParent = v.getParent();
                    // Reads the content id set on the image's parent in
                    // optonContentAdapter.typeForImage; a view without a parent gives 0.
                    long optionId = viewParent == null ? 0 : (long) ((View) viewParent).getTag();
                    int position = 0;
                    int i = 0;
                    JSONArray jsonArray = new JSONArray();
                    for (QuestionOptionInfo qoinfo : optionInfos) {
                        ContentInfo[] bodyContent = qoinfo.getContent();
                        for (int j = 0; bodyContent != null && j < bodyContent.length; j++) {
                            ContentInfo info = bodyContent[j];
                            if (info != null) {
                                if (info.getType().equals("IMAGE")) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("url", info.getUrl());
                                    jsonObject.put("alt", "");
                                    jsonArray.put(jsonObject);
                                    if (info.getId().longValue() == optionId) {
                                        position = i;
                                    }
                                    i++;
                                }
                            }
                        }
                    }
                    if (jsonArray.length() > 0) {
                        Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
                        intent.putExtra("atlas", jsonArray.toString());
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    logcat.e(e, "查看选项大图失败");
                }
            }
        }
    };

    /**
     * Pager position from the "position" argument, -1 when absent. It is shown as position+1 in
     * the header and controls which pages load answers right away.
     */
    private int position;

    /**
     * The topic question whose id equals questionId. It stays null when no match is found, and
     * then onActivityCreated shows the no-data layout.
     */
    private QuestionInfo questionInfo;

    /**
     * Passed to the adapter for the follow-up buttons. Both actions open TraceAskActivity and
     * differ only in title and request code. The object is either a reply (parent_id is sent) or a
     * top-level answer (no parent_id). The target always receives an AnswerReplyInfo serialized by
     * Gson under "content".
     */
    QuestionListActionClickEvent actionClickEvent = new QuestionListActionClickEvent() {
        @Override
        public void actionClick(String type, View v, Object object) {
            if (type.equals("trace_answer")) {
                Intent intent = new Intent(getActivity(), TraceAskActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("is_question", false);
                intent.putExtra("title", getString(R.string.act_trace_answer));
                if (object instanceof AnswerReplyInfo) {
                    AnswerReplyInfo replyInfo = (AnswerReplyInfo) object;
                    // Saved in the field so onActivityResult can reload this answer's replies.
                    answerId = replyInfo.getAnswerId();
                    intent.putExtra("answer_id", replyInfo.getAnswerId());
                    intent.putExtra("parent_id", replyInfo.getId());
                    GsonBuilder builder = new GsonBuilder();
                    intent.putExtra("content", builder.create().toJson(replyInfo));
                } else {
                    QuestionAnswerInfo answerInfo = (QuestionAnswerInfo) object;
                    answerId = answerInfo.getId();
                    intent.putExtra("answer_id", answerInfo.getId());
                    // Wraps the top-level answer as a reply, so the target screen gets the same
                    // JSON shape in both cases.
                    AnswerReplyInfo replyInfo = new AnswerReplyInfo();
                    replyInfo.setContent(answerInfo.getExplanation());
                    replyInfo.setAnswerId(answerInfo.getId());
                    // The display name is chosen by StringUtil.getShowName from the topic type and
                    // the answer's name fields.
                    replyInfo.setUserName(StringUtil.getShowName(topicInfo.getType(), answerInfo.getNickName(), answerInfo.getName(), answerInfo.getUserName()));
                    replyInfo.setUserAvatarUrl(answerInfo.getUserAvatarUrl());
                    replyInfo.setUid(answerInfo.getUid());
                    // An empty answer time falls back to the current time; otherwise it is parsed
                    // with the shown date pattern.
                    replyInfo.setCreateTime(TextUtils.isEmpty(answerInfo.getAnswerTime()) ? new Date() : DateUtil.getDate(answerInfo.getAnswerTime(), "yyyy-MM-dd HH:mm:ss"));
                    GsonBuilder builder = new GsonBuilder();
                    intent.putExtra("content", builder.create().toJson(replyInfo));
                }
                startActivityForResult(intent, TRACE_ANSWER);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else if (type.equals("trace_ask")) {
                Intent intent = new Intent(getActivity(), TraceAskActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("is_question", false);
                intent.putExtra("title", getString(R.string.act_trace_ask));
                if (object instanceof AnswerReplyInfo) {
                    AnswerReplyInfo replyInfo = (AnswerReplyInfo) object;
                    answerId = replyInfo.getAnswerId();
                    intent.putExtra("answer_id", replyInfo.getAnswerId());
                    intent.putExtra("parent_id", replyInfo.getId());
                    GsonBuilder builder = new GsonBuilder();
                    intent.putExtra("content", builder.create().toJson(replyInfo));
                } else {
                    QuestionAnswerInfo answerInfo = (QuestionAnswerInfo) object;
                    answerId = answerInfo.getId();
                    intent.putExtra("answer_id", answerInfo.getId());
                    AnswerReplyInfo replyInfo = new AnswerReplyInfo();
                    replyInfo.setContent(answerInfo.getExplanation());
                    replyInfo.setAnswerId(answerInfo.getId());
                    replyInfo.setUserName(StringUtil.getShowName(topicInfo.getType(), answerInfo.getNickName(), answerInfo.getName(), answerInfo.getUserName()));
                    replyInfo.setUserAvatarUrl(answerInfo.getUserAvatarUrl());
                    replyInfo.setUid(answerInfo.getUid());
                    replyInfo.setCreateTime(TextUtils.isEmpty(answerInfo.getAnswerTime()) ? new Date() : DateUtil.getDate(answerInfo.getAnswerTime(), "yyyy-MM-dd HH:mm:ss"));
                    GsonBuilder builder = new GsonBuilder();
                    intent.putExtra("content", builder.create().toJson(replyInfo));
                }
                startActivityForResult(intent, TRACE_ASK);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read on every view creation, so questionId, size and position come from
        // the current arguments, even when the cached views are reused.
        questionId = getArguments().getLong("question_id", 0);
        screenWidth = getArguments().getInt("width");
        screenHeight = getArguments().getInt("height");
        position = getArguments().getInt("position", -1);
        AppContext app = (AppContext) getActivity().getApplication();
        topicInfo = app.getTopicInfo();

        if (topicInfo != null) {
            QuestionInfo[] questionInfolist = topicInfo.getQuestions();
            // Linear search over the topic's questions; the first question with a matching id is
            // used.
            for (QuestionInfo info : questionInfolist) {
                if (info.getId().longValue() == questionId) {
                    questionInfo = info;
                    break;
                }
            }
        }

        // Inflated only once. Later calls return the same root, which onDestroyView has detached
        // from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_answered_detial, null);
        }

        if (dataList == null) {
            dataList = new ArrayList<>();
            replyInfoMap = new HashMap<>();
        }

        // Runs only on the first view creation. It also creates headerView, which every lookup
        // below depends on.
        if (listView == null) {
            listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.pull_refresh_list);
            listView.getRefreshableView().setGroupIndicator(null);
            listView.getRefreshableView().setOnGroupClickListener(this);
            listView.getRefreshableView().setOnGroupExpandListener(this);
            // PULL_FROM_END means only pulling past the bottom calls onRefresh, which loads the
            // next page.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            listView.setOnRefreshListener(this);
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.question_detail, null, false);
            // The adapter gets the same dataList and replyInfoMap instances that the load
            // callbacks later change.
            adapter = new MyAnsweredDetailAdapter(getActivity(), headerView, dataList, replyInfoMap, topicInfo, screenWidth, actionClickEvent, pictureTagEvent);
            listView.getRefreshableView().setAdapter(adapter);
        }

        if (noDataLy == null) {
            noDataLy = (LinearLayout) rootView.findViewById(R.id.no_data);
        }

        if (avatarView == null) {
            avatarView = (CircleImageView) headerView.findViewById(R.id.avatar);
        }

        if (indexView == null) {
            indexView = (TextView) headerView.findViewById(R.id.index);
        }

        if (bodyLy == null) {
            bodyLy = (LinearLayout) headerView.findViewById(R.id.bodyLy);
        }

        if (optionLy == null) {
            optionLy = (LinearLayout) headerView.findViewById(R.id.optionLy);
        }

        if (optionTableLy == null) {
            optionTableLy = (TableLayout) headerView.findViewById(R.id.optionTableLy);
        }

        if (hintLy == null) {
            hintLy = (LinearLayout) headerView.findViewById(R.id.hintLy);
        }

        if (explainLy == null) {
            explainLy = (LinearLayout) headerView.findViewById(R.id.explainLy);
        }

        if (goldLy == null) {
            goldLy = (LinearLayout) headerView.findViewById(R.id.goldLy);
        }

        if (indexView == null) {
            indexView = (TextView) headerView.findViewById(R.id.index);
        }

        if (typeView == null) {
            typeView = (TextView) headerView.findViewById(R.id.type);
        }

        if (nickView == null) {
            nickView = (TextView) headerView.findViewById(R.id.nick);
        }

        if (timeView == null) {
            timeView = (TextView) headerView.findViewById(R.id.time);
        }

        if (categoryView == null) {
            categoryView = (TextView) headerView.findViewById(R.id.category);
        }

        if (answerCountView == null) {
            answerCountView = (TextView) headerView.findViewById(R.id.answer_count);
        }

        if (goldView == null) {
            goldView = (TextView) headerView.findViewById(R.id.gold);
        }

        if (actionLy == null) {
            actionLy = (LinearLayout) headerView.findViewById(R.id.actionLy);
        }

        // onActivityCreated adds the body and option views again each time. Clearing them here
        // stops a recreated view from showing them twice.
        bodyLy.removeAllViews();
        optionLy.removeAllViews();
        optionTableLy.removeAllViews();
        // Shows a one-based number; with no position argument (-1) this reads "0.".
        indexView.setText((position + 1) + ".");

        return rootView;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (topicInfo != null) {
            pageIndex++;
            loadAnswerInfo(topicInfo.getId(), questionId);
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        if (groupPosition != 0) {
            if (lastExpandPosition != -1 && lastExpandPosition != groupPosition) {
                listView.getRefreshableView().collapseGroup(lastExpandPosition);
            }
            lastExpandPosition = groupPosition;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (groupPosition > 0) {
            groupEvent(listView.getRefreshableView(), groupPosition);
        }
        return true;
    }

    /**
     * Toggles the group. When it expands, the replies are fetched only if the answer belongs to
     * the logged-in user and none are cached yet.
     */
    private void groupEvent(ExpandableListView parent, int groupPosition) {
        int i = groupPosition - 1;
        boolean isExpand = parent.isGroupExpanded(groupPosition);
        if (isExpand) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition);
            AppContext app = (AppContext) getActivity().getApplication();
            UserInfo userInfo = app.getmUser();
            QuestionAnswerInfo answerInfo = dataList.get(i);
            // Compares the answer's uid with the current user's uid. Answers by other users expand
            // without a reply request.
            if (answerInfo != null && answerInfo.getUid().longValue() == userInfo.getUid().longValue()) {
                answerId = answerInfo.getId();
                List<AnswerReplyInfo> list = replyInfoMap.get(answerId);
                // A cached empty list is treated like a missing one, so it is requested again.
                if (list == null || list.size() == 0) {
                    loadAnswerReplyInfo(answerId);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (topicInfo != null && questionInfo != null) {
            if (2 == topicInfo.getType().intValue()) {
                goldLy.setVisibility(View.VISIBLE);
                goldView.setText(String.valueOf(topicInfo.getReward()));
            } else {
                goldLy.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(topicInfo.getUserAvatarUrl())) {
                avatarView.setImageResource(R.drawable.ic_avatar);
            } else {
                Glide.with(this).load(topicInfo.getUserAvatarUrl()).placeholder(R.drawable.ic_avatar).crossFade().into(avatarView);
            }
            categoryView.setText(topicInfo.getCourseName());
            nickView.setText(topicInfo.getUserName());
            try {
                // A missing creation time shows a fixed text. A formatting exception leaves the
                // time view unchanged.
                timeView.setText(topicInfo.getCreateTime() == null ? "刚刚" : DateUtil.getTimeInterval(topicInfo.getCreateTime()));
            } catch (Exception e) {
            }

            // The answer count is formatted (0 when null) but set INVISIBLE, so it keeps its
            // layout space without being seen.
            String sNum = String.format(getString(R.string.q_answer_number), topicInfo.getAnswerNumber() == null ? 0 : topicInfo.getAnswerNumber());
            answerCountView.setText(sNum);
            answerCountView.setVisibility(View.INVISIBLE);

            if (questionInfo != null) {
                int categoryId = topicInfo.getType().intValue();
                // Turning showAnswer off here hides the explanation, passes 0 to the option
                // renderers, and makes loadAnswerInfo skip the excluded-user request for non-zero
                // types.
                if (2 == categoryId) {
                    topicInfo.setShowAnswer(false);
                }

                if (questionInfo.getType() != null) {
                    questionInfo.getType().intValue();
                }
                typeView.setText("(" + questionInfo.getTypeName() + ")");

                ContentInfo[] contentInfos = questionInfo.getBody();
                if (contentInfos != null && contentInfos.length > 0) {
                    for (ContentInfo contentInfo : contentInfos) {
                        View view = QuestinBodyFactory.bodyContent(getActivity(), contentInfo, bodyContentAdapter);
                        bodyLy.addView(view);
                    }
                }

                // When options exist, the question is shown as a choice question; otherwise the
                // else branch hides the option areas and the type label.
                if (questionInfo.getOptions() != null && questionInfo.getOptions().length > 0) {
                    typeView.setVisibility(View.VISIBLE);
                    int i = 0;
                    QuestionOptionInfo[] optionInfos = questionInfo.getOptions();
                    //空格题判断
                    if (questionInfo.getEmptyOption() != null && questionInfo.getEmptyOption()) {
                        optionLy.setVisibility(View.GONE);
                        optionTableLy.setVisibility(View.VISIBLE);
                        // Options are laid out in rows of four, padded to full rows. For example,
                        // 6 options give ceil(1.5)=2 rows and 8 cells, and the last 2 cells are
                        // empty TextViews.
                        int optionRowNumber = (int) Math.ceil(optionInfos.length / 4.0f);
                        int count = optionRowNumber * 4;
                        TableRow tr = null;
                        for (int j = 0; j < count; j++) {
                            // A new row starts every fourth cell and is tagged with the index of
                            // its first cell.
                            if (j % 4 == 0) {
                                tr = new TableRow(getActivity());
                                tr.setTag(j);
                                optionTableLy.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            }
                            TableRow.LayoutParams tl = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                            View view;
                            if (j < optionInfos.length) {
                                QuestionOptionInfo info = optionInfos[j];
                                // The showAnswer flag is passed as 1 or 0; null counts as 0.
                                view = QuestinBodyFactory.optionLandscapeAnswered(getActivity(), info, topicInfo.getShowAnswer() != null && topicInfo.getShowAnswer() ? 1 : 0);
                                // Each option view is tagged with its option index, counted only
                                // over real options.
                                view.setTag(i);
                                tr.addView(view, tl);
                                i++;
                            } else {
                                TextView textView = new TextView(getActivity());
                                tr.addView(textView, tl);
                            }
                        }
                    } else {
                        optionLy.setVisibility(View.VISIBLE);
                        optionTableLy.setVisibility(View.GONE);
                        for (QuestionOptionInfo info : optionInfos) {
                            // Portrait rows go through optonContentAdapter, so option images are
                            // clickable and sized to the option image dimensions.
                            View view = QuestinBodyFactory.optionPortraitAnswered(getActivity(), info, topicInfo.getShowAnswer() != null && topicInfo.getShowAnswer() ? 1 : 0, optonContentAdapter);
                            view.setTag(i);
                            optionLy.addView(view);
                            i++;
                        }
                    }
                } else {
                    //问答题
                    typeView.setVisibility(View.GONE);
                    optionLy.setVisibility(View.GONE);
                    optionTableLy.setVisibility(View.GONE);
                }

                // Wraps the tip text in a TEXT ContentInfo so it is drawn by the same body
                // renderer.
                if (!TextUtils.isEmpty(questionInfo.getTip())) {
                    LinearLayout container = (LinearLayout) hintLy.findViewById(R.id.hintContainer);
                    container.removeAllViews();
                    ContentInfo contentInfo = new ContentInfo();
                    contentInfo.setType("TEXT");
                    contentInfo.setText(questionInfo.getTip());
                    View view = QuestinBodyFactory.bodyContent(getActivity(), contentInfo, bodyContentAdapter);
                    container.addView(view);
                }

                // The explanation views are always built but only made visible when showAnswer is
                // true.
                ContentInfo[] explains = questionInfo.getExplanation();
                if (explains != null && explains.length > 0) {
                    LinearLayout container = (LinearLayout) explainLy.findViewById(R.id.explainContainer);
                    container.removeAllViews();
                    for (ContentInfo contentInfo : explains) {
                        View view = QuestinBodyFactory.bodyContent(getActivity(), contentInfo, bodyContentAdapter);
                        container.addView(view);
                    }
                    if (topicInfo.getShowAnswer() != null && topicInfo.getShowAnswer()) {
                        explainLy.setVisibility(View.VISIBLE);
                    } else {
                        explainLy.setVisibility(View.GONE);
                    }
                } else {
                    explainLy.setVisibility(View.GONE);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                LinearLayout actionContainer = (LinearLayout) headerView.findViewById(R.id.actionContainer);
                actionContainer.removeAllViews();

                // The page at position 0 loads here, as does a page already made visible. Other
                // pages load when they become visible to the user.
                if (dataList.size() == 0 && (position == 0 || getUserVisibleHint())) {
                    // Resetting to 0 makes the callback treat this as the first page: it clears
                    // dataList, opens group 1 and loads that answer's replies.
                    pageIndex = 0;
                    loadAnswerInfo(topicInfo.getId(), questionId);
                }
            }
        } else {
            // Reached when the topic is missing or the question id was not found in it.
            noDataLy.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            // Loads only once per empty list; a page that already has answers is not reloaded when
            // it becomes visible again.
            if (topicInfo != null && dataList.size() == 0 && position != -1) {
                pageIndex = 0;
                loadAnswerInfo(topicInfo.getId(), questionId);
            }
        } else {
            isVisible = false;
        }
    }

    @Override
    public void onClick(View v) {
        // For voice_bar, the bar's tag holds a view whose own tag is the ContentInfo to play. The
        // URL is preferred, with the text as the fallback.
        switch (v.getId()) {
            case R.id.voice_bar:
                View parent = (View) v.getTag();
                ContentInfo contentInfo = (ContentInfo) parent.getTag();
                String voice = TextUtils.isEmpty(contentInfo.getUrl()) ? contentInfo.getText() : contentInfo.getUrl();
                VoicePlayDialog voicePlayDialog = new VoicePlayDialog(getActivity(), voice, new VoicePlayDialog.VoicePlayComplete() {
                    @Override
                    public void complete() {
                    }
                });
                voicePlayDialog.show();
                break;
        }
    }

    /**
     * JavaScript is on, zoom is off, and the layout is single-column. Scrolling inside the view is
     * disabled so the list scrolls instead. The text is wrapped by HtmlBuilder.createQuestionHtml
     * and loaded with no base URL.
     */
    private void webViewSetting(WebView questionView, ContentInfo contentInfo) {
        WebSettings webSettings = questionView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        questionView.setScrollContainer(false);
        questionView.setWebViewClient(new ExpWebViewClient());
        // Color 0 is fully transparent, so the header background shows through.
        questionView.setBackgroundColor(0);
        questionView.loadDataWithBaseURL(null, HtmlBuilder.createQuestionHtml(contentInfo.getText()), "text/html", "UTF-8", "");
    }

    /**
     * Once the page has loaded, the measured content height goes through JavaScriptInterface to
     * the handler, which resizes the WebView.
     */
    class ExpWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The int height is turned into a string here and parsed back in getContentHeight.
            new JavaScriptInterface(view).getContentHeight(String.valueOf(view.getContentHeight()));
        }
    }

    /**
     * Called directly from ExpWebViewClient. It turns a height string into a SET_HEIGHT message
     * that carries the WebView as obj and the height in its bundle.
     */
    class JavaScriptInterface {
        private WebView webView;

        public JavaScriptInterface(WebView webView) {
            this.webView = webView;
        }

        public void getContentHeight(String value) {
            Bundle bundle = new Bundle();
            Message msg = new Message();
            if (value != null) {
                int webviewContentHeight = Integer.parseInt(value);
                logcat.d(">>>>webview>>>>", "=" + webviewContentHeight);
                bundle.putInt("height", webviewContentHeight);
                msg.what = SET_HEIGHT;
                msg.obj = webView;
                msg.setData(bundle);
                // The layout change is made in handleMessage on the looper that the handler was
                // created on, rather than inside the WebView callback.
                handler.sendMessage(msg);
            } else {
                Log.e("AnswerActivity", "取webview内容高度失败");
                handler.sendEmptyMessage(RESET_HEIGHT);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case SET_HEIGHT:
                    if (bundle != null) {
                        int webviewContentHeight = bundle.getInt("height");
                        WebView webView = (WebView) msg.obj;
                        ViewGroup.LayoutParams lp = webView.getLayoutParams();
                        // Scales the content height by screen density to get pixels; a height of
                        // 120 at density 2.0 gives 240 px.
                        lp.height = (int) (webviewContentHeight * getResources().getDisplayMetrics().density);
                        webView.setLayoutParams(lp);
                    }
                    break;
                case RESET_HEIGHT:
                    if (bundle != null) {
                        WebView webView = (WebView) msg.obj;
                        ViewGroup.LayoutParams lp = webView.getLayoutParams();
                        // Returns the WebView to wrap-content sizing instead of a fixed height.
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        webView.setLayoutParams(lp);
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TRACE_ASK:
                    loadAnswerReplyInfo(answerId);
                    break;
                case TRACE_ANSWER:
                    loadAnswerReplyInfo(answerId);
                    break;
            }
        }
    }

    /**
     * The dialog is created once and reused, and it is shown only while the page is visible and
     * not already showing.
     */
    public void startProgressDialog(int position) {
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
     * Dismisses regardless of visibility, so a dialog opened while visible still closes after the
     * page is hidden.
     */
    public void stopProgressDialog(int position) {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * Three steps are passed to doAsync: show the dialog, fetch the page, then merge the result
     * into dataList. The third step also opens the first answer on page 0.
     */
    private void loadAnswerInfo(final long topicId, final long questionId) {
        doAsync(null, getActivity(), new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse<AnswerListInfo>, String>() {
            @Override
            public ServiceResponse<AnswerListInfo> call(String... params) throws Exception {
                ServiceResponse<AnswerListInfo> response = null;
                AnswerListPageRequest request = new AnswerListPageRequest();
                request.setTopicId(topicId);
                request.setQid(questionId);
                // pageIndex is read when the request runs, so it reflects the increment made by
                // onRefresh.
                request.setPageIndex(pageIndex);
                request.setPageSize(AppConfig.PAGE_SIZE);
                AppContext app = (AppContext) getActivity().getApplication();
                UserInfo userInfo = app.getmUser();
                // Excludes the logged-in user, so this request returns other users' answers.
                request.setExcludedUid(userInfo.getUid());
                // Type 0 always fetches. Other types fetch only when showAnswer is true; otherwise
                // a successful response with null data is made up, and no request is sent.
                if (topicInfo.getType().intValue() == 0) {
                    response = DefaultApiService.getDefaultApiService().getAnswer(request);
                } else if (topicInfo.getShowAnswer() != null && topicInfo.getShowAnswer()) {
                    response = DefaultApiService.getDefaultApiService().getAnswer(request);
                } else {
                    response = new ServiceResponse<AnswerListInfo>();
                    response.setCode(0);
                    response.setReturnCode(200);
                    response.setData(null);
                }
                ServiceResponse<AnswerListInfo> result;
                if (pageIndex == 0) {
                    // 第一页把不排除自己的答案放在前面
                    request.setExcludedUid(null);
                    // Page 0 also sends the request without the user exclusion. Its list comes
                    // first, and the other users' answers are appended after it: [own] plus [a, b]
                    // gives [own, a, b]. If this request fails, its response is returned as is.
                    ServiceResponse<AnswerListInfo> res = DefaultApiService.getDefaultApiService().getAnswer(request);
                    if (res != null && res.getCode() != null && res.getCode() == 0 && res.getData() != null && res.getData().getList() != null) {
                        result = new ServiceResponse<AnswerListInfo>();
                        result.setCode(0);
                        result.setReturnCode(200);
                        AnswerListInfo answerListInfo = new AnswerListInfo();
                        result.setData(answerListInfo);
                        List<QuestionAnswerInfo> list = res.getData().getList();
                        answerListInfo.setList(list);
                        if (response != null && response.getCode() == 0 && response.getData() != null && response.getData().getList() != null) {
                            list.addAll(response.getData().getList());
                        }
                    } else {
                        result = res;
                    }
                } else {
                    result = response;
                }
                return result;
            }
        }, new com.pelvelix.http.Callback<ServiceResponse<AnswerListInfo>>() {
            @Override
            public void onCallback(ServiceResponse<AnswerListInfo> response) {
                // On success, page 0 replaces the list and later pages append. Each answer's
                // choice string becomes a TEXT item placed before its explanation.
                if (response != null && response.getCode() == 0 && response.getData() != null && response.getData().getList() != null) {
                    if (pageIndex == 0) {
                        dataList.clear();
                    }
                    List<QuestionAnswerInfo> answerInfoList = response.getData().getList();
                    for (QuestionAnswerInfo answerInfo : answerInfoList) {
                        List<ContentInfo> list = new ArrayList<>();
                        // The literal text "null" is treated like an empty answer.
                        if (!TextUtils.isEmpty(answerInfo.getAnswer()) && !"null".equalsIgnoreCase(answerInfo.getAnswer())) {
                            char[] ca = answerInfo.getAnswer().toCharArray();
                            StringBuilder builder = new StringBuilder();
                            // Puts commas between characters, so an answer "AC" is shown as "A,C".
                            for (int i = 0; i < ca.length; i++) {
                                if (i != 0) {
                                    builder.append(",");
                                }
                                builder.append(ca[i]);
                            }
                            ContentInfo contentInfo = new ContentInfo();
                            contentInfo.setType("TEXT");
                            contentInfo.setText(builder.toString());
                            list.add(contentInfo);
                        }
                        if (answerInfo.getExplanation() != null) {
                            for (ContentInfo contentInfo : answerInfo.getExplanation()) {
                                list.add(contentInfo);
                            }
                        }
                        // Stays null when there is neither an answer string nor an explanation, so
                        // such answers keep a null explanation.
                        ContentInfo[] infos = null;
                        if (list.size() > 0) {
                            infos = new ContentInfo[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                infos[i] = list.get(i);
                            }
                        }
                        answerInfo.setExplanation(infos);
                    }
                    dataList.addAll(answerInfoList);
                } else {
                    // Any failure, including a null list, moves back one page (but not below 0),
                    // so the next pull asks for the same page again.
                    pageIndex = pageIndex > 0 ? pageIndex - 1 : pageIndex;
                }
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                // On page 0 with data, group 1 (the first answer) is opened and its replies are
                // loaded; that load's callback closes the dialog. In every other case the dialog
                // is closed here.
                if (pageIndex == 0 && dataList.size() > 0) {
                    QuestionAnswerInfo answerInfo = dataList.get(0);
                    answerId = answerInfo.getId();
                    listView.getRefreshableView().expandGroup(1);
                    loadAnswerReplyInfo(answerId);
                } else {
                    stopProgressDialog(0);
                }
            }
        });
    }

    /**
     * Fetches all replies of one answer, flattens the reply tree into one list and stores it under
     * that answer's id. The parameter shadows the field, so later changes to the field do not
     * affect this request.
     */
    private void loadAnswerReplyInfo(final long answerId) {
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
                // 一次取全部回复，始终从第一页取
                request.setPageIndex(0);
                // A page size of Integer.MAX_VALUE on page 0 asks for every reply in one response.
                request.setPageSize(Integer.MAX_VALUE);
                return DefaultApiService.getDefaultApiService().answerReplyList(request);
            }
        }, new com.pelvelix.http.Callback<ServiceResponse<AnswerReplyListInfo>>() {
            @Override
            public void onCallback(ServiceResponse<AnswerReplyListInfo> response) {
                if (response != null && response.getCode() != null && response.getCode() == 0 && response.getData() != null) {
                    AnswerReplyListInfo listInfo = response.getData();
                    if (listInfo.getList() != null) {
                        List<AnswerReplyInfo> destList = new ArrayList<>();
                        // Flattens in pre-order. A reply A with children B (which has child C) and
                        // D becomes A, B, C, D.
                        replyInfoList(destList, listInfo.getList());
                        for (AnswerReplyInfo info : destList) {
                            // Children are cleared only after the whole tree is flattened, so the
                            // walk still sees every subtree. Each entry is then shown as a flat
                            // item.
                            info.setChildren(null);
                        }
                        replyInfoMap.put(answerId, destList);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs on success and failure alike, so the dialog started by this load always
                // closes.
                stopProgressDialog(0);
            }
        });
    }

    /**
     * Recursive depth-first walk that adds each reply before its children; the recursion depth
     * equals the depth of the reply tree.
     */
    private void replyInfoList(List<AnswerReplyInfo> destList, List<AnswerReplyInfo> srcList) {
        for (AnswerReplyInfo replyInfo : srcList) {
            destList.add(replyInfo);
            if (replyInfo.getChildren() != null && replyInfo.getChildren().size() > 0) {
                replyInfoList(destList, replyInfo.getChildren());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the analytics page for this screen; onPause closes it under the same TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
