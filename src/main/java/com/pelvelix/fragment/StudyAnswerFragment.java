/*
 * Shows one question from the topic held by AppContext and records the learner's answer to it.
 * onCreateView reads the arguments and reuses cached views. onActivityCreated finds the matching
 * QuestionInfo, loads its stored SaveAnswerRequest, and builds the body, options (a vertical list
 * or a four-column table), hint, explanation and any saved free answer. Option clicks, text edits,
 * uploaded images and voices, and picture-tag changes all update either the request's answer
 * string or answerContentList, and each path ends in saveAnswerRequest, which writes the list as
 * JSON back into AppContext. Crop, record and tag-text screens are started for a result and routed
 * by request code in onActivityResult, with currTagLayout and currLabelInfo carrying the tag being
 * edited across that round trip.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.JavascriptInterface;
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
import com.pelvelix.http.Callback;
import com.pelvelix.interfaces.DialogActionClickEventBack;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.interfaces.QuestionContentAdapter;
import com.pelvelix.util.AppConfig;
import com.pelvelix.util.HtmlBuilder;
import com.pelvelix.util.QuestinBodyFactory;
import com.pelvelix.util.UploadUtil;
import com.pelvelix.view.ActionDialog;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.view.VoicePlayDialog;
import com.pelvelix.widget.PictureTagLayout;
import com.pelvelix.widget.PictureTagLayout.BelongTo;
import com.pelvelix.widget.PictureTagLayout.PictureTagEvent;
import com.pelvelix.widget.PictureTagLayout.Status;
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
 * Serves as its own click listener for the option views, the confirm button, the camera, photo and
 * voice buttons and the voice bars, and as the long-click listener that deletes voice bars.
 */
public class StudyAnswerFragment extends BaseFragment implements OnClickListener, OnLongClickListener {
    
	private final String TAG = StudyAnswerFragment.class.getSimpleName();
	
	/**
	 * These are message codes for handler. SET_HEIGHT carries a measured page height in the
	 * message bundle, and RESET_HEIGHT falls back to wrap_content; msg.obj holds the WebView to
	 * resize in both cases.
	 */
	private final int SET_HEIGHT = 10;
	private final int RESET_HEIGHT = 11;
	
	/**
	 * These are request codes for startActivityForResult, matched in onActivityResult, so their
	 * values must stay distinct.
	 */
	private final int EDIT_PHOTO = 12; // 答案添加图片
	private final int ADD_TAG_PHOTO = 13; // 添加图片标签
	private final int ADD_TAG_TEXT = 14; // 添加文字标签
	private final int ADD_TAG_VOICE = 18; // 添加语音标签
	private final int EDIT_TAG_PHOTO = 15;
	private final int EDIT_TAG_TEXT = 16; // 编辑文字标签
	private final int EDIT_VOICE = 17; // 答案添加语音
	
	/**
	 * Read from the arguments in onCreateView, with 0 when absent. It picks the QuestionInfo from
	 * the topic and is the key under which the answer is stored in AppContext.
	 */
	private long questionId;
	/**
	 * A zero-based index, shown to the user as position + 1.
	 */
	private int position;
	private int screenWidth;
	private int screenHeight;
	private QuestionInfo questionInfo;
	/**
	 * Shared per question through AppContext. Its answer holds the chosen option labels joined
	 * together, for example "AC", and its explanation holds answerContentList serialised as JSON.
	 */
	private SaveAnswerRequest answerRequest;
	/**
	 * Holds the ordered parts of a free answer: the TEXT entry that the watcher inserts at index
	 * 0, plus IMAGE and VOICE entries appended after successful uploads. onActivityCreated
	 * replaces the whole list when it parses a saved explanation.
	 */
	private List<ContentInfo> answerContentList = new ArrayList<ContentInfo>();
	/**
	 * Set to true for question types 1 and 3. It makes option clicks toggle labels instead of
	 * locking in a single choice.
	 */
	private boolean isMutil;
	private View rootView;
	private TextView typeView;
	private TextView indexView;
	private LinearLayout bodyLy;
	private LinearLayout optionLy;
	private TableLayout optionTableLy;
	private EditText answerEdit;
	private LinearLayout hintLy;
	private Button mutilOkBtn;
	private LinearLayout explainLy;
	private LinearLayout answerLy;
	private ScrollView scrollView;
	private Button cameraBtn;
	private Button photoBtn;
	private Button voiceBtn;
	private PictureTagLayout currTagLayout; //正在编辑批注的图片
	private LabelInfo currLabelInfo;//正在编辑的标签
	
	/**
	 * 修改编辑输入框，应保存到对象中
	 */
	 TextWatcher textWatcher = new TextWatcher() {
         
         @Override
         public void onTextChanged(CharSequence s, int start, int before,
                 int count) {
         }
         
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,
                 int after) {
         }
         
