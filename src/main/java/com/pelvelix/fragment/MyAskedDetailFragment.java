/*
 * Shows one question from the topic held by the application object, with a header for the asker,
 * body, options and tip, and beneath it a list of answers that loads a page at a time as the user
 * pulls from the end. Each answer is an expandable group whose children are its replies, fetched
 * when the group is first opened. The answer list and the reply map are shared by reference with
 * the adapter, so each network callback changes them in place and then calls notifyDataSetChanged.
 * The answerId field carries the answer picked by the last tap or action into the accept, evaluate
 * and reply-reload requests that follow. HTML body items render in WebViews that report their
 * content height through a JavaScript bridge to a handler, which resizes them.
 */
package com.pelvelix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pelvelix.activity.AtlasShowActivity;
import com.pelvelix.activity.PictureTagTextEditActivity;
import com.pelvelix.activity.TraceAskActivity;
import com.pelvelix.adapter.MyAskedDetailAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.interfaces.QuestionContentAdapter;
import com.pelvelix.interfaces.QuestionListActionClickEvent;
import com.pelvelix.util.DateUtil;
import com.pelvelix.util.HtmlBuilder;
import com.pelvelix.util.QuestinBodyFactory;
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
 * Implements the refresh listener to load the next answer page, and the group click and expand
 * listeners so that only one answer is open at a time and its replies load on demand.
 */
public class MyAskedDetailFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupExpandListener {

    /**
     * Doubles as the page name sent to the analytics agent in onResume and onPause.
     */
    private final String TAG = MyAskedDetailFragment.class.getSimpleName();

    /**
     * Message codes for the handler. The JavaScript bridge sends SET_HEIGHT with a measured
     * height, or RESET_HEIGHT when the height value is null.
     */
    private final int SET_HEIGHT = 10;
    private final int RESET_HEIGHT = 11;

    /**
     * Request code for the trace-ask screen. Its OK result reloads the replies of answerId.
     */
    private final int TRACE_ASK = 12;

    /**
     * Request code for the trace-answer screen. It is handled the same way as TRACE_ASK in
     * onActivityResult.
     */
    private final int TRACE_ANSWER = 13;

    /**
     * Taken from the application object in onCreateView. When it is null, onActivityCreated shows
     * the no-data view instead of the list.
     */
    private TopicInfo topicInfo;
    /**
     * The entry in topicInfo's questions whose id equals questionId. It stays null if none
     * matches, which also leads to the no-data view.
     */
    private QuestionInfo questionInfo;
    /**
     * The answer that the most recent group expand or list action refers to. answerAccept,
     * answerEvaluate and onActivityResult read it later, so it must be set before any of them
     * runs.
     */
    private long answerId;
    private long questionId;
    /**
     * Passed to the adapter when it is built.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Read from the "position" argument, with -1 when absent. The header shows it plus one as the
     * question number, and a value of 0 lets onActivityCreated load answers even when the page is
     * not visible.
     */
    private int position;

    /**
     * Kept across view recreation. onDestroyView detaches it from its parent so that onCreateView
     * can return the same view again.
     */
    private View rootView;
    /**
     * Handed to the adapter together with the lists. Group positions are offset by one: group 0 is
     * never treated as an answer, and answer i in dataList is group i+1.
     */
    private View headerView;

    private LinearLayout hintLy;
    private LinearLayout goldLy;
    private LinearLayout noDataLy;
    private LinearLayout actionLy;


    private TextView indexView;
    private TextView typeView;
    private TextView nickView;
    private TextView categoryView;
    private TextView timeView;
    private TextView answerCountView;
    private TextView goldView;

    private CircleImageView avatarView;
    private PullToRefreshExpandableListView listView;

    private LinearLayout bodyLy;
    private LinearLayout optionLy;
    private TableLayout optionTableLy;

    /**
     * Created on first use and reused afterwards, so repeated loads never stack several dialogs.
     */
    private ProgressDialogCustom myProgressDialog = null;

    /**
     * Zero-based page number for answer requests. onRefresh increments it before loading, a failed
     * load rolls it back, and a load with 0 clears the existing answers.
     */
    private int pageIndex = 0;
    /**
     * The group expanded last, or -1 before any expand. onGroupExpand uses it to collapse the
     * previous answer.
     */
    private int lastExpandPosition = -1;
    /**
     * Tracks setUserVisibleHint so that fragments off screen do not pop up a progress dialog.
     */
    private boolean isVisible = true;

    /**
     * The same list object is given to the adapter. Callbacks clear it, add to it or edit its
     * items in place rather than replacing it.
     */
    private List<QuestionAnswerInfo> dataList = new ArrayList<>();
    /**
     * Maps an answer id to its replies, flattened from the server's tree. It is shared with the
     * adapter, and an entry is replaced each time that answer's replies reload.
     */
    private Map<Long, List<AnswerReplyInfo>> replyInfoMap = new HashMap<Long, List<AnswerReplyInfo>>();

