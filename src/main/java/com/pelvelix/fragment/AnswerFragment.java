/*
 * Shows one question of a topic and records the user's answer to it in the application-wide answer
 * store. onCreateView reads the question id, position and screen size from the arguments, reuses a
 * cached root view and clears its containers. onActivityCreated then finds the QuestionInfo in the
 * application's TopicInfo, loads the stored SaveAnswerRequest for that id, and builds the body,
 * the options (a four-column grid or a vertical list), the tip and any previously saved answer
 * items. Option taps rewrite the request's answer string. Typed text, uploaded images and recorded
 * voice clips live in answerContentList, which saveAnswerRequest serializes into the request's
 * explanation and writes back to the application under the question id. Photo cropping, voice
 * recording and tag-text editing run in other activities whose results come back through
 * onActivityResult, using the label and layout remembered by the picture-tag callbacks.
 */
package com.pelvelix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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

import com.pelvelix.AppContext;
import com.pelvelix.activity.AtlasShowActivity;
import com.pelvelix.activity.CropperPhotoActivity;
import com.pelvelix.activity.PictureTagTextEditActivity;
import com.pelvelix.activity.VoiceRcdActivity;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.interfaces.DialogActionClickEventBack;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.interfaces.QuestionContentAdapter;
import com.pelvelix.util.AppConfig;
import com.pelvelix.util.HtmlBuilder;
import com.pelvelix.util.QuestinBodyFactory;
import com.pelvelix.util.StringUtil;
import com.pelvelix.util.UploadUtil;
import com.pelvelix.view.ActionDialog;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.view.VoicePlayDialog;
import com.pelvelix.widget.PictureTagLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.SaveAnswerRequest;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.LabelInfo;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.QuestionOptionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the camera, photo and voice buttons, the option views and the
 * voice bars, and as the long-click listener for voice bars. onClick and onLongClick both dispatch
 * on the clicked view's id.
 */
public class AnswerFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener{
    private final String TAG = AnswerFragment.class.getSimpleName();
    /**
     * Read from the arguments with a default of 0. It is used to find the QuestionInfo in the
     * topic and as the key for the stored answer request.
     */
    private long questionId;
    /**
     * Zero-based position of the question; the index label shows it one-based, so position 0 is
     * displayed as "1.".
     */
    private int position;
    /**
     * Set in onActivityCreated from the question type. It decides in choiseItem whether a tap
     * toggles one label within the answer string or replaces the whole answer.
     */
    private boolean isMutil;
    private View rootView;
    private ScrollView scrollView;
    private QuestionInfo questionInfo;
    
    private TextView typeView;
    private TextView indexView;
    private LinearLayout bodyLy;
    private LinearLayout optionLy;
    private TableLayout optionTableLy;
    
    private EditText answerEdit;
    private LinearLayout answerLy;
    
    private Button cameraBtn;
    private Button photoBtn;
    private Button voiceBtn;
    
    private LinearLayout hintLy;
    
    private int screenWidth;
    private int screenHeight;
    /**
     * Message codes for the height handler. SET_HEIGHT sizes a WebView to the content height
     * reported by JavaScript; RESET_HEIGHT falls back to wrap_content when no height came back.
     */
    private final int SET_HEIGHT = 10;
    private final int RESET_HEIGHT = 11;
    
    /**
     * Request codes for startActivityForResult. They must stay distinct because onActivityResult
     * dispatches on them. EDIT_VOICE is used for an answer-level voice recording and ADD_TAG_VOICE
     * for a voice attached to a picture tag.
     */
    private final int EDIT_PHOTO = 12;
    private final int ADD_TAG_PHOTO = 13;
    private final int ADD_TAG_TEXT = 14;
    private final int ADD_TAG_VOICE = 18;
    
    private final int EDIT_TAG_PHOTO = 15;
    private final int EDIT_TAG_TEXT = 16;
    private final int EDIT_VOICE = 17;
    
    /**
     * Created lazily by startProgressDialog and reused across uploads, so only one progress dialog
     * instance exists per fragment.
     */
    private ProgressDialogCustom myProgressDialog = null;
    
    /**
     * Taken from the application's answer store in onActivityCreated. Its answer field holds the
     * concatenated labels of the chosen options; its explanation holds answerContentList as JSON.
     * saveAnswerRequest does nothing while it is null.
     */
    private SaveAnswerRequest answerRequest;
    //答案内容
    private List<ContentInfo> answerContentList = new ArrayList<ContentInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The creator must supply the arguments bundle. A missing question_id becomes 0, which
        // finds a question only if one has id 0.
        questionId = getArguments().getLong("question_id", 0);
        screenWidth = getArguments().getInt("width");
        screenHeight = getArguments().getInt("height");
        position = getArguments().getInt("position");
        