         @Override
         public void afterTextChanged(Editable s) {
        	 
        	  // Keeps the TEXT entry in step with the editor. Empty text removes the first TEXT
        	  // entry. Non-empty text updates that entry, or creates one if none exists. For
        	  // example, a list holding [IMAGE] becomes [TEXT "a", IMAGE] after typing "a" and
        	  // returns to [IMAGE] once the text is cleared.
        	  ContentInfo contentInfo = null;
        	  String answerText = answerEdit.getText().toString();
              if(TextUtils.isEmpty(answerText)){
            	  for(int i=0; i<answerContentList.size(); i++){
                	  if(answerContentList.get(i).getType().equals("TEXT")){
                		  answerContentList.remove(i); 
                		  break;
                	  }
                  }
              }else{
            	  
	        	  //先找到Text对象
	        	  for(int i=0; i<answerContentList.size(); i++){
	        		  if(answerContentList.get(i).getType().equals("TEXT")){
	        			  contentInfo  = answerContentList.get(i); 
	        			  break;
	        		  }
	        	  }
	        	  if(contentInfo == null){
	        		  contentInfo = new ContentInfo();
	        		  contentInfo.setType("TEXT");
	        		  contentInfo.setText(answerText);
	        		  // A new text entry goes in at the front, so the text comes before any media
	        		  // already attached in the saved JSON.
	        		  answerContentList.add(0, contentInfo);
	        	  }else{
	        		  contentInfo.setText(answerText);
	        	  }
	        	  
	        	  
              }
        	 
        	 // The answer is saved after every change, so AppContext always holds the latest text
        	 // even if the user leaves without confirming.
        	 saveAnswerRequest();
         }
     };
     
     /**
      * 编辑区的图片
      */
     private void setAnswerImage(ContentInfo contentInfo) {
 		// Inflates a PictureTagLayout, appends it to the answer area with a bottom margin, and
 		// initialises it in EDIT mode with pictureTagEvent, so tag additions, moves and deletions
 		// come back to this fragment.
 		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		PictureTagLayout pictureTagLayout = (PictureTagLayout) inflater.inflate(R.layout.picturetaglayout, null, false);
 		
 		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
 				LayoutParams.WRAP_CONTENT);
 		lp.setMargins(0, 0, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom));
 		answerLy.addView(pictureTagLayout, lp);

 		pictureTagLayout.initView(getActivity(), contentInfo, Status.EDIT, BelongTo.TEACHER, pictureTagEvent);
 	}
     
     /**
      * 编辑区的语音
      */
     private void setAnswerVoice(ContentInfo contentInfo) {
 		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		View voiceBarLayout = inflater.inflate(R.layout.q_answer_voice_bar, null, false);
 		// Only the inner voice_bar view receives click and long-click events. It reaches the data
 		// in two steps, through the outer layout and then the ContentInfo.
 		RelativeLayout voiceBarLy = (RelativeLayout) voiceBarLayout.findViewById(R.id.voice_bar);
 		voiceBarLy.setOnClickListener(this);
 		voiceBarLy.setOnLongClickListener(this);
 		// The ContentInfo is stored on the outer layout, and the outer layout on the clickable
 		// bar. onClick and onLongClick follow bar, then layout, then ContentInfo, and deletion
 		// removes the outer layout from answerLy.
 		voiceBarLayout.setTag(contentInfo);
 		voiceBarLy.setTag(voiceBarLayout);
 		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
 				LayoutParams.WRAP_CONTENT);
 		lp.setMargins(0, 0, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom));
 		answerLy.addView(voiceBarLayout, lp);
 	}
     
     
     /**
      * The JavaScript bridge registered as "HTMLOUT" in webViewSetting. It keeps its own WebView
      * so the handler knows which view to resize when the page reports its height.
      */
     class JavaScriptInterface {

         private WebView webView;

         /** Instantiate the interface for the given WebView */
         public JavaScriptInterface(WebView webView) {
             this.webView = webView;
         }

		/** 获取内容高度 */
		@JavascriptInterface
		public void getContentHeight(String heightStr) {
			 // Methods marked @JavascriptInterface are called off the UI thread, so the resize is
			 // sent as a message to handler, which was created on the main thread, rather than
			 // done here.
			 Bundle bundle = new Bundle();
			 Message msg = new Message();
			 if(heightStr!=null){
	          	   // The page passes document.body.scrollHeight in CSS pixels, for example "240".
	          	   // The handler scales this value to device pixels.
	          	   int webviewContentHeight = Integer.parseInt(heightStr);
	          	 logcat.d(">>>>webview>>>>", "="+webviewContentHeight);
	          	   bundle.putInt("height", webviewContentHeight);
	          	   msg.what = SET_HEIGHT;
	          	   msg.obj = webView;
	          	   msg.setData(bundle);
	          	   handler.sendMessage(msg);
			 }else{
				 Log.e("AnswerActivity", "\u53d6webview\u5185\u5bb9\u9ad8\u5ea6\u5931\u8d25");
           	     msg.what = RESET_HEIGHT;
           	     msg.obj = webView;
           	     handler.sendMessage(msg);
			 }
		}
     }
     
     class ExpWebViewClient extends WebViewClient {
  		@Override
  		public void onPageFinished(WebView view, String url) {
  			super.onPageFinished(view, url);
  			// Runs once the page has loaded, so scrollHeight reflects the full rendered content,
  			// and reports it through the bridge.
  			view.loadUrl("javascript:window.HTMLOUT.getContentHeight(document.body.scrollHeight);");  
  			
  		}
  		
  	}
  	
  	/**
  	 * 自定义的Handler
  	 */
  	 Handler handler = new Handler() {
  		public void handleMessage(Message msg) {
  			// Message.getData creates an empty Bundle when none was set, so the RESET_HEIGHT
  			// branch also gets a non-null bundle.
  			Bundle bundle = msg.getData();
  			switch (msg.what) {
  			case SET_HEIGHT:
  				if(bundle!=null){
  					int webviewContentHeight = bundle.getInt("height");
  					WebView questionView = (WebView) msg.obj;
  					ViewGroup.LayoutParams lp = questionView.getLayoutParams();
  					// Converts CSS pixels to device pixels. A height of 240 at a density of 2.0
  					// gives 480 px, so the WebView shows all of its content inside the outer
  					// ScrollView.
  					lp.height = (int) (webviewContentHeight
  							* getResources().getDisplayMetrics().density);
  					questionView.setLayoutParams(lp);
  				}
  				break;
			case RESET_HEIGHT:
				if(bundle!=null){
  					WebView questionView = (WebView) msg.obj;
  					ViewGroup.LayoutParams lp = questionView.getLayoutParams();
  					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
  					questionView.setLayoutParams(lp);
  				}
				break;
  			default:
  				break;
  			}
  		};
  	};
  	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * createView时 获取题目ID 设值
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments are re-read every time the view is created, even when the cached rootView
		// is reused.
		questionId = getArguments().getLong("question_id",0);
		screenWidth = getArguments().getInt("width");
		screenHeight = getArguments().getInt("height");
		position = getArguments().getInt("position");
		
		// rootView and its child references survive view re-creation. Each lookup, and each
		// listener registration, happens only the first time; onDestroyView detaches rootView so
		// it can be returned again here.
		if (rootView == null) {
        	rootView = inflater.inflate(R.layout.fragment_answer, null);
		}
        if(scrollView == null) {
        	scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
		}
        if(typeView == null) {
        	typeView = (TextView) rootView.findViewById(R.id.type);
		}
        if(indexView == null) {
        	indexView = (TextView) rootView.findViewById(R.id.index);
		}
        if(bodyLy == null) {
        	bodyLy = (LinearLayout) rootView.findViewById(R.id.bodyLy);
		}
        if (optionLy == null) {
        	optionLy = (LinearLayout) rootView.findViewById(R.id.optionLy);
        }
        if (optionTableLy == null) {
        	optionTableLy = (TableLayout) rootView.findViewById(R.id.optionTableLy);
        }
        if (answerEdit == null) {
        	answerEdit = (EditText) rootView.findViewById(R.id.txt);
		}
        if (answerLy == null) {
        	answerLy = (LinearLayout) rootView.findViewById(R.id.answerLy);
		}
        if (hintLy == null) {
        	hintLy = (LinearLayout) rootView.findViewById(R.id.hintLy);
		}
        if (mutilOkBtn == null) {
        	mutilOkBtn = (Button) rootView.findViewById(R.id.okMulitBtn);
        	mutilOkBtn.setOnClickListener(this);
		}
        if (explainLy == null) {
        	explainLy = (LinearLayout) rootView.findViewById(R.id.explainLy);
		}
        
        if (cameraBtn == null) {
        	cameraBtn = (Button) rootView.findViewById(R.id.cameraBtn);
        	cameraBtn.setOnClickListener(this);
		}
        
        if (photoBtn == null) {
        	photoBtn = (Button) rootView.findViewById(R.id.photoBtn);
        	photoBtn.setOnClickListener(this);
		}
        
        if (voiceBtn == null) {
        	voiceBtn = (Button) rootView.findViewById(R.id.voiceBtn);
        	voiceBtn.setOnClickListener(this);
		}
        
        // The dynamic containers are cleared so that onActivityCreated can rebuild them without
        // duplicating views from a previous pass.
        bodyLy.removeAllViews();
        optionLy.removeAllViews();
        optionTableLy.removeAllViews();
        answerLy.removeAllViews();
        // The watcher is removed before the editor is cleared. If it were still attached,
        // afterTextChanged would see empty text, drop the TEXT entry and save that loss; it is
        // re-added so later edits are tracked.
        answerEdit.removeTextChangedListener(textWatcher);
        answerEdit.setText("");
        answerEdit.addTextChangedListener(textWatcher);
        // Position 0 is shown as "1.".
        indexView.setText((position+1)+".");
        
        return rootView;
	}
	
	
	
	private void saveAnswerRequest(){
		GsonBuilder gsonb = new GsonBuilder();
	    Gson gson = gsonb.create();
	    // Saving does nothing until onActivityCreated has loaded a request for this question.
	    if(answerRequest!=null){
	    	for(ContentInfo contentInfo : answerContentList){
		    	if("IMAGE".equals(contentInfo.getType())||
		    			"VOICE".equals(contentInfo.getType())){
		    		// IMAGE and VOICE entries, and tags of those types, hold a local file path in
		    		// text until they are saved. Clearing it here means the stored JSON keeps only
		    		// the server url. Playback and viewing then use the url, because they fall
		    		// back to text only when the url is empty.
		    		contentInfo.setText("");
		    	}
		    	if(contentInfo.getLabels()!=null){
		    		for(LabelInfo labelInfo : contentInfo.getLabels()){
		    			if("IMAGE".equals(labelInfo.getType())||
		    					"VOICE".equals(labelInfo.getType())){
		    				labelInfo.setText("");
		    			}
		    		}
		    	}
	    	}
	    	// Gson serialises the whole list in order, text first if present, and the result
	    	// becomes the request's explanation.
	    	answerRequest.setExplanation(gson.toJson(answerContentList));
	    	logcat.d("=====exp", answerRequest.getExplanation());
	    	AppContext app = (AppContext)getActivity().getApplication();
	    	// The request is stored under questionId, which is the same key onActivityCreated
	    	// passes to getWarehouseForAnswer.
	    	app.setWarehouseForAnswer(questionId, answerRequest);
	    }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		AppContext app = (AppContext) getActivity().getApplication();
        // Finds the question whose id equals questionId among the topic's questions. The stored
        // answer request is fetched only when a match is found, and the rest is skipped if
        // questionInfo stays null.
        TopicInfo topicInfo = app.getTopicInfo();
        if(topicInfo!=null){
        	// 取前一页传过来的题目
	        QuestionInfo[] questionInfolist = topicInfo.getQuestions();
	        for(QuestionInfo info : questionInfolist){
	    		if(info.getId()==questionId){
	    			this.questionInfo = info;
	    			answerRequest = app.getWarehouseForAnswer(questionInfo.getId());
	    			break;
	    		}
	        }
        }
        if (questionInfo != null) {

			int type = 0;
			// A null type is treated as 0, which falls into the single-choice default branch.
			if (questionInfo.getType() == null) {
				type = 0;
			} else {
				type = questionInfo.getType().intValue();
			}
			typeView.setText("(" + questionInfo.getTypeName() + ")");
			switch (type) {
			case 1:
			case 3:
				isMutil = true;
				mutilOkBtn.setVisibility(View.VISIBLE);
				break;
			default:
				isMutil = false;
				mutilOkBtn.setVisibility(View.GONE);
				break;
			}
			
			boolean isAnswered = false; 
			// 题目内容
			if(!TextUtils.isEmpty(answerRequest.getAnswer())){
				isAnswered = true;
				mutilOkBtn.setVisibility(View.GONE);
			}
			ContentInfo[] contentInfos = questionInfo.getBody();
			if (contentInfos != null && contentInfos.length > 0) {
				for (ContentInfo contentInfo : contentInfos) {
					// The factory builds one view per body part. bodyContentAdapter hooks in HTML
					// rendering and clickable images.
					View view = QuestinBodyFactory.bodyContent(this.getActivity(), contentInfo, bodyContentAdapter);
					bodyLy.addView(view);
				}
			}
			// 选项内容
			if (questionInfo.getOptions() != null
					&& questionInfo.getOptions().length > 0) {
				// A question with options has no free-text editor.
				answerEdit.setVisibility(View.GONE);
				QuestionOptionInfo[] optionInfos = questionInfo.getOptions();
				int i = 0;
				int space = getResources().getDimensionPixelSize(R.dimen.article_list_line_space);
				// emptyOption selects a grid of four columns per row.
				if(questionInfo.getEmptyOption()!=null&&questionInfo.getEmptyOption()){
				    optionLy.setVisibility(View.GONE);
					optionTableLy.setVisibility(View.VISIBLE);
					// The cell count is rounded up to a multiple of 4. Six options give ceil(6 /
					// 4) × 4 = 8 cells, and the last two are filled with empty TextViews so every
					// row has four equal columns.
					int total = (int)Math.ceil(optionInfos.length/4f)*4;
					TableRow tr = null;
					for(int j=0;j<total;j++){
						// A new TableRow starts at every fourth cell: 0, 4, 8 and so on.
						if(j%4==0){
							tr = new TableRow(getActivity());
							optionTableLy.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						}
						TableRow.LayoutParams tl = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						tl.setMargins(space, space, space, space);
						if(j<optionInfos.length){
							QuestionOptionInfo option = optionInfos[j];
							View view1 = QuestinBodyFactory.optionLandscapeContent(getActivity(), option, answerRequest.getAnswer());
							// The tag is the option's index in getOptions(). choiseItem reads it
							// back, and findViewWithTag(j) finds the view by an equal Integer.
							view1.setTag(i);
							if(!isAnswered){
								view1.setOnClickListener(this);
							}
							tr.addView(view1, tl);
							i++;
							markOption(view1, answerRequest.getAnswer(), option);
						}else{
							TextView emptyView = new TextView(getActivity());
							tr.addView(emptyView, tl);
						}
					}
				}else{
					// Without emptyOption, the options are stacked vertically through
					// optonContentAdapter, which loads option images at a fixed size.
					optionLy.setVisibility(View.VISIBLE);
					optionTableLy.setVisibility(View.GONE);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lp.setMargins(space, space, space, space);
					for (QuestionOptionInfo optionInfo : optionInfos) {
						View view1 = QuestinBodyFactory.optionPortraitContent(getActivity(), optionInfo,
								answerRequest.getAnswer(), optonContentAdapter);
						view1.setTag(i);
						if(!isAnswered){
							view1.setOnClickListener(this);
						}
						optionLy.addView(view1, lp);
						i++;
						markOption(view1, answerRequest.getAnswer(), optionInfo);
					}
				}
			} else {
				// A question without options is answered as free content. The editor is shown, and
				// the confirm button locks it later.
				answerEdit.setVisibility(View.VISIBLE);
				optionLy.setVisibility(View.GONE);
				optionTableLy.setVisibility(View.GONE);
				mutilOkBtn.setVisibility(View.VISIBLE);
				
			}
			// 提示
			if (!TextUtils.isEmpty(questionInfo.getTip())) {
				hintLy.setVisibility(View.VISIBLE);
				LinearLayout hintContainer = (LinearLayout) hintLy.findViewById(R.id.hintContainer);
				hintContainer.removeAllViews();
				// The tip text is wrapped as a TEXT ContentInfo, so it renders through the same
				// factory and adapter as the body.
				ContentInfo contentInfo = new ContentInfo();
				contentInfo.setType("TEXT");
				contentInfo.setText(questionInfo.getTip());
				View view = QuestinBodyFactory.bodyContent(getActivity(), contentInfo, bodyContentAdapter);
				hintContainer.addView(view);
			}

			ContentInfo[] contentInfos1 = questionInfo.getExplanation();
			if (contentInfos1 != null && contentInfos1.length > 0) {
				LinearLayout expContainer = (LinearLayout) explainLy.findViewById(R.id.explainContainer);
				expContainer.removeAllViews();
				for (ContentInfo contentInfo : contentInfos1) {
					View view = QuestinBodyFactory.bodyContent(this.getActivity(), contentInfo, bodyContentAdapter);
					expContainer.addView(view);
				}
				// The explanation is built in every case but made visible only once answered.
				// Otherwise choiseItem or mutilChoiseOk reveals it.
				if(isAnswered){
					explainLy.setVisibility(View.VISIBLE);
				}
			}
			String answerStr = answerRequest.getExplanation();
			if(!TextUtils.isEmpty(answerStr)){
				try {
					GsonBuilder gsonb = new GsonBuilder();
	                Gson gson = gsonb.create();
	                // A saved explanation is parsed back into the content list. If parsing fails,
	                // the error is logged and the current list is kept.
	                answerContentList = gson.fromJson(answerStr, new TypeToken<List<ContentInfo>>() {}.getType());
				} catch (Exception e) {
					logcat.e(e, "\u7b54\u6848\u5185\u5bb9\u89e3\u6790\u5931\u8d25");
				}
				if(answerContentList!=null&&answerContentList.size()>0){
					answerLy.removeAllViews();
					// Each saved entry is rebuilt in order. IMAGE and VOICE entries become views
					// in the answer area, and TEXT goes into the editor.
					for(ContentInfo info : answerContentList){
						if(info.getType().equals("IMAGE")){
							setAnswerImage(info);
						}else if(info.getType().equals("TEXT")){
							String answer = info.getText();
							// The watcher is attached at this point, so setText runs
							// afterTextChanged. That finds the same TEXT entry, sets the same text
							// again, and saves.
							answerEdit.setText(answer);
							boolean enable;
							// Saved non-empty text means the answer was already given. The editor
							// is then locked and the confirm button hidden; empty text leaves both
							// usable.
							if(TextUtils.isEmpty(answer)){
								enable = true;
								mutilOkBtn.setVisibility(View.VISIBLE);
							}else{
								enable = false;
								mutilOkBtn.setVisibility(View.GONE);
							}
							answerEdit.setEnabled(enable);
							answerEdit.setFocusable(enable);
							answerEdit.setFocusableInTouchMode(enable);
						}else if(info.getType().equals("VOICE")){
							setAnswerVoice(info);
						}
					}
				}
			}

		}
	}
	
	private void markOption(View v , String answer , QuestionOptionInfo option){
		// An option is marked selected when its label appears anywhere in the answer string. With
		// "AC", A and C show the selected icon and B does not. Correct options turn blue only once
		// some answer exists.
		if(TextUtils.isEmpty(answer)){
			TextView labelView = (TextView)v.findViewById(R.id.label);
			labelView.setBackgroundResource(R.drawable.ic_q_option_unselect);
		}else{
			TextView labelView = (TextView)v.findViewById(R.id.label);
			if(TextUtils.isEmpty(answer)||answer.indexOf(option.getLabel())==-1){
				labelView.setBackgroundResource(R.drawable.ic_q_option_unselect);
			}else{
				labelView.setBackgroundResource(R.drawable.ic_q_option_selected);
			}
			if(option.getCurrect()!=null&&option.getCurrect()){
				v.setBackgroundColor(getResources().getColor(R.color.font_blue));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Option views built by the factory report the id optionLy, whether they sit in the
			// list or in the table.
			case R.id.optionLy:{
				choiseItem(v);
				break;
			}
			case R.id.okMulitBtn:{
				mutilChoiseOk();
				break;
			}
			case R.id.cameraBtn:
			case R.id.photoBtn:{
				// The "from" extra tells the cropper where to get the picture: 1 for the camera
				// button, 0 for the photo button.
				int fromType = 0;
				if (v.getId() == R.id.cameraBtn) {
					// 拍照
					fromType = 1;
				} else {
					// 相册
					fromType = 0;
				}

				// The output file is named with the current time in milliseconds inside the app's
				// temp folder. The cropper returns the final file as "photo_path".
				String outPutPath = AppConfig.QUESTION_PHOTOT_TEMP_DIR + "/q_o_c_" + System.currentTimeMillis() + ".jpg";
				Intent intent = new Intent(getActivity(), CropperPhotoActivity.class);
				intent.putExtra("from", fromType);
				intent.putExtra("is_square", false);
				intent.putExtra("max_size", 1000);
				intent.putExtra("path", outPutPath);
				startActivityForResult(intent, EDIT_PHOTO);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
			case R.id.voiceBtn:{
				Intent intent = new Intent(getActivity(), VoiceRcdActivity.class);
				startActivityForResult(intent, EDIT_VOICE);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
			case R.id.voice_bar:{
				View voiceBarLayout = (View) v.getTag();
				ContentInfo contentInfo = (ContentInfo) voiceBarLayout.getTag();
				// 播音频
				String filePath = TextUtils.isEmpty(contentInfo.getUrl()) ? contentInfo
						.getText() : contentInfo.getUrl();
				Dialog dialog = new VoicePlayDialog(getActivity(), filePath, new VoicePlayDialog.VoicePlayComplete() {

					@Override
					public void complete() {

					}
				});
				dialog.show();
				break;
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.voice_bar:{
			final View voiceBarLayout = (View) v.getTag();
			final ContentInfo contentInfo = (ContentInfo) voiceBarLayout.getTag();
			// Long-pressing a voice bar asks for confirmation. Returning true consumes the
			// gesture, so the bar's click does not also start playback.
			Dialog dialog = new ConfirmDialog(getActivity(),
					new DialogButtonsClickEventBack() {

				@Override
				public void okClick(Dialog dialog, Object t) {
					dialog.dismiss();
					//删除录音
					for(int i=0;i< answerContentList.size();i++){
						ContentInfo _contentInfo = answerContentList.get(i);
						if("VOICE".equals(_contentInfo.getType())){
							// The entry to delete is matched by url, not by object identity. The
							// first VOICE entry with the same url is removed, then the view is
							// removed and the answer saved.
							if(_contentInfo.getUrl().equals(contentInfo.getUrl())){
								answerContentList.remove(i);
								break;
							}
						}
					}
					answerLy.removeView(voiceBarLayout);
					saveAnswerRequest();
                }

				@Override
				public void cancelClick(Object t) {

				}
			}, "\u786e\u5b9a\u8981\u5220\u9664\u8bed\u97f3\uff1f", "");
			dialog.show();
			return true;
		}
		default:
			break;
		}
		return false;
	}
	
	private void choiseItem(View v){
		// i is the clicked option's index, taken from the tag set in onActivityCreated.
		int i = (Integer)v.getTag();
		if(questionInfo!=null){
			QuestionOptionInfo[] optionInfos = questionInfo.getOptions();
			if (optionInfos != null && optionInfos.length>0) {
				if(isMutil){
					
					QuestionOptionInfo mutilChoise = null;
					TextView labelView = (TextView)v.findViewById(R.id.label);
					for(int j=0;labelView!=null&&j<optionInfos.length;j++){
						mutilChoise = optionInfos[j];
						if(j==i){
							// In multi-choice mode the clicked label is toggled inside the answer
							// string. With "A", clicking C gives "AC", and clicking A again
							// removes it through replace, leaving "C".
							if(TextUtils.isEmpty(answerRequest.getAnswer())||answerRequest.getAnswer().indexOf(mutilChoise.getLabel())==-1){
								labelView.setBackgroundResource(R.drawable.ic_q_option_selected);
								if(TextUtils.isEmpty(answerRequest.getAnswer())){
									answerRequest.setAnswer(mutilChoise.getLabel());
								}else{
									answerRequest.setAnswer(answerRequest.getAnswer()+mutilChoise.getLabel());
								}
							}else{
								labelView.setBackgroundResource(R.drawable.ic_q_option_unselect);
								answerRequest.setAnswer(answerRequest.getAnswer().replace(mutilChoise.getLabel(), ""));
							}
							// Only the clicked option needs work in multi mode, so the loop stops
							// once it reaches that option.
							break;
						}
					}
				}else{
					QuestionOptionInfo singleChoise = null;
					int count = optionInfos.length;
					for(int j=0;j<count;j++){
						singleChoise = optionInfos[j];
						// In single-choice mode the clicked option becomes the answer. Every
						// option, clicked or not, is coloured blue if correct and transparent if
						// not, and every listener is removed so the choice cannot change.
						if(j==i){
							TextView labelView = (TextView)v.findViewById(R.id.label);
							if(labelView!=null)
								labelView.setBackgroundResource(R.drawable.ic_q_option_selected);
							if(singleChoise.getCurrect()!=null&&singleChoise.getCurrect()){
								v.setBackgroundColor(getResources().getColor(R.color.font_blue));
							}else{
								v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
							}
							answerRequest.setAnswer(singleChoise.getLabel());
							v.setOnClickListener(null);
						}else{
							// Other options are looked up by their index tag, first in the list
							// layout and then row by row in the table, because only one of the two
							// holds option views.
							View optionTable = optionLy.findViewWithTag(j);
							if(optionTable==null){
								int clid = optionTableLy.getChildCount();
								for(int k=0;k<clid;k++){
									TableRow tr = (TableRow)optionTableLy.getChildAt(k);
									optionTable = tr.findViewWithTag(j);
									if(optionTable!=null){
										break;
									}
								}
							}
							if(optionTable!=null){
								TextView labelView = (TextView)optionTable.findViewById(R.id.label);
								if(labelView!=null){
									if(singleChoise.getCurrect()!=null&&singleChoise.getCurrect()){
										optionTable.setBackgroundColor(getResources().getColor(R.color.font_blue));
									}else{
										optionTable.setBackgroundColor(getResources().getColor(android.R.color.transparent));
									}
									labelView.setBackgroundResource(R.drawable.ic_q_option_unselect);
								}
								optionTable.setOnClickListener(null);
							}
						}
					}
					if(questionInfo.getExplanation()!=null&&questionInfo.getExplanation().length>0){
						explainLy.setVisibility(View.VISIBLE);
					}
				}
				// Both modes save the new answer string at once.
				saveAnswerRequest();
			}else{
				logcat.d("\u9009\u9879\u70b9\u51fb\uff0c\u9009\u9879\u4e3a\u7a7a");
			}
		}else{
			logcat.d("\u9009\u9879\u70b9\u51fb\uff0c\u9898\u76ee\u4e3a\u7a7a");
		}
	}
	
	private void mutilChoiseOk(){
		// This is the confirm action. For a question with options, it reveals which options are
		// correct, disables every option, shows the explanation and hides the button.
		if(questionInfo.getOptions()!=null&&questionInfo.getOptions().length>0){
			if(questionInfo!=null){
				QuestionOptionInfo[] optionInfos = questionInfo.getOptions();
				QuestionOptionInfo singleChoise = null;
				int count = optionInfos.length;
				for(int j=0;j<count;j++){
					singleChoise = optionInfos[j];
					// Options are found by their index tag, in the same way choiseItem finds them,
					// in either the list or the table layout.
					View optionTable = optionLy.findViewWithTag(j);
					if(optionTable==null){
						int clid = optionTableLy.getChildCount();
						for(int k=0;k<clid;k++){
							TableRow tr = (TableRow)optionTableLy.getChildAt(k);
							optionTable = tr.findViewWithTag(j);
							if(optionTable!=null){
								break;
							}
						}
					}
					if(optionTable!=null){
						if(singleChoise.getCurrect()!=null&&singleChoise.getCurrect()){
							optionTable.setBackgroundColor(getResources().getColor(R.color.font_blue));
						}else{
							optionTable.setBackgroundColor(getResources().getColor(android.R.color.transparent));
						}
						optionTable.setOnClickListener(null);
					}
				}
				if(questionInfo.getExplanation()!=null&&questionInfo.getExplanation().length>0){
					explainLy.setVisibility(View.VISIBLE);
				}
			}
			mutilOkBtn.setVisibility(View.GONE);
		}else{
			// For a free-answer question, confirming locks the editor and reveals the explanation.
			// The text already saved by the watcher stays as it is.
			mutilOkBtn.setVisibility(View.GONE);
			answerEdit.setEnabled(false);
			answerEdit.setFocusable(false);
			answerEdit.setFocusableInTouchMode(false);
			if(questionInfo.getExplanation()!=null&&questionInfo.getExplanation().length>0){
				explainLy.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 题目内容的适配
	 */
	QuestionContentAdapter bodyContentAdapter = new QuestionContentAdapter() {
		
		@Override
		public void contentAdapter(Activity context, View view, ContentInfo contentInfo) {
			super.contentAdapter(context, view, contentInfo);
		}
		@Override
		public void typeForHtml(Activity context, View view, ContentInfo contentInfo) {
			// An HTML body part is drawn in a WebView that resizes itself to its content through
			// the JavaScript bridge.
			final WebView questionView = (WebView) view;
			StudyAnswerFragment.this.webViewSetting(questionView, contentInfo);
		}
		@Override
		public void typeForImage(Activity context, View view, ContentInfo contentInfo) {
			super.typeForImage(context, view, contentInfo);
			ImageView photoView = (ImageView)view.findViewById(R.id.photo);
			// Body images open the full-screen atlas when tapped.
			photoView.setClickable(true);
			photoView.setOnClickListener(bodyImageClick);
			// The content id is set as a tag on the part's view. bodyImageClick reads it from the
			// tapped photo's parent to find which image was chosen.
			view.setTag(contentInfo.getId());
		}
		
	};
	
	QuestionContentAdapter optonContentAdapter = new QuestionContentAdapter() {

		@Override
		public void contentAdapter(Activity context, View view, ContentInfo contentInfo) {
			super.contentAdapter(context, view, contentInfo);
		}

		@Override
		public void typeForImage(Activity context, View view, ContentInfo contentInfo) {
			// Option images are loaded with Picasso, resized to the fixed option dimensions, and
			// shown with the question icon while loading and on error.
			int imgWidth = context.getResources().getDimensionPixelSize(R.dimen.question_option_img_width);
			int imgHeight = context.getResources().getDimensionPixelSize(R.dimen.question_option_img_height);
			ImageView photoView = (ImageView) view.findViewById(R.id.photo);
			photoView.setClickable(true);
			photoView.setOnClickListener(optionImageClick);
			// This is the same id tag as for body images, read back by optionImageClick through
			// the photo's parent.
			view.setTag(contentInfo.getId());
			Picasso.with(context).load(contentInfo.getUrl())
			         .placeholder(R.drawable.ic_question)
			         .error(R.drawable.ic_question)
			         .resize(imgWidth, imgHeight)
			         .into(photoView);
		}

	};
	
	
	/**
	 * 点击问题的图片，切换图集
	 */
	OnClickListener bodyImageClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (questionInfo != null) {
				ContentInfo[] contentInfos = questionInfo.getBody();
				long seleted= 0;
				ViewParent vp = v.getParent();
				if(vp!=null){
					// The tag on the photo's parent is the content id set by the adapter. A photo
					// without a parent leaves the selected id at 0.
					seleted = (Long)((View)vp).getTag();
				}
				try {
					JSONArray atlas = new JSONArray();
					int index = 0 ;
					int i=0;
					// Builds an atlas of every IMAGE body part as {url, alt}, and records the
					// position of the tapped one among those images only. For a body of [TEXT,
					// IMAGE 7, IMAGE 9], tapping image 9 gives index 1.
					for(int j=0;contentInfos!=null&&j<contentInfos.length;j++){
						ContentInfo contentInfo = contentInfos[j];
						if(contentInfo!=null&&contentInfo.getType().equals("IMAGE")){
							JSONObject object = new JSONObject();
							object.put("url", contentInfo.getUrl());
				        	object.put("alt", "");
				        	atlas.put(object);
				        	if(contentInfo.getId()==seleted){
				        		index = i;
				        	}
				        	i++;
						}
					}
					// The viewer is opened only if at least one image was collected.
					if(atlas.length()>0){
						Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
					    intent.putExtra("atlas", atlas.toString());
					    intent.putExtra("position", index);
					    startActivity(intent);
					}
				} catch (Exception e) {
					logcat.e(e, "\u67e5\u770b\u9898\u5e72\u5927\u56fe\u5931\u8d25");
				}
			}
		}
	};
	
	/**
	 * 点击选项的图片，切换图集
	 */
	OnClickListener optionImageClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (questionInfo != null) {
				QuestionOptionInfo[] optionInfos = questionInfo.getOptions();
				ViewParent vp = v.getParent();
				long seleted= 0;
				if(vp!=null){
					seleted = (Long)((View)vp).getTag();
				}
				try {
					JSONArray atlas = new JSONArray();
					int i = 0;
					int index = 0;
					// Gathers the images of all options in option order into one atlas, so the
					// index counts across options. If A has one image and B has two, B's second
					// image is index 2.
					for(QuestionOptionInfo optionInfo : optionInfos){
						ContentInfo[] contentInfos = optionInfo.getContent();
						for(int j=0;contentInfos!=null&&j<contentInfos.length;j++){
							ContentInfo contentInfo = contentInfos[j];
							if(contentInfo!=null&&contentInfo.getType().equals("IMAGE")){
								JSONObject object = new JSONObject();
								object.put("url", contentInfo.getUrl());
					        	object.put("alt", "");
					        	atlas.put(object);
					        	if(contentInfo.getId()==seleted){
					        		index = i;
					        	}
					        	i++;
							}
						}
					}
					if(atlas.length()>0){
						Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
					    intent.putExtra("atlas", atlas.toString());
					    intent.putExtra("position", index);
					    startActivity(intent);
					}
				} catch (Exception e) {
					logcat.e(e, "\u67e5\u770b\u9009\u9879\u5927\u56fe\u5931\u8d25");
				}
			}
		}
	};
	
	/**
	 * PictureTagLayout事件回调
	 */
	PictureTagEvent pictureTagEvent = new PictureTagEvent() {
		
		// Moving a tag changes its coordinates inside the shared ContentInfo, so the answer is
		// saved again.
		@Override
		public void updateTagPosition(PictureTagLayout pictureTagLayout) {
			//更新批注的坐标, 需要保存
			saveAnswerRequest();
		}
		
		@Override
		public void showPictureTagContent(PictureTagLayout pictureTagLayout, LabelInfo labelInfo) {
			
			// The tapped layout and label are remembered for onActivityResult. TEXT opens the
			// editor with the current text under EDIT_TAG_TEXT, IMAGE opens the atlas with that
			// single picture, and VOICE plays the recording; each uses the url when set, or
			// otherwise the local path.
			currTagLayout = pictureTagLayout;
			currLabelInfo = labelInfo;
			if ("TEXT".equals(labelInfo.getType())) {
				Intent intent = new Intent(getActivity(),
						PictureTagTextEditActivity.class);
				intent.putExtra("title",
						getResources().getString(R.string.tag_content));
				intent.putExtra("text", currLabelInfo.getText());
				intent.putExtra("can_edit", true);
				startActivityForResult(intent, EDIT_TAG_TEXT);
				getActivity().overridePendingTransition(
						R.anim.in_from_right,
						R.anim.out_to_left);
			} else if ("IMAGE".equals(labelInfo.getType())) {
				JSONArray atlas = new JSONArray();
	        	JSONObject object = new JSONObject();
	        	try {
					object.put("url", TextUtils.isEmpty(currLabelInfo.getUrl()) ? currLabelInfo.getText() : currLabelInfo.getUrl());
					object.put("alt", "");
		        	atlas.put(object);
		        	Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
				    intent.putExtra("atlas", atlas.toString());
				    intent.putExtra("position", 0);
				    startActivity(intent);
				} catch (Exception e) {
				}
	        	
			} else if ("VOICE".equals(labelInfo.getType())) {
				final String filePath = TextUtils.isEmpty(currLabelInfo
						.getUrl()) ? currLabelInfo.getText() : currLabelInfo
						.getUrl();
				Dialog dialog = new VoicePlayDialog(getActivity(), filePath,
						new VoicePlayDialog.VoicePlayComplete() {

							@Override
							public void complete() {

							}
						});
				dialog.show();
			}
		}
		
		/**
		 * 添加批注
		 */
		@Override
		public void addPictureTag(PictureTagLayout pictureTagLayout, LabelInfo labelInfo) {
			
			// The new label is remembered until the child activity returns. The tag is only added
			// to the layout in onActivityResult, or after a successful upload.
			currTagLayout = pictureTagLayout;
			currLabelInfo = labelInfo;
			if ("TEXT".equals(labelInfo.getType())) {
				Intent intent = new Intent(getActivity(),
						PictureTagTextEditActivity.class);
				intent.putExtra("title", getResources().getString(R.string.tag_content));
				intent.putExtra("can_edit", true);
				startActivityForResult(intent,ADD_TAG_TEXT);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else if ("IMAGE".equals(labelInfo.getType())) {
				
				List<String> actionList = new ArrayList<String>();
				actionList.add("\u56fe\u5e93");
				actionList.add("\u62cd\u7167");
				Dialog dialog = new ActionDialog(getActivity(),
						actionList, new DialogActionClickEventBack() {

					@Override
					public void actionClick(Dialog dialog,
							int selectedIndex) {
						dialog.dismiss();

						String outPutPath = AppConfig.QUESTION_PHOTOT_TEMP_DIR  + "/q_o_c_"
								+ System.currentTimeMillis() + ".jpg";
						
						
						Intent intent = new Intent(getActivity(), CropperPhotoActivity.class);
						// The chosen action index is passed straight on as "from". The first
						// action gives 0 and the second 1, the same values onClick uses for the
						// photo and camera buttons.
						intent.putExtra("from", selectedIndex);
						intent.putExtra("is_square", false);
						intent.putExtra("max_size", 1000);
						intent.putExtra("path", outPutPath);
						startActivityForResult(intent, ADD_TAG_PHOTO);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}

					@Override
					public void cancelClick(Dialog dialog) {

					}
				}, "\u8bf7\u9009\u62e9\u56fe\u7247");
				dialog.show();
				
			}else if ("VOICE".equals(labelInfo.getType())){
				//录音
				Intent intent = new Intent(getActivity(), VoiceRcdActivity.class);
				// The recording returns as "path" under ADD_TAG_VOICE, is attached to
				// currLabelInfo, and is then uploaded as a tag voice.
				startActivityForResult(intent, ADD_TAG_VOICE);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		}
		
		@Override
		public void onClickBgView(PictureTagLayout pictureTagLayout) {
			
		}
		
		@Override
		public void doubleClickBgView(PictureTagLayout pictureTagLayout) {
			
		}

		@Override
		public void deletePicture(PictureTagLayout pictureTagLayout) {
			//删除图片
			answerContentList.remove(pictureTagLayout.getContentInfo());
			answerLy.removeView(pictureTagLayout);
			saveAnswerRequest();
		}

		@Override
		public void deleteTag(PictureTagLayout pictureTagLayout) {
			
			// The layout has already changed the labels on its ContentInfo, so saving is enough to
			// persist the deletion.
			saveAnswerRequest();// 删除标签后保存
		}
	};
	
	private void webViewSetting(WebView questionView, ContentInfo contentInfo) {
		android.webkit.WebSettings webSetting = questionView.getSettings();
		// JavaScript must be enabled for the height-reporting script in ExpWebViewClient to run.
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSupportZoom(false);// 不支持缩放
		webSetting.setBuiltInZoomControls(false);// 是否出现放大缩小按钮
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 单列显示
		// The WebView does not scroll on its own. Its height is set to the content height, and the
		// outer ScrollView does the scrolling.
		questionView.setScrollContainer(false);
		// 供页面回传内容高度
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			questionView.addJavascriptInterface(new JavaScriptInterface(questionView), "HTMLOUT");
		}
		questionView.setWebViewClient(new ExpWebViewClient());
		// A colour of 0 is fully transparent, so the page takes the fragment's background.
		questionView.setBackgroundColor(0);
		// The HTML is built from the content's text and loaded with no base URL, as UTF-8.
		questionView.loadDataWithBaseURL(null,HtmlBuilder.createQuestionHtml(contentInfo.getText()),"text/html","UTF-8","");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached rootView is detached from its old container so onCreateView can return it
		// again. A view that still has a parent cannot be added to another.
		if(rootView!=null&&rootView.getParent()!=null)
		    ((ViewGroup)rootView.getParent()).removeView(rootView);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		getActivity();
		// Only successful results are handled. A cancelled child activity leaves the answer and
		// the current tag untouched.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == EDIT_PHOTO) { // 答案 加图片
				// The answer image is added to the list and the edit area only after the upload
				// succeeds.
				String filePath = data.getStringExtra("photo_path");
				// 上传到服务器
				upLoadAnswerImage(filePath);
			} else if (requestCode == ADD_TAG_TEXT) { // 更新到批注 文本
				String tag_text = data.getStringExtra("text");
				if (currTagLayout != null && currLabelInfo != null) {
					currLabelInfo.setText(tag_text);
					// A new text tag is placed on the picture only once its text exists. The label
					// was prepared in addPictureTag.
					currTagLayout.addPictureTag(currLabelInfo);
					// 保存
					saveAnswerRequest();
				}
			} else if (requestCode == ADD_TAG_PHOTO) {// 更新到批注 图片
				String filePath = data.getStringExtra("photo_path");
				if (currTagLayout != null && currLabelInfo != null) {
					// The local path sits in text until the upload callback sets the url and adds
					// the tag. saveAnswerRequest later clears it.
					currLabelInfo.setText(filePath);
					// 上传到服务器
					upLoadLabelImage(filePath);
				}
			} else if (requestCode == ADD_TAG_VOICE) { // 更新到批注 语音
				String filePath = data.getStringExtra("path");
				if (currTagLayout != null && currLabelInfo != null) {
					// The same two-step flow applies as for tag images, through the voice upload
					// with isTagVoice set.
					currLabelInfo.setText(filePath);
					// 上传到服务器
					upLoadAmrVoice(filePath, true);
				}
			} else if (requestCode == EDIT_TAG_TEXT) { // 编辑批注
				String tag_text = data.getStringExtra("text");
				if (currTagLayout != null && currLabelInfo != null) {
					// The tag being edited is already on the layout, so only its text changes
					// before saving.
					currLabelInfo.setText(tag_text);
					saveAnswerRequest();
				}
			} else if (requestCode == EDIT_VOICE) { // 录制语音
				String filePath = data.getStringExtra("path");
				// A voice recorded for the answer itself is uploaded with isTagVoice false and
				// becomes a new VOICE entry.
				upLoadAmrVoice(filePath, false);
			}

		}

	}
	
	
	/**
	 * One progress dialog is created lazily and shared by all three upload methods. It is shown
	 * before each request and dismissed in each callback.
	 */
	private ProgressDialogCustom myProgressDialog = null;

	/**
	 * 显示ProgressDialog
	 */
	public void startProgressDialog(int type) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(getActivity());
			myProgressDialog.setMessage("");
		}
		// The isShowing check stops the same dialog from being shown twice when uploads overlap.
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	/**
	 * 关闭Dialog
	 */
	public void stopProgressDialog(int type) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}

	}
	
	
	/**
	 * 上传答案的图片
	 */
	private void upLoadAnswerImage(final String filePath) {
		// Shows the progress dialog before the request starts. A response counts as successful
		// only when it is non-null, its code is 0 and it carries data, which is the server url of
		// the uploaded file.
		UploadUtil.upLoadImage(getActivity(), filePath, new CallEarliest<String>() {
			
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callback<ServiceResponse<String>>() {
			
			@Override
			public void onCallback(ServiceResponse<String> response) {
				stopProgressDialog(0);
				if (response != null && response.getCode() != null
						&& response.getCode().intValue() == 0 && response.getData() != null) {
					// The new IMAGE entry keeps both the server url and the local path. It is
					// appended after any text and earlier media, saved, then shown in the edit
					// area.
					ContentInfo contentInfo = new ContentInfo();
					contentInfo.setUrl(response.getData());
					contentInfo.setText(filePath);
					contentInfo.setType("IMAGE");
					answerContentList.add(contentInfo);
					saveAnswerRequest();
					//编辑区添加
					setAnswerImage(contentInfo);
					// The scroll waits 300 ms so the new picture has been laid out and the bottom
					// of the ScrollView includes it.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}, 300);
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.err_photo_load), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
	
	/**
	 * 上传标签的图片
	 */
	private void upLoadLabelImage(final String filePath) {
		UploadUtil.upLoadImage(getActivity(), filePath, new CallEarliest<String>() {
			
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callback<ServiceResponse<String>>() {
			
			@Override
			public void onCallback(ServiceResponse<String> response) {
				stopProgressDialog(0);
				if (response != null && response.getCode() != null
						&& response.getCode().intValue() == 0 && response.getData() != null) {
					// On success the label gets its server url and is added to the picture that
					// was being tagged, then the answer is saved.
					currLabelInfo.setUrl(response.getData());
					currTagLayout.addPictureTag(currLabelInfo);
					saveAnswerRequest();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.err_photo_load), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
	
	/**
	 * 上传语音
	 */
	private void upLoadAmrVoice(final String filePath, final boolean isTagVoice) {
		UploadUtil.upLoadAmrVoice(getActivity(), filePath, new CallEarliest<String>() {
			
			@Override
			public void onCallEarliest() throws Exception {
				startProgressDialog(0);
			}
		}, new Callback<ServiceResponse<String>>() {
			
			@Override
			public void onCallback(ServiceResponse<String> response) {
				stopProgressDialog(0);
				if (response != null && response.getCode() != null
						&& response.getCode().intValue() == 0 && response.getData() != null) {
					// isTagVoice decides where the uploaded recording goes: onto the current tag,
					// or into a new VOICE entry appended to the answer. The answer is saved in
					// both cases.
					if(isTagVoice){
						currLabelInfo.setUrl(response.getData());
						currTagLayout.addPictureTag(currLabelInfo);
					}else{
						ContentInfo info = new ContentInfo();
						info.setUrl(response.getData());
						info.setText(filePath);
						info.setType("VOICE");
						answerContentList.add(info);
						setAnswerVoice(info);
						// Posting the scroll lets the new voice bar go through layout first, so
						// scrolling to the bottom shows it.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
					saveAnswerRequest();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.err_voice_load), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
	   
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking uses the class's simple name. Each onPageStart here is paired with
		// onPageEnd in onPause.
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