    private MyAskedDetailAdapter adapter;

    /**
     * Callbacks from the picture-tag layouts inside answers. Only viewing matters here, so the
     * editing callbacks do nothing, and each layout's tag holds its group position.
     */
    PictureTagLayout.PictureTagEvent pictureTagEvent = new PictureTagLayout.PictureTagEvent() {
        @Override
        public void deletePicture(PictureTagLayout layout) {

        }

        @Override
        public void deleteTag(PictureTagLayout layout) {

        }

        @Override
        public void addPictureTag(PictureTagLayout layout, LabelInfo labelInfo) {

        }

        @Override
        public void updateTagPosition(PictureTagLayout layout) {

        }

        @Override
        public void showPictureTagContent(PictureTagLayout layout, LabelInfo labelInfo) {
            // Dispatches on the label type. TEXT opens the text screen with editing turned off,
            // IMAGE opens the gallery on that one image, and VOICE plays the clip in a dialog.
            if ("TEXT".equals(labelInfo.getType())) {

                Intent intent = new Intent(getActivity(), PictureTagTextEditActivity.class);
                intent.putExtra("title", getActivity().getResources().getString(R.string.tag_content));
                intent.putExtra("text", labelInfo.getText());
                intent.putExtra("can_edit", false);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            } else if ("IMAGE".equals(labelInfo.getType())) {

                // The gallery takes the "atlas" extra as a JSON array of url/alt objects, here
                // holding a single item shown at position 0. A JSON failure is swallowed and
                // nothing opens.
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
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
                // Falls back to the label text as the clip address when the url is empty.
                String url = TextUtils.isEmpty(labelInfo.getUrl()) ? labelInfo.getText() : labelInfo.getUrl();
                Dialog dialog = new VoicePlayDialog(getActivity(), url, new VoicePlayDialog.VoicePlayComplete() {
                    @Override
                    public void complete() {

                    }
                });
                dialog.show();
            }
        }

        @Override
        public void onClickBgView(PictureTagLayout layout) {
            // A tag of -1 marks a layout that belongs to no answer group, so the tap is ignored.
            int position = (int) layout.getTag();
            if (position != -1) {
                // A single tap on the picture background behaves like tapping the answer's group
                // header and toggles its replies.
                groupEvent(listView.getRefreshableView(), position);
            }
        }

        @Override
        public void doubleClickBgView(PictureTagLayout layout) {
            // A double tap opens every IMAGE item of the tapped answer's explanation as one
            // gallery. The group position minus one gives the index in dataList.
            int position = (int) layout.getTag();
            if (position != -1) {
                QuestionAnswerInfo answerInfo = dataList.get(position - 1);
                if (answerInfo != null) {
                    ContentInfo[] contentInfons = answerInfo.getExplanation();
                    try {
                        JSONArray jsonArray = new JSONArray();
                        JSONObject jsonObject;

                        int p = 0;
                        int index = 0;
                        for (ContentInfo info : contentInfons) {
                            // Explanations rebuilt by loadAnswerInfo can start with a TEXT item
                            // holding the answer letters, so only IMAGE items are collected.
                            if (info != null && info.getType().equals("IMAGE")) {
                                jsonObject = new JSONObject();
                                jsonObject.put("url", info.getUrl());
                                jsonObject.put("alt", "");
                                jsonArray.put(jsonObject);
                                index++;
                            }
                        }

                        // When the answer has no images, no screen is opened. The gallery starts
                        // at p, which is 0, the first image.
                        if (jsonArray.length() > 0) {
                            Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
                            intent.putExtra("atlas", jsonArray.toString());
                            intent.putExtra("position", p);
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
     * Hooks used by QuestinBodyFactory for body and tip items. HTML goes into a WebView that sizes
     * itself through the JavaScript bridge, and image items become clickable and open the body
     * gallery.
     */
    QuestionContentAdapter bodyContentAdapter = new QuestionContentAdapter() {

        @Override
        public void contentAdapter(Activity context, View view, ContentInfo info) {
            super.contentAdapter(context, view, info);
        }

        @Override
        public void typeForHtml(Activity context, View view, ContentInfo contentInfo) {
            WebView questionView = (WebView) view;
            webViewSetting(questionView, contentInfo);
        }

        @Override
        public void typeForImage(Activity context, View view, ContentInfo contentInfo) {
            super.typeForImage(context, view, contentInfo);
            ImageView imageView = (ImageView) view.findViewById(R.id.photo);
            imageView.setClickable(true);
            imageView.setOnClickListener(bodyImageClick);
            // The tag on the item's outer view holds the content id. bodyImageClick reads it back
            // from the clicked image's parent to find where the gallery should start.
            view.setTag(contentInfo.getId());
        }
    };

    /**
     * Hooks for options in portrait layout. Option images load with Picasso at the fixed option
     * size from dimension resources and open the option gallery when tapped.
     */
    QuestionContentAdapter optonContentAdapter = new QuestionContentAdapter() {

        @Override
        public void contentAdapter(Activity context, View view, ContentInfo info) {
            super.contentAdapter(context, view, info);
        }

        @Override
        public void typeForImage(Activity context, View view, ContentInfo contentInfo) {
            int outWidth = context.getResources().getDimensionPixelSize(R.dimen.question_option_img_width);
            int outHeight = context.getResources().getDimensionPixelSize(R.dimen.question_option_img_height);
            ImageView imageView = (ImageView) view.findViewById(R.id.photo);
            imageView.setClickable(true);
            imageView.setOnClickListener(optionImageClick);
            // Same id-on-parent convention as the body images, read back by optionImageClick.
            view.setTag(contentInfo.getId());
            Picasso.with(context)
                    .load(contentInfo.getUrl())
                    .placeholder(R.drawable.ic_question)
                    .error(R.drawable.ic_question)
                    .resize(outWidth, outHeight)
                    .into(imageView);
        }
    };

    /**
     * Opens all body images as one gallery, starting at the tapped one. For example, with a body
     * of TEXT, IMAGE id 5 and IMAGE id 9, tapping id 9 builds two entries and starts at position
     * 1.
     */
    View.OnClickListener bodyImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (questionInfo != null) {
                ContentInfo[] bodyContent = questionInfo.getBody();
                // The tapped image's parent carries the content id as a Long tag. A detached image
                // gives 0, and then the gallery starts at 0 unless some image's id is 0.
                long seleted = 0;
                ViewParent parent = v.getParent();
                if (parent == null) {
                    seleted = 0;
                } else {
                    seleted = (long) ((View) v.getParent()).getTag();
                }

                try {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject;

                    int position = 0;
                    int index = 0;
                    // index counts images only, so it becomes the gallery position. Non-image
                    // items do not advance it.
                    for (int i = 0; bodyContent != null && i < bodyContent.length; i++) {
                        ContentInfo info = bodyContent[i];
                        if (info != null && info.getType().equals("IMAGE")) {
                            jsonObject = new JSONObject();
                            jsonObject.put("url", info.getUrl());
                            jsonObject.put("alt", "");
                            jsonArray.put(jsonObject);
                            if (info.getId() == seleted) {
                                position = index;
                            }
                            index++;
                        }
                    }

                    // With no body images nothing opens, and JSON errors are logged instead of
                    // thrown.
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
     * Opens the images of every option as one gallery, in option order, starting at the tapped
     * one. For example, if option A has one image and option B has two, tapping B's second image
     * gives position 2, because index keeps counting across options.
     */
    View.OnClickListener optionImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (questionInfo != null) {
                QuestionOptionInfo[] optionInfos = questionInfo.getOptions();
                long seleted = 0;
                ViewParent parent = v.getParent();
                if (parent == null) {
                    seleted = 0;
                } else {
                    seleted = (long) ((View) v.getParent()).getTag();
                }
                try {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject;

                    int position = 0;
                    int index = 0;
                    for (QuestionOptionInfo qoinfo : optionInfos) {
                        ContentInfo[] bodyContent = qoinfo.getContent();
                        for (int i = 0; bodyContent != null && i < bodyContent.length; i++) {
                            ContentInfo info = bodyContent[i];
                            if (info != null && info.getType().equals("IMAGE")) {
                                jsonObject = new JSONObject();
                                jsonObject.put("url", info.getUrl());
                                jsonObject.put("alt", "");
                                jsonArray.put(jsonObject);
                                if (info.getId() == seleted) {
                                    position = index;
                                }
                                index++;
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
     * Actions the adapter reports by type string. Each branch first records the target answer in
     * answerId so that later requests and onActivityResult use it.
     */
    QuestionListActionClickEvent actionClickEvent = new QuestionListActionClickEvent() {
        @Override
        public void actionClick(String type, View view, final Object object) {
            // The object is either a reply or an answer. For a reply, its own id goes as
            // parent_id. For an answer, a reply-shaped object is built from it, so the trace
            // screen always receives the same JSON shape in "content".
            if (type.equals("trace_answer")) {
                Intent intent = new Intent(getActivity(), TraceAskActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("is_question", false);
                intent.putExtra("title", getString(R.string.act_trace_answer));
                if (object instanceof AnswerReplyInfo) {
                    AnswerReplyInfo replyInfo = (AnswerReplyInfo) object;
                    answerId = replyInfo.getAnswerId();
                    intent.putExtra("answer_id", replyInfo.getAnswerId());
                    intent.putExtra("parent_id", replyInfo.getId());
                    GsonBuilder gsonb = new GsonBuilder();
                    intent.putExtra("content", gsonb.create().toJson(replyInfo));
                } else {
                    QuestionAnswerInfo answerInfo = (QuestionAnswerInfo) object;
                    answerId = answerInfo.getId();
                    intent.putExtra("answer_id", answerInfo.getId());
                    AnswerReplyInfo replyInfo = new AnswerReplyInfo();
                    replyInfo.setContent(answerInfo.getExplanation());
                    replyInfo.setAnswerId(answerInfo.getId());
                    // The display name depends on the topic type and is picked from the nick, name
                    // and user name by StringUtil.getShowName.
                    replyInfo.setUserName(StringUtil.getShowName(topicInfo.getType(), answerInfo.getNickName(), answerInfo.getName(), answerInfo.getUserName()));
                    replyInfo.setUserAvatarUrl(answerInfo.getUserAvatarUrl());
                    replyInfo.setUid(answerInfo.getUid());
                    // The answer time is parsed with this pattern. An empty time falls back to the
                    // current time.
                    replyInfo.setCreateTime(TextUtils.isEmpty(answerInfo.getAnswerTime()) ? new Date() : DateUtil.getDate(answerInfo.getAnswerTime(), "yyyy-MM-dd HH:mm:ss"));
                    GsonBuilder gsonb = new GsonBuilder();
                    intent.putExtra("content", gsonb.create().toJson(replyInfo));
                }
                // When the trace screen returns OK, onActivityResult reloads the replies of the
                // answerId set above, so the new reply appears.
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
                    GsonBuilder gsonb = new GsonBuilder();
                    intent.putExtra("content", gsonb.create().toJson(replyInfo));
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
                    GsonBuilder gsonb = new GsonBuilder();
                    intent.putExtra("content", gsonb.create().toJson(replyInfo));
                }
                startActivityForResult(intent, TRACE_ASK);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else if (type.equals("answer_accept")) {
                answerId = ((QuestionAnswerInfo) object).getId();
                Dialog dialog = null;
                dialog = new ConfirmDialog(getActivity(), new DialogButtonsClickEventBack() {


                    @Override
                    public void okClick(Dialog dialog, Object replyInfos) {
                        dialog.dismiss();
                        answerAccept(true);
                    }

                    @Override
                    public void cancelClick(Object replyInfo) {

                    }
                }, "是否要采纳该答案?", "");
                dialog.show();
            } else if (type.equals("answer_evaluate")) {
                answerId = ((QuestionAnswerInfo) object).getId();
                Dialog dialog = null;
                // The dialog hands the chosen score to okClick as an Object, and it is cast to int
                // for the request.
                dialog = new EvaluateDialog(getActivity(), new DialogButtonsClickEventBack() {
                    @Override
                    public void okClick(Dialog dialog, Object score) {
                        dialog.dismiss();
                        answerEvaluate((int) score);
                    }

                    @Override
                    public void cancelClick(Object replyInfo) {

                    }
                }, "请评分：");
                dialog.show();
            } else if (type.equals("answer_refuse")) {
                answerId = ((QuestionAnswerInfo) object).getId();
                Dialog dialog = null;
                dialog = new ConfirmDialog(getActivity(), new DialogButtonsClickEventBack() {


                    @Override
                    public void okClick(Dialog dialog, Object replyInfos) {
                        dialog.dismiss();
                        answerAccept(false);
                    }

                    @Override
                    public void cancelClick(Object replyInfo) {

                    }
                }, "是否要拒绝该答案?", "");
                dialog.show();
            }
        }
    };

    /**
     * WebView bridge methods do not run on the UI thread, so height changes are posted here. The
     * handler is bound to the looper of the thread that creates the fragment.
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
                        // The script reports CSS pixels, which are scaled by screen density. For
                        // example, a height of 300 at density 2.0 sets the WebView to 600 pixels.
                        lp.height = (int) (webviewContentHeight * getResources().getDisplayMetrics().density);
                        webView.setLayoutParams(lp);
                    }
                    break;
                case RESET_HEIGHT:
                    if (bundle != null) {
                        WebView webView = (WebView) msg.obj;
                        ViewGroup.LayoutParams lp = webView.getLayoutParams();
                        // Without a measured height, the WebView goes back to wrapping its
                        // content.
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        webView.setLayoutParams(lp);
                    }
                    break;


            }
        }
    };


    /**
     * Fragments need a public no-argument constructor so the system can recreate them. All inputs
     * come through the arguments bundle.
     */
    public MyAskedDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Expects question_id, width, height and position in the arguments. A missing question_id
        // becomes 0, and position becomes -1.
        questionId = getArguments().getLong("question_id", 0L);
        screenWidth = getArguments().getInt("width");
        screenHeight = getArguments().getInt("height");
        position = getArguments().getInt("position", -1);

        // Finds the question by a linear scan of the topic's questions. The first match wins, and
        // questionInfo stays null if there is none.
        AppContext app = (AppContext) getActivity().getApplication();
        topicInfo = app.getTopicInfo();
        if (topicInfo != null) {
            QuestionInfo[] questionInfolist = topicInfo.getQuestions();
            for (QuestionInfo info : questionInfolist) {
                if (info.getId() == questionId) {
                    questionInfo = info;
                    break;
                }
            }
        }

        // The root view is inflated once and reused. Each view lookup below is guarded by a null
        // check, so it runs only the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_asked_detial, null);
        }

        if (dataList == null) {
            dataList = new ArrayList<QuestionAnswerInfo>();
            replyInfoMap = new HashMap<Long, List<AnswerReplyInfo>>();
        }

        //初始化列表
        if (listView == null) {
            listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.pull_refresh_list);
            listView.getRefreshableView().setGroupIndicator(null);
            listView.getRefreshableView().setOnGroupClickListener(this);
            listView.getRefreshableView().setOnGroupExpandListener(this);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            listView.setOnRefreshListener(this);

            // The header must exist before the adapter is built, because the adapter receives it
            // together with dataList, replyInfoMap and the action callbacks.
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.question_detail, null, false);

            adapter = new MyAskedDetailAdapter(getActivity(), headerView, dataList, replyInfoMap, topicInfo,
                    screenWidth, actionClickEvent, pictureTagEvent);

            listView.getRefreshableView().setAdapter(adapter);

        }
        if (noDataLy == null) {
            noDataLy = (LinearLayout) rootView.findViewById(R.id.no_data);
        }
        if (avatarView == null) {
            // Every header view lookup relies on headerView, which is created in the list setup
            // above on the first call.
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

        // onActivityCreated refills these containers every time, so clearing them here keeps a
        // recreated view from showing the body and options twice.
        bodyLy.removeAllViews();
        optionLy.removeAllViews();
        optionTableLy.removeAllViews();
        // The page position is zero-based, so position 0 shows "1.", and a missing position (-1)
        // shows "0.".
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
    public boolean onGroupClick(ExpandableListView parent, View v, int gPosition, long id) {
        if (gPosition > 0) {
            groupEvent(parent, gPosition);
        }
        return true;
    }

    /**
     * Toggles an answer group. On expand, it records the answer in answerId and fetches its
     * replies only when none are cached yet, so reopening a group reuses earlier results.
     */
    private void groupEvent(ExpandableListView parent, int gPosition) {
        int p = gPosition - 1;
        boolean isExpand = parent.isGroupExpanded(gPosition);
        if (isExpand) {
            parent.collapseGroup(gPosition);
        } else {
            parent.expandGroup(gPosition);
            // Group positions are one ahead of dataList indexes because group 0 is not an answer.
            QuestionAnswerInfo answerInfo = dataList.get(p);
            if (answerInfo != null) {
                answerId = answerInfo.getId();
                //加载回复
                List<AnswerReplyInfo> list = replyInfoMap.get(answerId);
                if (list == null || list.size() == 0) {
                    loadAnswerReplyInfo(answerId);
                }
            }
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (topicInfo != null && questionInfo != null) {

            // The reward row is shown only when the topic type equals 2.
            if (2 == topicInfo.getType()) {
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
                // A null create time shows fixed text. If formatting throws, the time view keeps
                // its previous text.
                timeView.setText(topicInfo.getCreateTime() == null ? "刚刚" : DateUtil.getTimeInterval(topicInfo.getCreateTime()));
            } catch (Exception e) {
            }
            // A null answer count is shown as 0.
            String sNum = String.format(getString(R.string.q_answer_number), topicInfo.getAnswerNumber() == null ? 0 : topicInfo.getAnswerNumber());
            answerCountView.setText(sNum);

            if (questionInfo != null) {
                if (questionInfo.getType() != null) {
                    int tp = questionInfo.getType();
                }
                typeView.setText("(" + questionInfo.getTypeName() + ")");
                ContentInfo[] contentInfos = questionInfo.getBody();
                if (contentInfos != null && contentInfos.length > 0) {
                    // Each body item is built by QuestinBodyFactory with bodyContentAdapter, which
                    // wires HTML sizing and image taps.
                    for (ContentInfo contentInfo : contentInfos) {
                        View view = QuestinBodyFactory.bodyContent(getActivity(), contentInfo, bodyContentAdapter);
                        bodyLy.addView(view);
                    }
                }
                //选项内容显示
                if (questionInfo.getOptions() != null && questionInfo.getOptions().length > 0) {
                    typeView.setVisibility(View.VISIBLE);
                    QuestionOptionInfo[] optionInfos = questionInfo.getOptions();
                    int index = 0;
                    View view;
                    // An emptyOption of true lays the options out as a four-column grid. Otherwise
                    // they go in a vertical list that supports clickable option images.
                    if (questionInfo.getEmptyOption() != null && questionInfo.getEmptyOption()) {
                        optionLy.setVisibility(View.GONE);
                        optionTableLy.setVisibility(View.VISIBLE);
                        // Rounds the cell count up to a full row. For example, 6 options give
                        // ceil(1.5) * 4 = 8 cells: rows start at i = 0 and i = 4, and cells 6 and
                        // 7 get blank TextViews so each row keeps four columns.
                        int count = (int) Math.ceil(optionInfos.length / 4f) * 4;
                        TableRow tableRow = null;
                        for (int i = 0; i < count; i++) {
                            if (i % 4 == 0) {
                                tableRow = new TableRow(getActivity());
                                tableRow.setTag(i);
                                optionTableLy.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            }
                            TableRow.LayoutParams tl = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            if (i < optionInfos.length) {
                                QuestionOptionInfo info = optionInfos[i];
                                // The topic's showAnswer flag is passed as 1 or 0, and null counts
                                // as 0.
                                view = QuestinBodyFactory.optionLandscapeAnswered(getActivity(), info, topicInfo.getShowAnswer() != null && topicInfo.getShowAnswer() ? 1 : 0);
                                // The view tag holds the option's index among the options.
                                view.setTag(index);
                                tableRow.addView(view, tl);
                                index++;
                            } else {
                                TextView textView = new TextView(getActivity());
                                tableRow.addView(textView, tl);
                            }
                        }
                    } else {
                        optionLy.setVisibility(View.VISIBLE);
                        optionTableLy.setVisibility(View.GONE);
                        // Portrait options use optonContentAdapter, so their images open the
                        // option gallery.
                        for (QuestionOptionInfo info : optionInfos) {
                            view = QuestinBodyFactory.optionPortraitAnswered(getActivity(), info,
                                    topicInfo.getShowAnswer() != null && topicInfo.getShowAnswer() ? 1 : 0,
                                    optonContentAdapter);
                            view.setTag(index);
                            optionLy.addView(view);
                            index++;
                        }
                    }
                } else {
                    typeView.setVisibility(View.GONE);
                    optionLy.setVisibility(View.GONE);
                    optionTableLy.setVisibility(View.GONE);
                }

                //提示显示
                if (!TextUtils.isEmpty(questionInfo.getTip())) {
                    LinearLayout container = (LinearLayout) hintLy.findViewById(R.id.hintContainer);
                    container.removeAllViews();
                    ContentInfo contentInfo = new ContentInfo();
                    contentInfo.setType("TEXT");
                    contentInfo.setText(questionInfo.getTip());
                    View view = QuestinBodyFactory.bodyContent(getActivity(), contentInfo, bodyContentAdapter);
                    container.addView(view);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                LinearLayout linearLayout = (LinearLayout) headerView.findViewById(R.id.actionContainer);
                // The action container is cleared on every pass so actions cannot pile up.
                linearLayout.removeAllViews();


                int type = topicInfo.getType();

                // The first page loads here only when no answers are held yet and this is page
                // position 0 or the page is visible now. Other pages wait for setUserVisibleHint.
                // Setting pageIndex to 0 makes the callback replace, not append.
                if (dataList.size() == 0 && (position == 0 || getUserVisibleHint())) {
                    pageIndex = 0;
                    loadAnswerInfo(topicInfo.getId(), questionId);
                }

            }
        } else {
            noDataLy.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            // Loads the first page when the page becomes visible and has no answers yet, so each
            // question's answers load only once it is viewed.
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
        switch (v.getId()) {
            case R.id.voice_bar:
                View playView = (View) v.getTag();
                ContentInfo contentInfo = (ContentInfo) playView.getTag();
                String url = TextUtils.isEmpty(contentInfo.getUrl()) ? contentInfo.getText() : contentInfo.getUrl();
                Dialog dialog = new VoicePlayDialog(getActivity(), url, new VoicePlayDialog.VoicePlayComplete() {
                    @Override
                    public void complete() {

                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * 设置webview
     */
    private void webViewSetting(WebView questionView, ContentInfo contentInfo) {
        WebSettings webSettings = questionView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        questionView.setScrollContainer(false);
        // The bridge is added only on API level 17 and above. On older versions, the script run in
        // onPageFinished finds no HTMLOUT object and no height message is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            questionView.addJavascriptInterface(new JavaScriptInterface(questionView), "HTMLOUT");
        }
        questionView.setWebViewClient(new ExpWebViewClient());
        questionView.setBackgroundColor(0);
        // The content text is wrapped into a full page by HtmlBuilder and loaded with no base URL.
        questionView.loadDataWithBaseURL(null, HtmlBuilder.createQuestionHtml(contentInfo.getText()), "text/html", "UTF-8",
                "");
    }

    /**
     * 获取webview的高度
     */
    class ExpWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.loadUrl("javascript:window.HTMLOUT.getContentHeight(document.body.scrollHeight);");
        }

    }

    /**
     * One instance is created for each WebView, and it keeps that WebView so the handler knows
     * which view to resize.
     */
    class JavaScriptInterface {
        private WebView webView;

        public JavaScriptInterface(WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void getContentHeight(String value) {
            Bundle bundle = new Bundle();
            Message msg = new Message();
            // A height arrives as text and is parsed as an integer, then sent as SET_HEIGHT. A
            // null value sends RESET_HEIGHT instead.
            if (value != null) {
                int webviewContentHeight = Integer.parseInt(value);
                logcat.d(">>>>webview>>>>", "=" + webviewContentHeight);
                bundle.putInt("height", webviewContentHeight);
                msg.what = SET_HEIGHT;
                msg.obj = webView;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {
                Log.e("AnswerActivity", "取webview内容高度失败");
                msg.what = RESET_HEIGHT;
                msg.obj = webView;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if (resultCode == activity.RESULT_OK) {
            if (requestCode == TRACE_ANSWER) {
                loadAnswerReplyInfo(answerId);
            } else if (requestCode == TRACE_ASK) {
                loadAnswerReplyInfo(answerId);
            }
        }
    }

    /**
     * 显示进度框
     */
    public void startProgressDialog(int which) {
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
     * Dismisses without checking visibility, so a dialog shown earlier is still closed after the
     * page is hidden.
     */
    public void stopProgressDialog(int which) {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * Fetches page pageIndex of the question's answers, AppConfig.PAGE_SIZE at a time. pageIndex
     * is read when the request is built, so it must already be set by the caller.
     */
    private void loadAnswerInfo(final long topicId, final long questionId) {
        doAsync(null, getActivity(), new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse<AnswerListInfo>, String>() {
            @Override
            public ServiceResponse<AnswerListInfo>
            call(String... params) throws Exception {
                AnswerListPageRequest req = new AnswerListPageRequest();
                req.setTopicId(topicId);
                req.setQid(questionId);
                req.setExcludedUid(-1L);
                req.setPageIndex(pageIndex);
                req.setPageSize(AppConfig.PAGE_SIZE);
                ServiceResponse<AnswerListInfo> response = DefaultApiService.getDefaultApiService().getAnswer(req);
                return response;
            }
        }, new Callback<ServiceResponse<AnswerListInfo>>() {
            @Override
            public void onCallback(ServiceResponse<AnswerListInfo> response) {
                // Only a zero code with a non-null list counts as success. Page 0 replaces the
                // current answers, and later pages are appended.
                if (response != null && response.getCode() == 0 && response.getData() != null && response.getData().getList() != null) {
                    if (pageIndex == 0) {
                        dataList.clear();
                    }
                    List<QuestionAnswerInfo> answerInfoList = response.getData().getList();
                    ContentInfo[] infos = null;
                    for (QuestionAnswerInfo answerInfo : answerInfoList) {
                        List<ContentInfo> list = new ArrayList<ContentInfo>();
                        // Turns the answer string into comma-separated letters and puts it before
                        // the explanation as a TEXT item. For example, "AC" becomes "A,C". An
                        // empty answer, or the text "null" in any case, adds nothing.
                        if (!TextUtils.isEmpty(answerInfo.getAnswer()) && !"null".equalsIgnoreCase(answerInfo.getAnswer())) {
                            char[] ca = answerInfo.getAnswer().toCharArray();
                            StringBuilder builder = new StringBuilder();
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

                        // The explanation is replaced by this merged array. An answer with neither
                        // answer letters nor an explanation ends up with a null explanation.
                        infos = null;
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
                    // Steps pageIndex back after a failure, but never below 0, so the next pull
                    // asks for the same page again.
                    pageIndex = pageIndex > 0 ? pageIndex - 1 : pageIndex;
                }
                // Runs on success and on failure, so the pull indicator always stops and the
                // dialog closes.
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                stopProgressDialog(0);
            }
        });
    }

    /**
     * The parameter hides the field of the same name, so the response is stored under the id this
     * call was made with, even if the field changes meanwhile.
     */
    private void loadAnswerReplyInfo(final long answerId) {
        doAsync(null, getActivity(), new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse<AnswerReplyListInfo>, String>() {
            @Override
            public ServiceResponse<AnswerReplyListInfo>
            call(String... params) throws Exception {
                QueryAnswerReplyRequest req = new QueryAnswerReplyRequest();
                req.setAnswerId(answerId);
                req.setPageIndex(0);
                // Asks for all replies in one page, starting from page 0.
                req.setPageSize(Integer.MAX_VALUE);
                ServiceResponse<AnswerReplyListInfo> response = DefaultApiService.getDefaultApiService().answerReplyList(req);
                return response;
            }
        }, new Callback<ServiceResponse<AnswerReplyListInfo>>() {
            @Override
            public void onCallback(ServiceResponse<AnswerReplyListInfo> response) {
                // On any failure, the cached replies for this answer stay as they were and only
                // the dialog is dismissed.
                if (response != null && response.getCode() != null && response.getCode() == 0 && response.getData() != null) {
                    AnswerReplyListInfo listInfo = response.getData();
                    if (listInfo.getList() != null) {
                        List<AnswerReplyInfo> destList = new ArrayList<>();
                        // Flattens the reply tree and then clears each reply's children, so the
                        // adapter gets a flat list with no nesting. For example, A with child B,
                        // which has child C, becomes [A, B, C].
                        replyInfoList(destList, listInfo.getList());
                        for (AnswerReplyInfo info : destList) {
                            info.setChildren(null);
                        }

                        // Replaces any earlier list for this answer, so a reload after tracing
                        // shows the new reply.
                        replyInfoMap.put(answerId, destList);
                        adapter.notifyDataSetChanged();
                    }
                }
                stopProgressDialog(0);
            }
        });
    }

    /**
     * 把层级的回复列表转换为一级的回复列表
     */
    private void replyInfoList(List<AnswerReplyInfo> destList, List<AnswerReplyInfo> srcList) {
        for (AnswerReplyInfo replyInfo : srcList) {
            destList.add(replyInfo);
            if (replyInfo.getChildren() != null && replyInfo.getChildren().size() > 0) {
                replyInfoList(destList, replyInfo.getChildren());
            }
        }
    }

    /**
     * Sends the accept or refuse result for the answer in answerId at the time the request is
     * built. On success, it updates the adopted flag of the first matching answer in dataList and
     * refreshes the list; on failure, it shows a toast and changes nothing.
     */
    private void answerAccept(final boolean isAccept) {
        doAsync(null, getActivity(), new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse, String>() {
            @Override
            public ServiceResponse
            call(String... params) throws Exception {
                AdoptAnswerRequest req = new AdoptAnswerRequest();
                req.setAnswerId(answerId);
                req.setResult(isAccept);
                ServiceResponse response = DefaultApiService.getDefaultApiService().adoptAnswer(req);
                return response;
            }
        }, new Callback<ServiceResponse>() {
            @Override
            public void onCallback(ServiceResponse response) {
                stopProgressDialog(0);
                if (response != null && response.isSuccessful()) {
                    for (QuestionAnswerInfo info : dataList) {
                        // Answer ids are compared as numbers, and the loop stops at the first
                        // match.
                        if (info.getId() == answerId) {
                            info.setAdopted(isAccept);
                            break;
                        }
                    }
                    Toast.makeText(getActivity(), getString(isAccept ? R.string.success_accept : R.string.success_refuse), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), getString(isAccept ? R.string.err_accept : R.string.err_refuse), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the score for answerId. On success, it stores the score on the first matching answer
     * in dataList so the list shows it without a reload.
     */
    private void answerEvaluate(final int score) {
        doAsync(null, getActivity(), new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse, String>() {
            @Override
            public ServiceResponse
            call(String... params) throws Exception {
                EvaluateAnswerRequest req = new EvaluateAnswerRequest();
                req.setAnswerId(answerId);
                req.setScore(score);
                ServiceResponse response = DefaultApiService.getDefaultApiService().evaluateAnswer(req);
                return response;
            }
        }, new Callback<ServiceResponse>() {
            @Override
            public void onCallback(ServiceResponse response) {
                stopProgressDialog(0);
                if (response != null && response.isSuccessful()) {
                    for (QuestionAnswerInfo info : dataList) {
                        if (info.getId() == answerId) {
                            info.setScore(score);
                            break;
                        }
                    }
                    Toast.makeText(getActivity(), getString(R.string.success_evaluate), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.err_evaluate), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        // Ends the analytics page started in onResume, using the same TAG.
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}