        // The root view and its children are looked up only once and kept in fields. onDestroyView
        // detaches rootView from its parent so that later calls here can return the same view into
        // a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_answer, null);
        }
        if (scrollView == null) {
            scrollView = (ScrollView)rootView.findViewById(R.id.scrollview);
        }
        if (typeView == null) {
            typeView = (TextView)rootView.findViewById(R.id.type);
        }
        if (indexView == null) {
            indexView = (TextView)rootView.findViewById(R.id.index);
        }
        if (bodyLy == null) {
            bodyLy = (LinearLayout)rootView.findViewById(R.id.bodyLy);
        }
        if (optionLy == null) {
            optionLy = (LinearLayout)rootView.findViewById(R.id.optionLy);
        }
        if (optionTableLy == null) {
            optionTableLy = (TableLayout)rootView
                .findViewById(R.id.optionTableLy);
        }
        if (answerEdit == null) {
            answerEdit = (EditText)rootView.findViewById(R.id.txt);
        }
        if (answerLy == null) {
            answerLy = (LinearLayout)rootView.findViewById(R.id.answerLy);
        }
        if (hintLy == null) {
            hintLy = (LinearLayout)rootView.findViewById(R.id.hintLy);
        }

        // Listeners are registered only when a button is first found, so reusing the cached view
        // does not register them again.
        if (cameraBtn == null) {
            cameraBtn = (Button)rootView.findViewById(R.id.cameraBtn);
            cameraBtn.setOnClickListener(this);
        }
        if (photoBtn == null) {
            photoBtn = (Button)rootView.findViewById(R.id.photoBtn);
            photoBtn.setOnClickListener(this);
        }
        if (voiceBtn == null) {
            voiceBtn = (Button)rootView.findViewById(R.id.voiceBtn);
            voiceBtn.setOnClickListener(this);
        }
        
        // onActivityCreated adds the body, option and answer views again each time. Clearing them
        // here keeps a reused root view from showing every item twice.
        bodyLy.removeAllViews();
        optionLy.removeAllViews();
        optionTableLy.removeAllViews();
        answerLy.removeAllViews();
        // The watcher is detached before clearing the box. Otherwise setText("") would fire
        // afterTextChanged, drop the TEXT entry from answerContentList and save that loss. It is
        // reattached afterwards so user typing is tracked again.
        answerEdit.removeTextChangedListener(textWatcher);
        answerEdit.setText("");
        answerEdit.addTextChangedListener(textWatcher);
        
        indexView.setText((position + 1) + ".");
        
        return rootView;
    }

    /**
     * Keeps at most one TEXT entry in answerContentList in step with the edit box, and saves after
     * every change.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the edit box rather than the Editable argument; both hold the same content at
            // this point.
            String str = answerEdit.getText().toString();
            // Empty text removes the first TEXT entry, so clearing the box also clears the saved
            // text answer.
            if (TextUtils.isEmpty(str)) {
                for (int i = 0; i < answerContentList.size(); i++) {
                    if (answerContentList.get(i).getType().equals("TEXT")) {
                        answerContentList.remove(i);
                        break;
                    }
                }
            } else {
                // Non-empty text updates the existing TEXT entry, or inserts a new one at index 0
                // so text comes first in the serialized list. For example, a list of [IMAGE]
                // becomes [TEXT "a", IMAGE] after typing "a".
                ContentInfo contentInfo = null;
                for (int i = 0; i < answerContentList.size(); i++) {
                    if (answerContentList.get(i).getType().equals("TEXT")) {
                        contentInfo = answerContentList.get(i);
                        break;
                    }
                }
                if (contentInfo == null) {
                    contentInfo = new ContentInfo();
                    contentInfo.setType("TEXT");
                    contentInfo.setText(str);
                    answerContentList.add(0, contentInfo);
                } else {
                    contentInfo.setText(str);
                }
            }
            // Saves on every keystroke, so the store always matches the box.
            saveAnswerRequest();
        }
    };
    
    /**
     * Serializes answerContentList into the request's explanation and stores the request in the
     * application under questionId. It is called after every change to the answer: typing, option
     * taps, uploads, and tag or item deletions.
     */
    private void saveAnswerRequest() {
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        if (answerRequest != null) {
            // IMAGE and VOICE items and labels carry a local file path in their text until this
            // point. Blanking it here means only the uploaded URLs are serialized. The objects in
            // memory are changed too, so after the first save their text no longer holds the path.
            for(ContentInfo contentInfo : answerContentList){
                if ("IMAGE".equals(contentInfo.getType()) || "VOICE".equals(contentInfo.getType())) {
                    contentInfo.setText("");
                }
                if (contentInfo.getLabels() != null) {
                    for(LabelInfo labelInfo : contentInfo.getLabels()){
                        if ("IMAGE".equals(labelInfo.getType()) || "VOICE".equals(labelInfo.getType())) {
                            labelInfo.setText("");
                        }
                    }
                }
            }
            // The explanation becomes a JSON array of ContentInfo objects; onActivityCreated
            // parses it back with the same Gson type.
            answerRequest.setExplanation(gson.toJson(answerContentList));
            logcat.d("=====fd", answerRequest.getExplanation());
            AppContext appContext = ((AppContext)getActivity().getApplication());
            // Writing the request back under the question id is what persists the answer; nothing
            // else in this class stores it.
            appContext.setWarehouseForAnswer(questionId, answerRequest);
        }
    }
    
    /**
     * Builds the question UI once the activity exists. It needs the topic held by the application,
     * and the layout fields set in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppContext appContext = ((AppContext)getActivity()
            .getApplication());
        // With no topic, or no question matching questionId, nothing is built and answerRequest
        // stays null.
        TopicInfo topicInfo = appContext.getTopicInfo();
        if (topicInfo != null) {
            QuestionInfo[] questionInfolist = topicInfo.getQuestions();
            // Linear search that stops at the first question whose id matches. The code below
            // reads answerRequest whenever a question is found, so the store must hold a request
            // for this id.
            for(QuestionInfo questionInfo : questionInfolist){
                if (questionInfo.getId() == questionId) {
                    this.questionInfo = questionInfo;
                    answerRequest = appContext.getWarehouseForAnswer(this.questionInfo.getId());
                    break;
                }
            }
        }
        if (questionInfo != null) {
            // A null type counts as 0. Only types 1 and 3 enable multiple choice; every other
            // value, including 0, gives single choice.
            int type = questionInfo.getType() == null ? 0 : questionInfo.getType();
            typeView.setText("(" + questionInfo.getTypeName() + ")");
            // 类型1和3可多选
            switch (type) {
            case 1:
            case 3:
                isMutil = true;
                break;
            default:
                isMutil = false;
                break;
            }
            ContentInfo[] contentInfos = questionInfo.getBody();
            // Each body item is turned into a view by the factory. bodyContentAdapter lets this
            // class set up HTML items as WebViews and make images clickable.
            if (contentInfos != null && contentInfos.length > 0) {
                for(ContentInfo contentInfo : contentInfos){
                    View view = QuestinBodyFactory.bodyContent(getActivity(), contentInfo, bodyContentAdapter);
                    bodyLy.addView(view);
                }
            }
            
            //答案
            if (questionInfo.getOptions() != null && questionInfo.getOptions().length > 0) {
                // A question with options is answered by choosing labels, so the free-text box is
                // hidden.
                answerEdit.setVisibility(View.GONE);
                QuestionOptionInfo[] optionInfos = questionInfo.getOptions();
                int index = 0;
                View view = null;
                // When emptyOption is true, options are laid out in a four-column table instead of
                // a vertical list.
                if (questionInfo.getEmptyOption() != null && questionInfo.getEmptyOption()) {
                    optionLy.setVisibility(View.GONE);
                    optionTableLy.setVisibility(View.VISIBLE);
                    TableRow tableRow = null;
                    // Rounds the cell count up to a multiple of four. For example, 6 options give
                    // ceil(1.5) * 4 = 8 cells in two rows, where cells 6 and 7 are blank TextViews
                    // that keep the column widths even.
                    int count = (int)Math.ceil(optionInfos.length / 4.0f) * 4;
                    for (int i=0; i<count;i++) {
                        // A new row starts every four cells and is tagged with the index of its
                        // first cell.
                        if (i % 4 == 0) {
                            tableRow = new TableRow(getActivity());
                            tableRow.setTag(i);
                            optionTableLy.addView(tableRow
                                , new TableLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                        TableRow.LayoutParams tl = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                        if (i < optionInfos.length) {
                            QuestionOptionInfo questionOptionInfo = optionInfos[i];
                            // Each option view is tagged with its index in the options array,
                            // which choiseItem reads back. onClick dispatches by view id, so these
                            // views reach choiseItem only if their id is R.id.optionLy. The saved
                            // answer string is passed in so previously chosen options can be drawn
                            // as selected.
                            view = QuestinBodyFactory.optionLandscapeContent(getActivity(), questionOptionInfo, answerRequest.getAnswer());
                            view.setTag(index);
                            view.setOnClickListener(this);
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
                    for(QuestionOptionInfo questionOptionInfo : optionInfos){
                        // The list layout uses optonContentAdapter, so images inside options get
                        // fixed-size loading and open the options gallery when tapped.
                        view = QuestinBodyFactory.optionPortraitContent(getActivity(), questionOptionInfo, answerRequest.getAnswer(), optonContentAdapter);
                        view.setTag(index);
                        view.setOnClickListener(this);
                        optionLy.addView(view);
                        index++;
                    }
                }
            } else {
                // A question without options is answered only through the text box and
                // attachments, so both option containers are hidden.
                answerEdit.setVisibility(View.VISIBLE);
                optionLy.setVisibility(View.GONE);
                optionTableLy.setVisibility(View.GONE);
            }
            // The tip is wrapped in a TEXT ContentInfo and rendered by the same factory as the
            // body.
            if(!TextUtils.isEmpty(questionInfo.getTip())) {
                hintLy.setVisibility(View.VISIBLE);
                LinearLayout hintContainer = (LinearLayout)hintLy.findViewById(R.id.hintContainer);
                hintContainer.removeAllViews();
                ContentInfo contentInfo = new ContentInfo();
                contentInfo.setType("TEXT");
                contentInfo.setText(questionInfo.getTip());
                View view = QuestinBodyFactory.bodyContent(this.getActivity(), contentInfo, bodyContentAdapter);
                hintContainer.addView(view);
            }
            // Restores the saved answer items: images, the text and voice clips.
            String answerStr = answerRequest.getExplanation();
            if (!TextUtils.isEmpty(answerStr)) {
                try {
                    Gson gson = new GsonBuilder().create();
                    // If parsing fails, the error is logged and answerContentList keeps its
                    // current value. A null result is caught by the check below.
                    answerContentList = gson.fromJson(answerStr, new TypeToken<List<ContentInfo>>() {}.getType());
                } catch (Exception e) {
                    logcat.e(e, "答案内容解析失败");
                }
                if (answerContentList != null && answerContentList.size() > 0) {
                    answerLy.removeAllViews();
                    // IMAGE items become picture-tag layouts and VOICE items become voice bars. A
                    // TEXT item fills the edit box; the attached watcher then finds that same TEXT
                    // entry, updates it and saves, without changing the list's structure during
                    // this loop.
                    for(ContentInfo contentInfo : answerContentList){
                        if (contentInfo.getType().equals("IMAGE")) {
                            setAnswerImage(contentInfo);
                        } else if (contentInfo.getType().equals("TEXT")) {
                            answerEdit.setText(contentInfo.getText());
                        } else if (contentInfo.getType().equals("VOICE")) {
                            setAnswerVoice(contentInfo);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cameraBtn:
        case R.id.photoBtn:
            int from = 0;//0图库，1拍照
            if (v.getId() == R.id.cameraBtn) {
                from = 1;
            }
            // The file name is unique by timestamp inside the temporary question-photo directory.
            // The crop activity receives this path, and its result comes back as EDIT_PHOTO.
            String path = AppConfig.QUESTION_PHOTOT_TEMP_DIR + "/q_o_c_"+ System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(getActivity(), CropperPhotoActivity.class);
            intent.putExtra("from", from);
            intent.putExtra("is_square", false);
            intent.putExtra("max_size", 1000);
            intent.putExtra("path", path);
            startActivityForResult(intent, EDIT_PHOTO);
            // The slide transition must be set right after startActivityForResult to apply to that
            // launch.
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            break;
        case R.id.optionLy:
            choiseItem(v);
            break;
        case R.id.voiceBtn://答案语音
            Intent voiceRcdIntent = new Intent(getActivity(), VoiceRcdActivity.class);
            startActivityForResult(voiceRcdIntent, EDIT_VOICE);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//set anim
            break;
        // Tag chain built in setAnswerVoice: the bar's tag is its container view, and the
        // container's tag is the ContentInfo. Playback prefers the uploaded URL and falls back to
        // the text, which may still hold the local path.
        case R.id.voice_bar:
            View barParent = (View)v.getTag();
            ContentInfo contentInfo = (ContentInfo)barParent.getTag();
            String voiceUrl = TextUtils.isEmpty(contentInfo.getUrl()) ? contentInfo.getText() : contentInfo.getUrl();
            Dialog dialog = new VoicePlayDialog(getActivity(), voiceUrl, new VoicePlayDialog.VoicePlayComplete() {
                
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
     * A long press on a voice bar asks for confirmation, then deletes that clip. Every long press
     * is consumed, including on views that have no case here.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
        case R.id.voice_bar:
            //删除语音
            final View barParent = (View)v.getTag();
            final ContentInfo contentInfo = (ContentInfo)barParent.getTag();
            Dialog dialog = new ConfirmDialog(getActivity(), new DialogButtonsClickEventBack() {
                
                @Override
                public void okClick(Dialog dialog, Object obj) {
                    dialog.dismiss();
                    // Removes the first VOICE entry whose URL equals the pressed clip's URL, so
                    // two items with the same URL would only lose the earlier one.
                    for(int i=0;i<answerContentList.size();i++){
                        ContentInfo info = answerContentList.get(i);
                        if ("VOICE".equals(info.getType())) {
                            if (info.getUrl().equals(contentInfo.getUrl())) {
                                answerContentList.remove(i);
                                break;
                            }
                        }
                    }
                    // Removes the whole inflated container, not just the bar, and then saves so
                    // the store no longer holds the clip.
                    answerLy.removeView(barParent);
                    saveAnswerRequest();
                }
    
                @Override
                public void cancelClick(Object obj) {
                    
                }
                
            }, "确定要删除语音？", "");
            dialog.show();
            break;

        default:
            break;
        }
        // Returns true, so the long press is consumed.
        return true;
    }
    
    /**
     * Applies an option tap to the answer string and the option markers, then saves. The view's
     * tag is the option index assigned when the options were built.
     */
    private void choiseItem(View v) {
        int index = (Integer)v.getTag();
        if (questionInfo != null) {
            QuestionOptionInfo[] optionInfos = questionInfo.getOptions();
            if (optionInfos != null && optionInfos.length > 0) {
                // For multiple choice, only the tapped index is handled. If its label text already
                // occurs in the answer it is removed, otherwise it is appended. For example,
                // answer "AC" becomes "A" after tapping C, and "ACB" after tapping B. If the
                // tapped view has no label TextView, the loop does not run and the answer stays
                // unchanged.
                if (isMutil) { //复选
                    TextView labelView = (TextView)v.findViewById(R.id.label);
                    for (int i = 0; labelView != null && i < optionInfos.length; i++) {
                        QuestionOptionInfo questionOptionInfo = optionInfos[i];
                        if ( i != index) {//未选中的
                            continue;
                        }
                        if (!TextUtils.isEmpty(answerRequest.getAnswer()) && answerRequest.getAnswer().indexOf(questionOptionInfo.getLabel()) != -1) {
                            labelView.setBackgroundResource(R.drawable.ic_q_option_unselect);
                            answerRequest.setAnswer(answerRequest.getAnswer().replace(questionOptionInfo.getLabel(), ""));
                        } else {
                            labelView.setBackgroundResource(R.drawable.ic_q_option_selected);
                            if (TextUtils.isEmpty(answerRequest.getAnswer())) {
                                answerRequest.setAnswer(questionOptionInfo.getLabel());
                            } else {
                                answerRequest.setAnswer(answerRequest.getAnswer() + questionOptionInfo.getLabel());
                            }
                        }
                        break;
                    }
                    // The combined answer is normalized by StringUtil.sortString, so the same
                    // choices made in any order are stored the same way.
                    if(!TextUtils.isEmpty(answerRequest.getAnswer())) {
                        answerRequest.setAnswer(StringUtil.sortString(answerRequest.getAnswer()));
                    }
                } else { //单选
                    // For single choice, the tapped label replaces the whole answer and every
                    // other option's marker is reset to unselected.
                    for (int i = 0; i < optionInfos.length; i++) {
                        QuestionOptionInfo questionOptionInfo = optionInfos[i];
                        if ( i == index) {//选中的
                            TextView labelView = (TextView)v.findViewById(R.id.label);
                            if (labelView != null) {
                                labelView.setBackgroundResource(R.drawable.ic_q_option_selected);
                            }
                            answerRequest.setAnswer(questionOptionInfo.getLabel());
                        } else {
                            // Other options are looked up by their integer tag, first in the list
                            // layout and then row by row in the table, because only one of the two
                            // containers holds options.
                            View optionContainer = optionLy.findViewWithTag(i);
                            if (optionContainer == null) {
                                int clid = optionTableLy.getChildCount();
                                for (int j = 0; j < clid; j++) {
                                    TableRow tableRow = (TableRow)optionTableLy.getChildAt(j);
                                    optionContainer = tableRow.findViewWithTag(i);
                                    if (optionContainer != null) {
                                        break;
                                    }
                                }
                            }
                            if (optionContainer != null) {
                                TextView labelView = (TextView)optionContainer.findViewById(R.id.label);
                                if (labelView != null) {
                                    labelView.setBackgroundResource(R.drawable.ic_q_option_unselect);
                                }
                            }
                        }
                    }
                }
                
                // Saves for both modes, once per tap.
                saveAnswerRequest();
            } else {
                logcat.d("选项点击，选项为空");
            }
            
        } else {
            logcat.d("选项点击，题目为空");
        }
    }
    
    /**
     * Customizes body rendering: HTML items get the WebView setup with height reporting, and image
     * items open the body gallery when tapped. The body view is tagged with the content id, which
     * bodyImageClick reads back through the image's parent.
     */
    QuestionContentAdapter bodyContentAdapter = new QuestionContentAdapter(){
        @Override
        public void contentAdapter(Activity context, View contentView, ContentInfo contentInfo) {
            super.contentAdapter(context, contentView, contentInfo);
        }

        @Override
        public void typeForHtml(Activity context, View questionView, ContentInfo contentInfo) {
            webViewSetting((WebView)questionView, contentInfo);
        }

        @Override
        public void typeForImage(Activity context, View questionView, ContentInfo contentInfo) {
            super.typeForImage(context, questionView, contentInfo);
            ImageView imageView = (ImageView)questionView.findViewById(R.id.photo);
            imageView.setClickable(true);
            imageView.setOnClickListener(bodyImageClick);
            questionView.setTag(contentInfo.getId());
        }
    };
    
    /**
     * Prepares a WebView for question HTML. JavaScript is enabled so the page can report its
     * height. Zoom is disabled, and the view does not scroll on its own, so it scrolls with the
     * outer ScrollView.
     */
    private void webViewSetting(WebView questionView, ContentInfo contentInfo) {
        WebSettings webSettings = questionView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        questionView.setScrollContainer(false);
        // The JavaScript bridge named HTMLOUT is registered only on API 17 and later.
        // ExpWebViewClient's onPageFinished call relies on that name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            questionView.addJavascriptInterface(new JavaScriptInterface(questionView), "HTMLOUT");
        }
        questionView.setWebViewClient(new ExpWebViewClient());
        // Zero alpha makes the WebView background transparent so the screen shows through.
        questionView.setBackgroundColor(0x00000000);//设置背景色透明
        // The content is wrapped by HtmlBuilder and loaded as UTF-8 HTML with no base URL.
        questionView.loadDataWithBaseURL(null, 
            HtmlBuilder.createQuestionHtml(contentInfo.getText()),
            "text/html", 
            "UTF-8", 
            "");
    }

    /** 
     * 与js交互时用到的方法，在js里直接调用的  
     */  
    class JavaScriptInterface {
        /**
         * The WebView this bridge reports for. It travels in msg.obj so the handler resizes the
         * right view.
         */
        private WebView webView;
        public JavaScriptInterface(WebView webView) {
            this.webView = webView;
        }
        /**
         * Called from page JavaScript, which the WebView runs off the main thread. It therefore
         * only builds a Message and lets the handler resize the view on its looper. A null value
         * sends RESET_HEIGHT so the view falls back to wrap_content.
         */
        @JavascriptInterface
        public void getContentHeight(String value) {
            Bundle bundle = new Bundle();
            Message msg = new Message();
            if (value != null) {
                int webviewContentHeight =Integer.parseInt(value);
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
    
    /**
     * After the page loads, it injects script that passes document.body.scrollHeight, in CSS
     * pixels, to the HTMLOUT bridge.
     */
    class ExpWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.loadUrl("javascript:window.HTMLOUT.getContentHeight(document.body.scrollHeight);");  
        }
    }

    /**
     * Opens the gallery of all IMAGE body items, starting at the one tapped. currId comes from the
     * image parent's Long tag, which the body adapter sets.
     */
    View.OnClickListener bodyImageClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if (questionInfo != null) {
                ContentInfo[] contentList = questionInfo.getBody();
                ViewParent viewParent = v.getParent();
                long currId = viewParent == null ? 0 : (Long)((View)viewParent).getTag();
                // The position counts only images. For example, a body [TEXT, IMAGE id 5, IMAGE id
                // 9] with id 9 tapped gives two gallery entries and position 1. With no match the
                // gallery starts at 0.
                int position = 0;
                try {
                    JSONArray array = new JSONArray();
                    int i=0;
                    for(int j = 0; contentList != null && j < contentList.length; j++){
                        ContentInfo contentInfo = contentList[j];
                        if (contentInfo != null && contentInfo.getType().equals("IMAGE")) {
                            JSONObject jb = new JSONObject();
                            jb.put("url", contentInfo.getUrl());
                            jb.put("alt", "");
                            array.put(jb);
                            if (contentInfo.getId() == currId) {
                                position = i;
                            }
                            i++;
                        }
                    }
                    if (array.length() > 0) {
                        
                        Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
                        intent.putExtra("atlas", array.toString());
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
     * Option images are loaded with Picasso, resized to the option image dimensions, with the same
     * drawable as placeholder and error image. The view is tagged with the content id, which
     * optionImageClick reads through the image's parent.
     */
    QuestionContentAdapter optonContentAdapter = new QuestionContentAdapter(){
        @Override
        public void contentAdapter(Activity context, View contentView, ContentInfo contentInfo) {
            super.contentAdapter(context, contentView, contentInfo);
        }

        @Override
        public void typeForImage(final Activity context, View questionView, ContentInfo contentInfo) {
            int imgWidth = context.getResources().getDimensionPixelSize(R.dimen.question_option_img_width);
            int imgHeight = context.getResources().getDimensionPixelSize(R.dimen.question_option_img_height);
            
            ImageView imageView = (ImageView)questionView.findViewById(R.id.photo);
            imageView.setClickable(true);
            imageView.setOnClickListener(optionImageClick);
            questionView.setTag(contentInfo.getId());
            Picasso.with(context).load(contentInfo.getUrl())
            .placeholder(R.drawable.ic_question).error(R.drawable.ic_question).resize(imgWidth, imgHeight)
            .into(imageView);
        }
    };
    
    /**
     * Builds one gallery from the images of all options in option order, and starts it at the
     * tapped image's place among them. A failure while building is logged rather than thrown.
     */
    View.OnClickListener optionImageClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if (questionInfo != null) {
                QuestionOptionInfo[] questionOptionInfos = questionInfo.getOptions();
                //选中的图片，可点其它
                ViewParent viewParent = v.getParent();
                long currId = viewParent == null ? 0 : (Long)((View)viewParent).getTag();
                int position = 0;
                try {
                    JSONArray array = new JSONArray();
                    int i=0;
                    for(QuestionOptionInfo questionOptionInfo :questionOptionInfos){
                        ContentInfo[] contentList = questionOptionInfo.getContent();
                        
                        for(int j = 0; contentList != null && j < contentList.length; j++){
                            ContentInfo contentInfo = contentList[j];
                            if (contentInfo != null && contentInfo.getType().equals("IMAGE")) {
                                JSONObject jb = new JSONObject();
                                jb.put("url", contentInfo.getUrl());
                                jb.put("alt", "");
                                array.put(jb);
                                if (contentInfo.getId() == currId) {
                                    position = i;
                                }
                                i++;
                            }
                        }
                    }
                    
                    if (array.length() > 0) {
                        Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
                        intent.putExtra("atlas", array.toString());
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
     * Detaches the cached rootView from its parent. Adding a view that still has a parent throws,
     * so without this the next onCreateView could not return the same view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Handles results only when they are RESULT_OK; a cancelled sub-activity changes nothing. The
     * tag branches act only while a tag layout and label are remembered from the picture-tag
     * callbacks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Activity activity = getActivity();
        if (resultCode == Activity.RESULT_OK) {
            // The cropped photo's path is uploaded, and on success it becomes a new answer image.
            if (requestCode == EDIT_PHOTO) {
                String path = intent.getStringExtra("photo_path");
                upLoadAnswerImage(path);
            } else if (requestCode == ADD_TAG_TEXT) {
                String text = intent.getStringExtra("text");
                if (currTagLayout != null && currLabelInfo != null) {
                    currLabelInfo.setText(text);
                    currTagLayout.addPictureTag(currLabelInfo);
                    saveAnswerRequest();
                }
            } else if (requestCode == ADD_TAG_PHOTO) {
                String path = intent.getStringExtra("photo_path");
                if (currTagLayout != null && currLabelInfo != null) {
                    currLabelInfo.setText(path);
                    upLoadLabelImage(path);
                }
            } else if (requestCode == ADD_TAG_VOICE) {
                String path = intent.getStringExtra("path");
                if (currTagLayout != null && currLabelInfo != null) {
                    currLabelInfo.setText(path);
                    upLoadAmrVoice(path, true);
                }
            } else if (requestCode == EDIT_TAG_TEXT) {
                String text = intent.getStringExtra("text");
                if (currTagLayout != null && currLabelInfo != null) {
                    currLabelInfo.setText(text);
                    saveAnswerRequest();
                }
            } else if (requestCode == EDIT_VOICE) {
                String path = intent.getStringExtra("path");
                //上传录音文件
                upLoadAmrVoice(path, false);
            }
        }
    }
    

    /**
     * Creates the progress dialog once and shows it only if it is not already showing, so
     * overlapping uploads do not stack dialogs.
     */
    public void startProgressDialog(int resId) {
        if (myProgressDialog == null)
        {
            myProgressDialog = new ProgressDialogCustom(getActivity());
            myProgressDialog.setMessage("");
        }
        
        if (!myProgressDialog.isShowing()) {
            myProgressDialog.show();
        }
    }
    
    public void stopProgressDialog(int resId) {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }
    
    /**
     * Adds a picture-tag layout for an answer image, with a bottom margin, in EDIT status for the
     * TEACHER side. Its callbacks go to pictureTagEvent.
     */
    private void setAnswerImage(final ContentInfo contentInfo) {
        PictureTagLayout pictureTagLayout =
            (PictureTagLayout) ((LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.picturetaglayout, null, false);
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.setMargins(0, 0, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom));
        answerLy.addView(pictureTagLayout, rl);
        pictureTagLayout.initView(getActivity(), contentInfo,
            PictureTagLayout.Status.EDIT, PictureTagLayout.BelongTo.TEACHER, pictureTagEvent);
    }
    
    /**
     * Adds a voice bar for an answer clip. The container is tagged with the ContentInfo and the
     * bar with its container, which is the chain onClick and onLongClick read back.
     */
    private void setAnswerVoice(ContentInfo contentInfo) {
        View pictureTagLayout = 
            ((LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.q_answer_voice_bar, null, false);
        RelativeLayout voice_bar = (RelativeLayout) pictureTagLayout.findViewById(R.id.voice_bar);
        voice_bar.setOnClickListener(this);
        voice_bar.setOnLongClickListener(this);
        
        pictureTagLayout.setTag(contentInfo);
        voice_bar.setTag(pictureTagLayout);
        
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.setMargins(0, 0, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom));
        answerLy.addView(pictureTagLayout, rl);
    }
    
    /**
     * Uploads an answer photo. The progress dialog is shown before the request and hidden in the
     * callback. A success means a non-null response with code 0 and non-null data, which is used
     * as the image URL.
     */
    private void upLoadAnswerImage(final String path) {
        UploadUtil.upLoadImage(getActivity(), path, new CallEarliest<String>(){

            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new com.pelvelix.http.Callback<ServiceResponse<String>>(){

            @Override
            public void onCallback(ServiceResponse<String> response) {
                stopProgressDialog(0);
                if (response != null && response.getCode() != null && response.getCode() == 0 && response.getData() != null) {
                    ContentInfo contentInfo = new ContentInfo();
                    contentInfo.setUrl(response.getData());
                    contentInfo.setText(path);
                    contentInfo.setType("IMAGE");
                    // The image is appended after any text entry. It is saved before its view is
                    // created, so saveAnswerRequest has already blanked its text and the layout
                    // receives only the URL.
                    answerContentList.add(contentInfo);
                    saveAnswerRequest();
                    setAnswerImage(contentInfo);
                    
                    // The scroll waits 300 ms so the newly added layout has been measured before
                    // scrolling to the bottom.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                        
                    }, 300);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.err_photo_load), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Uploads a tag photo and, on success, sets the URL on currLabelInfo and adds that tag to
     * currTagLayout. Both fields are read when the callback runs, so they must still refer to the
     * tag that started the upload.
     */
    private void upLoadLabelImage(final String path) {
        UploadUtil.upLoadImage(getActivity(), path, new CallEarliest<String>(){

            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new com.pelvelix.http.Callback<ServiceResponse<String>>(){

            @Override
            public void onCallback(ServiceResponse<String> response) {
                stopProgressDialog(0);
                if (response != null && response.getCode() != null && response.getCode() == 0 && response.getData() != null) {
                    currLabelInfo.setUrl(response.getData());
                    currTagLayout.addPictureTag(currLabelInfo);
                    saveAnswerRequest();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.err_photo_load), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * Uploads an AMR recording. isTagVoice chooses between filling the remembered tag label and
     * appending a new VOICE answer item with its bar. Both success branches end in one save.
     */
    private void upLoadAmrVoice(final String path, final boolean isTagVoice) {
        UploadUtil.upLoadAmrVoice(getActivity(), path, new CallEarliest<String>(){

            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        }, new com.pelvelix.http.Callback<ServiceResponse<String>>(){

            @Override
            public void onCallback(ServiceResponse<String> response) {
                stopProgressDialog(0);
                if (response != null && response.getCode() != null && response.getCode() == 0 && response.getData() != null) {
                    if (isTagVoice) {
                        currLabelInfo.setUrl(response.getData());
                        currTagLayout.addPictureTag(currLabelInfo);
                    } else {
                        ContentInfo contentInfo = new ContentInfo();
                        contentInfo.setUrl(response.getData());
                        contentInfo.setText(path);
                        contentInfo.setType("VOICE");
                        answerContentList.add(contentInfo);
                        setAnswerVoice(contentInfo);
                        
                        Handler handler = new Handler();
                        // Posted rather than run directly, so the scroll happens after the new
                        // voice bar has been added to the layout.
                        handler.post(new Runnable(){

                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                            
                        });
                    }
                    
                    saveAnswerRequest();
                    
                } else {
                    Toast.makeText(getActivity(), getString(R.string.err_voice_load), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Created when the fragment is constructed, so it runs messages on that thread's looper; the
     * JavaScript bridge relies on this to change view sizes.
     */
    Handler handler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            // Message.getData() creates an empty Bundle when none was set, so the bundle checks
            // below always pass.
            Bundle bundle = msg.getData();
            switch(msg.what) {
            case SET_HEIGHT:
                if(bundle != null) {
                    int webviewContentHeight = bundle.getInt("height");
                    WebView webView = (WebView) msg.obj;
                    ViewGroup.LayoutParams lp=webView.getLayoutParams();
                    // Converts CSS pixels to device pixels. For example, a height of 300 at
                    // density 2.0 gives 600 px.
                    lp.height=(int) (webviewContentHeight * getResources().getDisplayMetrics().density);
                    webView.setLayoutParams(lp);  
                }
                break;
            case RESET_HEIGHT:
                if(bundle != null) {
                    WebView webView = (WebView) msg.obj;
                    ViewGroup.LayoutParams lp=webView.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    webView.setLayoutParams(lp);  
                }
                break;
            }
            
        }
    };
    
    /**
     * The tag being added or viewed, and the layout it belongs to. Both are set by the picture-tag
     * callbacks before a sub-activity or dialog starts. Results and upload callbacks read them, so
     * starting another tag action before a result returns redirects that result.
     */
    private LabelInfo currLabelInfo;
    private PictureTagLayout currTagLayout;
    /**
     * Receives tag actions from each answer image layout. Add and show actions pick a sub-activity
     * or dialog by label type; deletion and tag changes save the answer list.
     */
    PictureTagLayout.PictureTagEvent pictureTagEvent = new PictureTagLayout.PictureTagEvent() {
        
        @Override
        public void onClickBgView(PictureTagLayout tagLayout) {
        }
        
        @Override
        public void doubleClickBgView(PictureTagLayout tagLayout) {
        }
        
        // A TEXT tag opens the text editor. An IMAGE tag offers a two-item choice whose index is
        // passed as "from", matching onClick's convention of 0 for the gallery and 1 for the
        // camera. A VOICE tag opens the recorder.
        @Override
        public void addPictureTag(PictureTagLayout tagLayout, LabelInfo labelInfo) {
            currTagLayout = tagLayout;
            currLabelInfo = labelInfo;
            if ("TEXT".equals(labelInfo.getType())) {
                Intent intent = new Intent(getActivity(), PictureTagTextEditActivity.class);
                intent.putExtra("title", getResources().getString(R.string.tag_content));
                intent.putExtra("can_edit", true);
                startActivityForResult(intent, ADD_TAG_TEXT);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else if ("IMAGE".equals(labelInfo.getType())) {
                List<String> acts = new ArrayList<String>();
                acts.add("图库");
                acts.add("拍照");
                Dialog dialog = new ActionDialog(getActivity(), acts, new DialogActionClickEventBack() {

                    @Override
                    public void actionClick(Dialog dialog, int index) {
                        dialog.dismiss();
                        String path = AppConfig.QUESTION_PHOTOT_TEMP_DIR + "/q_o_c_"+ System.currentTimeMillis() + ".jpg";
                        Intent intent = new Intent(getActivity(), CropperPhotoActivity.class);
                        intent.putExtra("from", index);
                        intent.putExtra("is_square", false);
                        intent.putExtra("max_size", 1000);
                        intent.putExtra("path", path);
                        startActivityForResult(intent, ADD_TAG_PHOTO);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }

                    @Override
                    public void cancelClick(Dialog dialog) {
                        
                    }
                }, "请选择图片");
                dialog.show();
            } else if ("VOICE".equals(labelInfo.getType())) {
                Intent intent = new Intent(getActivity(), VoiceRcdActivity.class);
                startActivityForResult(intent, ADD_TAG_VOICE);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }
        
        // Opens an existing tag. TEXT opens the editor with its current text, IMAGE opens a
        // one-image gallery, and VOICE plays the clip. Both media types prefer the uploaded URL
        // and fall back to the text.
        @Override
        public void showPictureTagContent(PictureTagLayout tagLayout, LabelInfo labelInfo) {
            currTagLayout = tagLayout;
            currLabelInfo = labelInfo;
            if ("TEXT".equals(labelInfo.getType())) {
                Intent intent = new Intent(getActivity(), PictureTagTextEditActivity.class);
                intent.putExtra("title", getResources().getString(R.string.tag_content));
                intent.putExtra("text", currLabelInfo.getText());
                intent.putExtra("can_edit", true);
                startActivityForResult(intent, EDIT_TAG_TEXT);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else if ("IMAGE".equals(labelInfo.getType())) {
                JSONArray array = new JSONArray();
                JSONObject jb = new JSONObject();
                try {
                    jb.put("url", TextUtils.isEmpty(currLabelInfo.getUrl()) ? currLabelInfo.getText(): currLabelInfo.getUrl());
                    jb.put("alt", "");
                    array.put(jb);
                    
                    Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
                    intent.putExtra("atlas", array.toString());
                    intent.putExtra("position", 0);
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else if ("VOICE".equals(labelInfo.getType())) {
                String voiceUrl = TextUtils.isEmpty(currLabelInfo.getUrl()) ? currLabelInfo.getText(): currLabelInfo.getUrl();
                Dialog dialog = new VoicePlayDialog(getActivity(), voiceUrl, new VoicePlayDialog.VoicePlayComplete() {
                    
                    @Override
                    public void complete() {
                    }
                });
                dialog.show();
            }
        }
        
        // Removes the image's ContentInfo from the answer list and its layout from the screen,
        // then saves so the store drops it too.
        @Override
        public void deletePicture(PictureTagLayout tagLayout) {
            answerContentList.remove(tagLayout.getContentInfo());
            answerLy.removeView(tagLayout);
            saveAnswerRequest();
        }
        // Only re-serializes the answer list, so the stored request reflects the tag change made
        // in this layout.
        @Override
        public void deleteTag(PictureTagLayout tagLayout) {
            saveAnswerRequest();
        }
        @Override
        public void updateTagPosition(PictureTagLayout tagLayout) {
            saveAnswerRequest();
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics timing for this page under the class name; onPause ends it with the
        // same name.
        MobclickAgent.onPageStart(TAG); // 统计页面
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
