/*
 * Shows either a question (body, options and tip) or an existing reply read-only, and lets the
 * user compose a reply from typed text, uploaded photos with text, image or voice tags, and
 * recorded voice clips, then posts it with addAnswerReply. onCreate decodes the intent extras with
 * Gson, findViewById binds the views and initContent renders them. Child activities for cropping,
 * recording and tag text return through onActivityResult, which uploads files and appends
 * ContentInfo items to answerContentList. Each change to that list is re-serialized by
 * saveAnswerRequest into answerRequest's explanation, whose non-empty value gates submission.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelvelix.AppContext;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.interfaces.DialogActionClickEventBack;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.interfaces.QuestionContentAdapter;
import com.pelvelix.util.AppConfig;
import com.pelvelix.util.DateUtil;
import com.pelvelix.util.HtmlBuilder;
import com.pelvelix.util.QuestinBodyFactory;
import com.pelvelix.util.UploadUtil;
import com.pelvelix.view.ActionDialog;
import com.pelvelix.view.AlterDialog;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.view.VoicePlayDialog;
import com.pelvelix.widget.PictureTagLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.AddAnswerReplyRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveAnswerRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.AnswerReplyInfo;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.LabelInfo;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.QuestionOptionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, submit, camera, gallery and voice buttons and for
 * every voice bar, and as the long-click listener for voice bars added in edit mode.
 */
public class TraceAskActivity extends AbstractFragmentActivity implements View.OnClickListener, View.OnLongClickListener{
    /**
     * Page name reported to the analytics calls in onResume and onPause.
     */
    private final String TAG = TraceAskActivity.class.getSimpleName();

    /**
     * Set only when the is_question extra is true and the question extra parses; it selects the
     * question branch of initContent.
     */
    private QuestionInfo questionInfo;
    /**
     * Set only when is_question is false and the content extra parses; its items are rendered
     * read-only into bodyLy.
     */
    private AnswerReplyInfo replyInfo;

    /**
     * Taken from the application in onCreate; when it is null an error dialog is shown and the
     * views are never bound.
     */
    private TopicInfo topicInfo;

    /**
     * Chosen by the is_question extra; when false, findViewById also hides the index label.
     */
    private boolean isQuestion;
    /**
     * Set in initContent to true for type codes 1 and 3 and false otherwise.
     */
    private boolean isMutil; // 题型是否为多选

    private CircleImageView avatarView;
    private LinearLayout goldLy;
    private TextView nickView;
    private TextView timeView;
    private TextView categoryView;
    private TextView answerCountView;
    private TextView goldView;
    private ScrollView scrollView;
    private TextView typeView, indexView;
    private LinearLayout bodyLy;
    private LinearLayout optionLy;
    private TableLayout optionTableLy;

    /**
     * Holds the user's newly added photos and voice bars; it starts hidden and becomes visible on
     * the first successful child-activity result.
     */
    private LinearLayout answerLy;

    /**
     * Free-text part of the reply; its watcher keeps a single TEXT item at the head of
     * answerContentList in step with the field.
     */
    private EditText answerEdit;

    private LinearLayout hintLy;

    private Button cameraBtn, photoBtn, voiceBtn;

    /**
     * Target answer and optional parent reply passed to addAnswerReply; a parent of 0 is sent as
     * null.
     */
    private long answerId;
    private long parentId;

    /**
     * Zero-based item position from the intent, displayed one-based, so 0 shows as "1.".
     */
    private int position;

    /**
     * SET_HEIGHT and RESET_HEIGHT are Handler message codes; the rest are request codes for
     * startActivityForResult and must stay distinct so onActivityResult can route each result.
     */
    private final int SET_HEIGHT =10;
    private final int RESET_HEIGHT=11;
    private final int EDIT_PHOTO=12;
    private final int ADD_TAG_PHOTO=13;
    private final int ADD_TAG_TEXT=14;
    private final int ADD_TAG_VOICE=18;
    private final int EDIT_TAG_PHOTO=15;
    private final int EDIT_TAG_TEXT=16;
    private final int EDIT_VOICE = 17;

    // 图片图层
    private PictureTagLayout currTagLayout;
    // 图片图层标签对象
    private LabelInfo currLabelInfo;


    /**
     * Created lazily and reused by startProgressDialog, so overlapping uploads share one dialog.
     */
    private ProgressDialogCustom myProgressDialog = null;

    /**
     * Only its explanation is written here, by saveAnswerRequest; initContent also passes its
     * answer to the option views.
     */
    private SaveAnswerRequest answerRequest = new SaveAnswerRequest();
    /**
     * Reply items in display order: the typed TEXT item, when present, sits at index 0, and
     * uploaded IMAGE and VOICE items are appended after it.
     */
    private List<ContentInfo> answerContentList = new ArrayList<ContentInfo>();


    /**
     * Renders question body and tip items; HTML items become self-sizing WebViews and image items
     * open the body gallery on tap.
     */
    QuestionContentAdapter bodyContentAdapter = new QuestionContentAdapter() {
        @Override
        public void contentAdapter(Activity context, View view, ContentInfo contentInfo) {
            super.contentAdapter(context,view,contentInfo);
        }

        @Override
        public void typeForHtml(Activity context, View view, ContentInfo contentInfo) {
            // Configures the WebView so it reports its content height back through the JavaScript
            // bridge and is resized to fit.
            webViewSetting((WebView)view, contentInfo);
        }

        @Override
        public void typeForImage(Activity context, View view, ContentInfo contentInfo) {
            super.typeForImage(context,view,contentInfo);
            // The photo view handles the tap while the content id goes on the enclosing view,
            // which bodyImageClick reads as the photo's parent to find the tapped image.
            ImageView photoView = (ImageView)view.findViewById(R.id.photo);
            photoView.setClickable(true);
            photoView.setOnClickListener(bodyImageClick);
            view.setTag(contentInfo.getId());
        }
    };

    /**
     * Renders option items; only images differ, loaded by Picasso at the fixed option image size
     * with the question icon as placeholder and error image.
     */
    QuestionContentAdapter optonContentAdapter = new QuestionContentAdapter() {
        @Override
        public void contentAdapter(Activity context, View view, ContentInfo contentInfo) {
            super.contentAdapter(context,view,contentInfo);
        }

        @Override
        public void typeForImage(Activity context, View view, ContentInfo contentInfo) {
            int outWidth = context.getResources().getDimensionPixelSize(R.dimen.question_option_img_width);
            int outHeight = context.getResources().getDimensionPixelSize(R.dimen.question_option_img_height);
            ImageView photoView = (ImageView) view.findViewById(R.id.photo);
            photoView.setClickable(true);
            photoView.setOnClickListener(optionImageClick);
            // Same parent-tag scheme as the body adapter, read back by optionImageClick.
            view.setTag(contentInfo.getId());
            Picasso.with(context)
                    .load(contentInfo.getUrl())
                    .placeholder(R.drawable.ic_question)
                    .error(R.drawable.ic_question)
                    .resize(outWidth, outHeight)
                    .into(photoView);
        }
    };

    /**查看题干大图*/
    View.OnClickListener bodyImageClick = new View.OnClickListener() {
        // Opens every IMAGE item of the question body in the gallery activity, starting at the
        // tapped one. For a body of TEXT, IMAGE id 7 and IMAGE id 9, tapping id 9 sends two
        // entries with position 1.
        @Override
        public void onClick(View view) {
            if (questionInfo != null) {
                ContentInfo[] bodyContent = questionInfo.getBody();
                ViewParent parent = view.getParent();
                // The parent tag is the content id set in typeForImage; with no parent the id is
                // 0, which leaves position at 0 unless an image has that id.
                long seleted = parent == null ? 0 : (long) ((View)parent).getTag();
                try {
                    JSONArray jsonArray = new JSONArray();
                    // i counts only IMAGE items, so position is an index into the gallery array
                    // rather than into the body.
                    int i = 0;
                    int position = 0;
                    for (int k = 0; bodyContent != null && k < bodyContent.length; k++) {
                        ContentInfo contentInfo = bodyContent[k];
                        if (contentInfo != null && contentInfo.getType().equals("IMAGE")) {
                            JSONObject object = new JSONObject();
                            object.put("url", contentInfo.getUrl());
                            object.put("alt", "");
                            jsonArray.put(object);
                            if (contentInfo.getId() == seleted) {
                                position = i;
                            }
                            i++;
                        }
                    }
                    // Nothing is opened when the body has no images.
                    if (jsonArray.length() > 0) {
                        Intent intent = new Intent(context, AtlasShowActivity.class);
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

    /**查看选项大图*/
    View.OnClickListener optionImageClick = new View.OnClickListener() {
        // Flattens the IMAGE items of all options, in option order, into one gallery. With option
        // A holding image id 3 and option B holding ids 5 and 8, tapping id 5 opens three images
        // at position 1.
        @Override
        public void onClick(View view) {
            if (questionInfo != null) {
                QuestionOptionInfo[] optionInfos = questionInfo.getOptions();
                ViewParent parent = view.getParent();
                long seleted = parent == null ? 0 : (long) ((View)parent).getTag();
                try {
                    JSONArray jsonArray = new JSONArray();
                    int i = 0;
                    int position = 0;
                    // Relies on options being non-null, which holds because the option adapter
                    // that attaches this handler is used only when the question has options.
                    for (QuestionOptionInfo info : optionInfos) {
                        ContentInfo[] bodyContent = info.getContent();
                        for (int k = 0; bodyContent != null && k < bodyContent.length; k++) {
                            ContentInfo contentInfo = bodyContent[k];
                            if (contentInfo != null && contentInfo.getType().equals("IMAGE")) {
                                JSONObject object = new JSONObject();
                                object.put("url", contentInfo.getUrl());
                                object.put("alt", "");
                                jsonArray.put(object);
                                if (contentInfo.getId() == seleted) {
                                    position = i;
                                }
                                i++;
                            }
                        }
                    }
                    if (jsonArray.length() > 0) {
                        Intent intent = new Intent(context, AtlasShowActivity.class);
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
     * 答案内容改变时
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field rather than s; both refer to the same editable text.
            String str = answerEdit.getText().toString();
            // Clearing the field drops the first TEXT item, so an empty answer contributes no text
            // entry.
            if (TextUtils.isEmpty(str)) {
                for (int i = 0; i < answerContentList.size(); i++) {
                    if (answerContentList.get(i).getType().equals("TEXT")) {
                        answerContentList.remove(i);
                        break;
                    }
                }
            } else {
                ContentInfo contentInfo = null;
                for (int i = 0; i < answerContentList.size(); i++) {
                    if (answerContentList.get(i).getType().equals("TEXT")) {
                        contentInfo = answerContentList.get(i);
                        break;
                    }
                }
                // The first non-empty edit creates the TEXT item at index 0; later edits update
                // that item in place.
                if (contentInfo == null) {
                    contentInfo = new ContentInfo();
                    contentInfo.setType("TEXT");
                    contentInfo.setText(str);
                    answerContentList.add(0, contentInfo);
                } else {
                    contentInfo.setText(str);
                }
            }
            // Runs on every text change, so explanation tracks the text as it is typed.
            saveAnswerRequest();
        }
    };

    /**
     * Created on the main thread while the activity is constructed, so its messages run there; the
     * JavaScript bridge posts here because its callbacks arrive off the main thread and cannot
     * touch views directly.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch(msg.what){
                case SET_HEIGHT:
                    if(bundle!=null){
                        int webviewContentHeight = bundle.getInt("height");
                        WebView webView = (WebView) msg.obj;
                        ViewGroup.LayoutParams lp = webView.getLayoutParams();
                        // The page reports CSS pixels, so the height is scaled by screen density:
                        // 200 at density 2.0 gives a 400-pixel WebView.
                        lp.height = (int) (webviewContentHeight*getResources().getDisplayMetrics().density);
                        webView.setLayoutParams(lp);
                    }
                    break;
                // Used when no height was reported, letting the WebView size itself to its
                // content.
                case RESET_HEIGHT:
                    if(bundle!=null){
                        WebView webView = (WebView) msg.obj;
                        ViewGroup.LayoutParams lp = webView.getLayoutParams();
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        webView.setLayoutParams(lp);
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Receives callbacks from the PictureTagLayout views built in setAnswerImage. The add and show
     * callbacks record the layout and label in currTagLayout and currLabelInfo before launching a
     * child activity, and onActivityResult reads them back to finish the tag.
     */
    PictureTagLayout.PictureTagEvent pictureTagEvent = new PictureTagLayout.PictureTagEvent() {
        @Override
        public void onClickBgView(PictureTagLayout layout) {

        }

        @Override
        public void doubleClickBgView(PictureTagLayout layout) {

        }

        @Override
        public void addPictureTag(PictureTagLayout layout, LabelInfo tagInfo) {
            // Must be set before the child starts, since its result arrives later in
            // onActivityResult with only a request code.
            currTagLayout=layout;
            currLabelInfo=tagInfo;
            // A TEXT tag is attached to the layout only after the editor returns the text under
            // ADD_TAG_TEXT.
            if("TEXT".equals(tagInfo.getType())){
                Intent i = new Intent(context, PictureTagTextEditActivity.class);
                i.putExtra("title", getResources().getString(R.string.tag_content));
                i.putExtra("can_edit", true);
                startActivityForResult(i, ADD_TAG_TEXT);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }else if("IMAGE".equals(tagInfo.getType())){
                // The chosen item index is forwarded as the from extra, the same extra onClick
                // sets to 0 for the gallery button and 1 for the camera button.
                List<String> dialogItems=new ArrayList<String>();
                dialogItems.add("图库");
                dialogItems.add("拍照");
                ActionDialog ad = new ActionDialog(TraceAskActivity.this, dialogItems, new DialogActionClickEventBack() {
                    @Override
                    public void actionClick(android.app.Dialog dialog, int fromType) {
                        dialog.dismiss();
                        // A timestamped file name gives each cropped photo its own temporary path.
                        String fileName= AppConfig.QUESTION_PHOTOT_TEMP_DIR+"/q_o_c_"+System.currentTimeMillis()+".jpg";
                        Intent i = new Intent(context, CropperPhotoActivity.class);
                        i.putExtra("from",fromType);
                        i.putExtra("is_square",false);
                        i.putExtra("max_size",1000);
                        i.putExtra("path", fileName);
                        startActivityForResult(i, ADD_TAG_PHOTO);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }


                    @Override
                    public void cancelClick(android.app.Dialog dialog) {

                    }
                },"请选择图片");
                ad.show();
            }else if("VOICE".equals(tagInfo.getType())){
                // The recorded file path comes back under ADD_TAG_VOICE and is uploaded before the
                // tag is attached.
                Intent i = new Intent(context, VoiceRcdActivity.class);
                startActivityForResult(i, ADD_TAG_VOICE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }

        @Override
        public void showPictureTagContent(PictureTagLayout layout, LabelInfo tagInfo) {
            currTagLayout=layout;
            currLabelInfo=tagInfo;
            // Editing an existing TEXT tag reuses the text editor, prefilled with the label's
            // text, and returns under EDIT_TAG_TEXT.
            if("TEXT".equals(tagInfo.getType())){
                Intent i = new Intent(context, PictureTagTextEditActivity.class);
                i.putExtra("title",getResources().getString(R.string.tag_content));
                i.putExtra("text",currLabelInfo.getText());
                i.putExtra("can_edit",true);
                startActivityForResult(i, EDIT_TAG_TEXT);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }else if("IMAGE".equals(tagInfo.getType())){
                JSONArray jsonArray=new JSONArray();
                JSONObject object=new JSONObject();
                try {
                    // The uploaded URL is preferred; before upload the local path is kept in text,
                    // so that is shown instead. A JSON failure is swallowed and nothing opens.
                    object.put("url",TextUtils.isEmpty(currLabelInfo.getUrl())?currLabelInfo.getText():currLabelInfo.getUrl());
                    object.put("alt","");
                    jsonArray.put(object);
                    Intent intent=new Intent(context,AtlasShowActivity.class);
                    intent.putExtra("atlas",jsonArray.toString());
                    intent.putExtra("position",0);
                    startActivity(intent);
                }catch (Exception e){}
            }else if("VOICE".equals(tagInfo.getType())){
                // Same URL-then-local-path fallback as the image tag.
                String voicePath=TextUtils.isEmpty(currLabelInfo.getUrl())?currLabelInfo.getText():currLabelInfo.getUrl();
                Dialog vpd = new VoicePlayDialog(TraceAskActivity.this, voicePath, new VoicePlayDialog.VoicePlayComplete() {
                    @Override
                    public void complete() {

                    }
                });
                vpd.show();
            }
        }

        @Override
        public void deletePicture(PictureTagLayout layout) {
            // Removes the photo's item from the reply and its view from answerLy, then
            // re-serializes.
            answerContentList.remove(layout.getContentInfo());
            answerLy.removeView(layout);
            saveAnswerRequest();
        }

        @Override
        public void deleteTag(PictureTagLayout layout) {
            // Only re-serializes the list; a label change must already be present in the
            // ContentInfo objects for it to reach the request.
            saveAnswerRequest();
        }

        @Override
        public void updateTagPosition(PictureTagLayout layout) {
            saveAnswerRequest();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trace_ask);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to position 0, reply mode and ids of 0.
            position = intent.getIntExtra("position", 0);
            isQuestion = intent.getBooleanExtra("is_question", false);
            answerId = intent.getLongExtra("answer_id", 0);
            parentId = intent.getLongExtra("parent_id", 0);
            TextView topTitleView = (TextView) findViewById(R.id.title);
            topTitleView.setText(intent.getStringExtra("title"));
            try {
                if (isQuestion) {
                    String json = intent.getStringExtra("question");
                    if (!TextUtils.isEmpty(json)) {
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        questionInfo = gson.fromJson(json, QuestionInfo.class);

                    }
                } else {
                    String json = intent.getStringExtra("content");
                    if (!TextUtils.isEmpty(json)) {
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        replyInfo = gson.fromJson(json, AnswerReplyInfo.class);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                questionInfo = null;
                replyInfo = null;
            }
        }
        AppContext app = (AppContext) getApplication();
        topicInfo = app.getTopicInfo();
        if (topicInfo == null) {
            // Either button finishes the activity, so the screen cannot be used without a topic.
            Dialog d = new AlterDialog(this, new DialogButtonsClickEventBack() {
                @Override
                public void okClick(Dialog dialog, Object o) {
                    finish();
                }


                @Override
                public void cancelClick(Object o) {
                    finish();
                }
            }, getString(R.string.err_questions_load), "");
            d.show();
        } else {
            findViewById();
        }
    }

    /**
     * Binds the views, shows the submit button and renders the content. Each view is looked up
     * only while its field is null, so a repeated call does not add a second text watcher or
     * listener; the containers are emptied before initContent fills them.
     */
    public void findViewById() {
        ImageView btnView = (ImageView) findViewById(R.id.btn_back);
        btnView.setOnClickListener(this);
        Button submitBtn = (Button) findViewById(R.id.btn_right);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setBackgroundResource(R.drawable.transparent);
        submitBtn.setText("提交");
        submitBtn.setOnClickListener(this);
        // With neither a question nor a reply there is nothing to show, so the same finishing
        // alert is used.
        if (questionInfo == null && replyInfo == null) {
            Dialog d = new AlterDialog(this, new DialogButtonsClickEventBack() {
                @Override
                public void okClick(Dialog dialog, Object o) {
                    finish();
                }

                @Override
                public void cancelClick(Object o) {
                    finish();
                }
            }, getString(R.string.err_questions_load), "");
            d.show();
        } else {
            if (scrollView == null) {
                scrollView = (ScrollView) findViewById(R.id.scrollview);
            }

            if (avatarView == null) {
                avatarView = (CircleImageView) findViewById(R.id.avatar);
            }

            if (goldLy == null) {
                goldLy = (LinearLayout) findViewById(R.id.goldLy);
            }

            if (nickView == null) {
                nickView = (TextView) findViewById(R.id.nick);
            }

            if (timeView == null) {
                timeView = (TextView) findViewById(R.id.time);
            }
            if (categoryView == null) {
                categoryView = (TextView) findViewById(R.id.category);
            }

            if (answerCountView == null) {
                answerCountView = (TextView) findViewById(R.id.answer_count);
            }

            if (goldView == null) {
                goldView = (TextView) findViewById(R.id.gold);
            }

            if (typeView == null) {
                typeView = (TextView) findViewById(R.id.type);
            }

            if (indexView == null) {
                indexView = (TextView) findViewById(R.id.index);
                // The index number only applies to questions.
                if (!isQuestion)
                    indexView.setVisibility(View.GONE);
            }

            if (bodyLy == null) {
                bodyLy = (LinearLayout) findViewById(R.id.bodyLy);
            }

            if (optionLy == null) {
                optionLy = (LinearLayout) findViewById(R.id.optionLy);
            }

            if (optionTableLy == null) {
                optionTableLy = (TableLayout) findViewById(R.id.optionTableLy);
            }

            if (answerEdit == null) {
                answerEdit = (EditText) findViewById(R.id.txt);
                answerEdit.addTextChangedListener(textWatcher);
            }

            if (answerLy == null) {
                answerLy = (LinearLayout) findViewById(R.id.answerLy);
                // Stays hidden until onActivityResult receives a successful result.
                answerLy.setVisibility(View.GONE);
            }

            if (hintLy == null) {
                hintLy = (LinearLayout) findViewById(R.id.hintLy);
            }

            if (cameraBtn == null) {
                cameraBtn = (Button) findViewById(R.id.cameraBtn);
                cameraBtn.setOnClickListener(this);
            }

            if (photoBtn == null) {
                photoBtn = (Button) findViewById(R.id.photoBtn);
                photoBtn.setOnClickListener(this);
            }

            if (voiceBtn == null) {
                voiceBtn = (Button) findViewById(R.id.voiceBtn);
                voiceBtn.setOnClickListener(this);
            }

            // Clearing first keeps a repeated call from duplicating the rendered items.
            bodyLy.removeAllViews();
            optionLy.removeAllViews();
            optionTableLy.removeAllViews();
            answerLy.removeAllViews();
            indexView.setText((position + 1) + ".");
            initContent();
        }
    }

    /**
     * Fills the screen for the current mode. For a question it shows the topic header, body,
     * options or text field, and tip; for a reply it shows the author and the reply's items
     * read-only in bodyLy.
     */
    private void initContent() {
        if (questionInfo != null) {
            if (topicInfo == null) {
                findViewById(R.id.headerLy).setVisibility(View.GONE);
            } else {
                // Topic type 2 shows the reward amount; other types hide the reward row.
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
                // A time that cannot be formatted leaves the time label unchanged; a null time
                // shows the just-now text.
                try {
                    timeView.setText(
                            topicInfo.getCreateTime() == null ? "刚刚" : DateUtil.getTimeInterval(topicInfo.getCreateTime())
                    );
                } catch (Exception e) {

                }
                String sNum = String.format(getString(R.string.q_answer_number), topicInfo.getAnswerNumber());
                answerCountView.setText(sNum.toString());
            }
            // A null type counts as 0 and is treated as single-choice.
            int type = questionInfo.getType() == null ? 0 : questionInfo.getType();
            typeView.setText("(" + questionInfo.getTypeName() + ")");
            switch (type) {
                case 1: //多选
                case 3: //不定项
                    isMutil = true;
                    break;
                default:
                    isMutil = false;
                    break;
            }
            ContentInfo[] contentInfos = questionInfo.getBody();
            if (null != contentInfos && contentInfos.length > 0) {
                for (ContentInfo contentInfo : contentInfos) {
                    View view = QuestinBodyFactory.bodyContent(this, contentInfo, bodyContentAdapter);
                    bodyLy.addView(view);
                }
            }
            // Questions with options hide the free-text field, so no text is collected through
            // answerEdit for them.
            if (questionInfo.getOptions() != null && questionInfo.getOptions().length > 0) {
                answerEdit.setVisibility(View.GONE);
                QuestionOptionInfo[] optionInfos = questionInfo.getOptions();
                int index = 0;
                if (questionInfo.getEmptyOption() != null && questionInfo.getEmptyOption()) {
                    optionLy.setVisibility(View.GONE);
                    optionTableLy.setVisibility(View.VISIBLE);
                    // Rounds the option count up to a multiple of 4 so every row is full. Six
                    // options give ceil(1.5) * 4 = 8 cells: two rows, with two blank TextViews
                    // padding the second.
                    int count = (int) Math.ceil(optionInfos.length / 4f) * 4;
                    TableRow row = null;
                    View view = null;
                    for (int i = 0; i < count; i++) {
                        if (i % 4 == 0) {
                            row = new TableRow(this);
                            // Each row is tagged with the index of its first cell: 0, 4, 8 and so
                            // on.
                            row.setTag(i);
                            optionTableLy.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                        TableRow.LayoutParams tl = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if(i<optionInfos.length){
                            QuestionOptionInfo info = optionInfos[i];
                            view = QuestinBodyFactory.optionLandscapeContent(this, info, answerRequest.getAnswer());
                            // Option views are tagged with their zero-based option index; the
                            // padding cells get no tag.
                            view.setTag(index);
                            row.addView(view, tl);
                            index++;
                        }else{
                            TextView tv=new TextView(this);
                            row.addView(tv,tl);
                        }
                    }
                } else {
                    optionLy.setVisibility(View.VISIBLE);
                    optionTableLy.setVisibility(View.GONE);
                    View view = null;
                    for (QuestionOptionInfo info : optionInfos) {
                        // Portrait layout: one option per line in optionLy, using the option
                        // adapter so option images open the option gallery.
                        view = QuestinBodyFactory.optionPortraitContent(this, info, answerRequest.getAnswer(),optonContentAdapter);
                        view.setTag(index);
                        optionLy.addView(view);
                        index++;
                    }
                }

            } else {
                answerEdit.setVisibility(View.VISIBLE);
                optionLy.setVisibility(View.GONE);
                optionTableLy.setVisibility(View.GONE);
            }

            // The tip is rendered through the body adapter as a synthetic TEXT item, replacing any
            // earlier tip view.
            if (!TextUtils.isEmpty(questionInfo.getTip())) {
                hintLy.setVisibility(View.VISIBLE);
                LinearLayout container = (LinearLayout) hintLy.findViewById(R.id.hintContainer);
                container.removeAllViews();
                ContentInfo contentInfo = new ContentInfo();
                contentInfo.setType("TEXT");
                contentInfo.setText(questionInfo.getTip());
                View view = QuestinBodyFactory.bodyContent(this, contentInfo, bodyContentAdapter);
                container.addView(view);
            }
        } else {
            // Reply mode: only free text and media can be added, and the answer count and question
            // type row are hidden.
            optionLy.setVisibility(View.GONE);
            optionTableLy.setVisibility(View.GONE);
            answerEdit.setVisibility(View.VISIBLE);
            answerEdit.setHint("请输入内容");
            answerCountView.setVisibility(View.INVISIBLE);
            findViewById(R.id.typeLy).setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(replyInfo.getUserAvatarUrl())) {
                avatarView.setImageResource(R.drawable.ic_avatar);
            } else {
                Glide.with(this).load(replyInfo.getUserAvatarUrl()).placeholder(R.drawable.ic_avatar).crossFade().into(avatarView);
            }
            nickView.setText(replyInfo.getUserName());
            try {
                timeView.setText(
                        replyInfo.getCreateTime() == null ? "刚刚" : DateUtil.getTimeInterval(replyInfo.getCreateTime())
                );
            } catch (Exception e) {

            }
            ContentInfo[] contentList = replyInfo.getContent();
            if (null != contentList && contentList.length > 0) {
                for (ContentInfo contentInfo : contentList) {
                    // Items of other types are skipped. Media are shown with NORMAL status, so
                    // voice bars here get no long-click delete.
                    if (contentInfo.getType().equals("IMAGE")) {
                        setAnswerImage(bodyLy, contentInfo,PictureTagLayout.Status.NORMAL);
                    } else if (contentInfo.getType().equals("TEXT")) {
                        setAnswerText(bodyLy, contentInfo);
                    } else if (contentInfo.getType().equals("VOICE")){
                        setAnswerVoice(bodyLy, contentInfo,PictureTagLayout.Status.NORMAL);
                    }
                }
            }
        }
    }


    /**
     * 保存答案json串到answerRequest的explanation
     */
    private void saveAnswerRequest() {
        // Serializes answerContentList with Gson into the request's explanation. Before that it
        // blanks text on IMAGE and VOICE items and labels, where text held the local file path,
        // leaving the uploaded URL in url. The shared objects are changed in place, so afterwards
        // only url identifies the file and submitAnswer sends them blanked too.
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        if (answerRequest != null) {
            for(ContentInfo contentInfo:answerContentList){
                if("IMAGE".equals(contentInfo.getType()) || "VOICE".equals(contentInfo.getType())){
                    contentInfo.setText("");
                }
                if(contentInfo.getLabels()!=null){
                    for(LabelInfo labelInfo:contentInfo.getLabels()){
                        if("IMAGE".equals(labelInfo.getType())||"VOICE".equals(labelInfo.getType())){
                            labelInfo.setText("");
                        }
                    }
                }
            }
            answerRequest.setExplanation(gson.toJson(answerContentList));
            Log.d("=====fd",answerRequest.getExplanation());
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches the shared click listener by view id.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Records a standalone voice clip, returned under EDIT_VOICE.
            case R.id.voiceBtn: {
                Intent i = new Intent(this, VoiceRcdActivity.class);
                startActivityForResult(i, EDIT_VOICE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            }
            case R.id.cameraBtn:
            case R.id.photoBtn: {
                // from is 1 for the camera button and 0 for the gallery button and is passed on to
                // the cropper.
                int from = 0;
                if (v.getId() == R.id.cameraBtn) {
                    from = 1;
                }
                String path = AppConfig.QUESTION_PHOTOT_TEMP_DIR + "/q_o_c_" + System.currentTimeMillis() + ".jpg";
                Intent intent = new Intent(this, CropperPhotoActivity.class);
                intent.putExtra("from", from);
                intent.putExtra("is_square", false);
                intent.putExtra("max_size", 1000);
                intent.putExtra("path", path);
                startActivityForResult(intent, EDIT_PHOTO);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            }
            case R.id.btn_right:
                // explanation is set in this class only by saveAnswerRequest; when it is empty a
                // not-answered toast is shown instead of submitting.
                if (answerRequest != null && !TextUtils.isEmpty(answerRequest.getExplanation()) ) {
                    submitAnswer();
                }else {
                    Toast.makeText(this,"您还未作答",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.voice_bar: {
                // The bar's tag is the inflated voice layout, and that layout's tag is the
                // ContentInfo, both set in setAnswerVoice.
                View v1 = (View) v.getTag();
                ContentInfo contentInfo = (ContentInfo) v1.getTag();
                String voicePath=TextUtils.isEmpty(contentInfo.getUrl())?contentInfo.getText():contentInfo.getUrl();
                Dialog vpd=new VoicePlayDialog(this, voicePath, new VoicePlayDialog.VoicePlayComplete() {
                    @Override
                    public void complete() {

                    }
                });
                vpd.show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on a voice bar asks for confirmation, then deletes that clip from the
        // reply.
        switch (v.getId()){
            case R.id.voice_bar:{
                final View v1=(View)v.getTag();
                final ContentInfo contentInfo=(ContentInfo)v1.getTag();
                Dialog d=new ConfirmDialog(this, new DialogButtonsClickEventBack() {
                    @Override
                    public void okClick(Dialog dialog, Object o) {

                        // Removes the item from the list and its view from answerLy, and
                        // re-serializes so explanation drops it.
                        dialog.dismiss();
                        answerContentList.remove(contentInfo);
                        answerLy.removeView(v1);
                        saveAnswerRequest();
                    }

                    @Override
                    public void cancelClick(Object o) {

                    }
                }, "确定要删除语音？", "");
                d.show();
                // Returning true consumes the long press, so the click that plays the clip does
                // not also fire.
                return true;
            }
        }
        // Other views are left unhandled.
        return false;
    }

    private void webViewSetting(WebView questionView, ContentInfo contentInfo) {
        // Sets up a WebView to show an HTML item and report its height. JavaScript is enabled for
        // the height callback, zoom and inner scrolling are off so the outer ScrollView does the
        // scrolling, and the HTML is built from the item's text with a null base URL.
        WebSettings webSettings = questionView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        questionView.setScrollContainer(false);
        // The bridge is registered only on API 17 and later, where only @JavascriptInterface
        // methods are exposed; on older devices the height script finds no bridge and the view
        // keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            questionView.addJavascriptInterface(new JavaScriptInterface(questionView), "HTMLOUT");
        }
        questionView.setWebViewClient(new ExpWebViewClient());
        questionView.setBackgroundColor(Color.TRANSPARENT);
        questionView.loadDataWithBaseURL(null, HtmlBuilder.createQuestionHtml(contentInfo.getText()), "text/html", "UTF-8", "");
    }

    /**
     * JavaScript bridge bound to one WebView, exposed to the page as HTMLOUT.
     */
    class JavaScriptInterface {
        private WebView webView;
        public JavaScriptInterface(WebView webView){
            this.webView = webView;
        }
        /**
         * Receives document.body.scrollHeight as a string and forwards it, with this WebView, to
         * the handler, since the call does not run on the main thread; a null value asks for
         * WRAP_CONTENT instead.
         */
        @JavascriptInterface
        public void getContentHeight(String value) {
            Bundle bundle = new Bundle();
            Message msg = new Message();
            if(value!=null){
                int webviewContentHeight = Integer.parseInt(value);
                logcat.d(">>>>webview>>>>","="+webviewContentHeight);
                bundle.putInt("height", webviewContentHeight);
                msg.what = SET_HEIGHT;
                msg.obj = webView;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }else{
                Log.e("AnswerActivity", "取webview内容高度失败");
                msg.what = RESET_HEIGHT;
                msg.obj = webView;
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * After each page load, calls the bridge with the body's scroll height so the WebView can be
     * resized to fit its content.
     */
    class ExpWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.loadUrl("javascript:window.HTMLOUT.getContentHeight(document.body.scrollHeight);");
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_OK){
            // Any successful result reveals answerLy, where new photos and voice bars are added.
            answerLy.setVisibility(View.VISIBLE);
            String path;
            if(requestCode==EDIT_PHOTO){
                path = data.getStringExtra("photo_path");
                // A new photo is uploaded and added to the reply only when the upload succeeds.
                upLoadAnswerImage(path);
            }else if(requestCode==ADD_TAG_TEXT){
                String txt = data.getStringExtra("text");
                if(currTagLayout!=null&&currLabelInfo!=null){
                    // TEXT tags need no upload, so the tag is attached and saved right away.
                    currLabelInfo.setText(txt);
                    currTagLayout.addPictureTag(currLabelInfo);
                    saveAnswerRequest();
                }
            }else if(requestCode==ADD_TAG_PHOTO){
                path = data.getStringExtra("photo_path");
                if(currTagLayout!=null&&currLabelInfo!=null){
                    // The local path stays in the label until upLoadLabelImage stores the URL and
                    // attaches the tag.
                    currLabelInfo.setText(path);
                    upLoadLabelImage(path);
                }
            }else if(requestCode==ADD_TAG_VOICE){
                path = data.getStringExtra("path");
                if(currTagLayout!=null&&currLabelInfo!=null){
                    currLabelInfo.setText(path);
                    upLoadAmrVoice(path,true);
                }
            }else if(requestCode==EDIT_TAG_TEXT){
                String txt=data.getStringExtra("text");
                if(currTagLayout!=null&&currLabelInfo!=null){
                    // The layout is not re-notified; only the label text and explanation are
                    // updated.
                    currLabelInfo.setText(txt);
                    saveAnswerRequest();
                }
            }else if(requestCode==EDIT_VOICE){
                path=data.getStringExtra("path");
                // false makes the upload create a new VOICE item rather than attach the clip to a
                // tag.
                upLoadAmrVoice(path,false);
            }
        }
    }

    /**
     * Shows a read-only text item; inflating with a null parent means the root's layout attributes
     * are not applied and the container's defaults are used.
     */
    private void setAnswerText(LinearLayout answerLy, ContentInfo contentInfo) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView textView = (TextView) inflater.inflate(R.layout.q_content_text, null, false);
        textView.setText(contentInfo.getText());
        answerLy.addView(textView);
    }

    /**
     * Adds a PictureTagLayout for an image item, with a bottom margin, and hands it this
     * activity's tag callbacks. EDIT is used for the user's uploads and NORMAL for an existing
     * reply.
     */
    private void setAnswerImage(LinearLayout answerLy, ContentInfo contentInfo,PictureTagLayout.Status sts) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PictureTagLayout tagLayout = (PictureTagLayout) inflater.inflate(R.layout.picturetaglayout, null, false);
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,0,context.getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom));
        answerLy.addView(tagLayout,lp);
        tagLayout.initView(this,contentInfo,sts, PictureTagLayout.BelongTo.TEACHER,pictureTagEvent);
    }

    /**
     * Adds a voice bar for an item. The tag chain from bar to layout to ContentInfo lets onClick
     * and onLongClick find the item from the tapped bar; only EDIT bars can be long-pressed to
     * delete.
     */
    private void setAnswerVoice(LinearLayout answerLy, ContentInfo contentInfo,PictureTagLayout.Status sts){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.q_answer_voice_bar, null, false);
        RelativeLayout ly=(RelativeLayout)layout.findViewById(R.id.voice_bar);
        ly.setOnClickListener(this);
        if(sts== PictureTagLayout.Status.EDIT){
            ly.setOnLongClickListener(this);
        }
        layout.setTag(contentInfo);
        ly.setTag(layout);
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,0,context.getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom));
        answerLy.addView(layout,lp);
    }

    /**
     * 答案中图片上传
     */
    private void upLoadAnswerImage(final String path) {
        // Uploads a cropped answer photo behind the progress dialog. Success needs code 0 and
        // non-null data, which becomes the item's url; the local path goes in text, and the item
        // is appended, serialized and shown in edit mode.
        UploadUtil.upLoadImage(this, path, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new com.pelvelix.http.Callback<ServiceResponse<String>>() {
            @Override
            public void onCallback(ServiceResponse<String> serviceResponse) {
                stopProgressDialog(0);
                if (null != serviceResponse && null != serviceResponse.getCode() && serviceResponse.getCode() == 0
                        && null != serviceResponse.getData()) {
                    ContentInfo contentInfo = new ContentInfo();
                    contentInfo.setUrl(serviceResponse.getData());
                    contentInfo.setText(path);
                    contentInfo.setType("IMAGE");
                    answerContentList.add(contentInfo);
                    saveAnswerRequest();
                    setAnswerImage(answerLy,contentInfo, PictureTagLayout.Status.EDIT);
                    // The 300 ms delay lets the new view be laid out before scrolling to the
                    // bottom.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 300);
                } else {
                    Toast.makeText(context, getString(R.string.err_photo_load), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 标签图片上传
     */
    private void upLoadLabelImage(final String path) {
        // Uploads a tag image and attaches the tag to the stored layout on success. It relies on
        // currTagLayout and currLabelInfo still holding the tag that started the upload when the
        // callback runs.
        UploadUtil.upLoadImage(this, path, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new com.pelvelix.http.Callback<ServiceResponse<String>>() {
            @Override
            public void onCallback(ServiceResponse<String> serviceResponse) {
                stopProgressDialog(0);
                if (null != serviceResponse && null != serviceResponse.getCode() && serviceResponse.getCode() == 0
                        && null != serviceResponse.getData()) {
                    currLabelInfo.setUrl(serviceResponse.getData());
                    currTagLayout.addPictureTag(currLabelInfo);
                    saveAnswerRequest();
                } else {
                    Toast.makeText(context, getString(R.string.err_photo_load), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uploads a recorded clip. For a tag, the URL goes on currLabelInfo and the tag is attached;
     * otherwise a new VOICE item with its URL and local path is appended and shown as an editable
     * bar. Either way explanation is refreshed; on failure a voice error toast appears.
     */
    private void upLoadAmrVoice(final String path,final boolean isTagVoice){
        UploadUtil.upLoadAmrVoice(this, path, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new com.pelvelix.http.Callback<ServiceResponse<String>>() {
            @Override
            public void onCallback(ServiceResponse<String> serviceResponse) {
                stopProgressDialog(0);
                if (null != serviceResponse && null != serviceResponse.getCode() && serviceResponse.getCode() == 0
                        && null != serviceResponse.getData()) {
                    if(isTagVoice){
                        currLabelInfo.setUrl(serviceResponse.getData());
                        currTagLayout.addPictureTag(currLabelInfo);
                    }else{
                        ContentInfo ci=new ContentInfo();
                        ci.setUrl(serviceResponse.getData());
                        ci.setText(path);
                        ci.setType("VOICE");
                        answerContentList.add(ci);
                        setAnswerVoice(answerLy,ci, PictureTagLayout.Status.EDIT);
                        Handler handler=new Handler();
                        // Posting runs the scroll on a later turn of the main loop, after this
                        // callback has added the bar.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                    saveAnswerRequest();
                } else {
                    Toast.makeText(context, getString(R.string.err_voice_load), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void submitAnswer() {
        // Posts the reply through doAsync: the progress dialog opens first, the request is built
        // and sent in the call step, and the callback closes the dialog.
        doAsync(null, context, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new Callable<ServiceResponse, String>() {
            @Override
            public ServiceResponse call(String... strings) throws Exception {
                // The list is copied into an array because the request takes ContentInfo[];
                // answerContentList itself is sent, not the explanation string.
                ContentInfo[] contentInfos=new ContentInfo[answerContentList.size()];
                for(int i=0;i<contentInfos.length;i++){
                    contentInfos[i]=answerContentList.get(i);
                }
                AddAnswerReplyRequest request = new AddAnswerReplyRequest();
                request.setAnswerId(answerId);
                // A parentId of 0 means no parent reply and is sent as null.
                request.setParent(parentId == 0 ? null : parentId);
                request.setContent(contentInfos);
                logcat.d("==request==", request.toString());
                return DefaultApiService.getDefaultApiService().addAnswerReply(request);
            }
        }, new com.pelvelix.http.Callback<ServiceResponse>() {
            @Override
            public void onCallback(ServiceResponse serviceResponse) {
                stopProgressDialog(0);
                // Code 0 counts as success: the caller receives RESULT_OK and the screen closes;
                // any other outcome keeps the draft and shows an error toast.
                if (null != serviceResponse && null != serviceResponse.getCode() && serviceResponse.getCode() == 0) {
                    Toast.makeText(context, getString(R.string.success_submit), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(context, getString(R.string.err_submit), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * pageIndex is not used; the single dialog is created on first use and shown only if it is not
     * already showing.
     */
    @Override
    public void startProgressDialog(int pageIndex) {
        if (null == myProgressDialog) {
            myProgressDialog = new ProgressDialogCustom(this);
            myProgressDialog.setMessage("");
        }
        if (!myProgressDialog.isShowing()) {
            myProgressDialog.show();
        }
    }

    /**
     * Dismisses the shared dialog when it exists.
     */
    @Override
    public void stopProgressDialog(int pageIndex) {
        if (null != myProgressDialog) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * Starts the analytics page view, paired with onPageEnd in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Every close, including the back key and the error dialogs, plays the slide-back animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    /**
     * Back closes through finish; no key reaches the superclass handler and every key returns
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
