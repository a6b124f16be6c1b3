/*
 * Shows a question's answers and their replies in an expandable list. Group 0 is always the header
 * view supplied by the caller; groups 1 to n map to dataList index group minus one. Each answer's
 * replies come from replyInfoMap under that answer's id. Every bind rebuilds a row's content
 * blocks and action buttons from scratch, choosing the buttons by topic type and by comparing user
 * ids with the signed-in user from AppContext. Buttons and voice bars send clicks to this
 * adapter's onClick, which reports an action name and the tagged answer or reply to the
 * QuestionListActionClickEvent.
 */
package com.pelvelix.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvelix.AppContext;
import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.QuestionListActionClickEvent;
import com.pelvelix.util.DateUtil;
import com.pelvelix.util.DeviceUtil;
import com.pelvelix.util.StringUtil;
import com.pelvelix.view.VoicePlayDialog;
import com.pelvelix.widget.PictureTagLayout;
import com.mivevan.pelvelix.api.infos.AnswerReplyInfo;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.QuestionAnswerInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.mivevan.pelvelix.api.infos.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

public class MyAskedDetailAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    /**
     * View references for an answer (group) row, stored as the row's tag.
     */
    class ViewHolder {
        private TextView nickView;
        private CircleImageView avatarView;
        private TextView timeView;
        private LinearLayout answerLy;
        private LinearLayout starLy;
        private ImageView indicatorView;
        private TextView typeView;
        private ImageView stsView;
        private LinearLayout actionLy;
    }

    /**
     * View references for a reply (child) row; lineView is the divider whose indent marks the last
     * reply of a group.
     */
    class ViewSubHolder {
        private TextView nickView;
        private CircleImageView avatarView;
        private TextView timeView;
        private LinearLayout answerLy;
        private LinearLayout starLy;
        private TextView typeView;
        private ImageView stsView;
        private LinearLayout actionLy;
        private ImageView lineView;
    }

    private List<QuestionAnswerInfo> dataList = null;
    private Map<Long, List<AnswerReplyInfo>> replyInfoMap;
    private Activity context = null;
    private QuestionListActionClickEvent event;
    private LayoutInflater mInflater;
    private int screenWidth;
    private TopicInfo topicInfo;
    /**
     * Shared by all action buttons. Zero width with weight 1 makes the buttons in a row split its
     * width equally; for example, three buttons each take a third.
     */
    LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
    LinearLayout.LayoutParams divLp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	private PictureTagLayout.PictureTagEvent pictureTagEvent;
	private View headerView;
    
    public MyAskedDetailAdapter(Activity context, View headerView, List<QuestionAnswerInfo> data, 
            Map<Long, List<AnswerReplyInfo>> replyInfoMap, TopicInfo topicInfo, 
            int sw, QuestionListActionClickEvent event, PictureTagLayout.PictureTagEvent pictureTagEvent) {
        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.dataList = data;
        this.replyInfoMap = replyInfoMap;
        this.context = context;
        this.screenWidth = sw;
        this.event = event;
        this.topicInfo = topicInfo;
        this.pictureTagEvent = pictureTagEvent;
        this.headerView = headerView;
    }

    @Override
    public int getGroupCount() {
        // One extra group for the header, so a null or empty list still yields 1, and three
        // answers give 4 groups.
        return dataList == null ? 1 : dataList.size() + 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The header has no children, and an answer with no entry in the map counts as 0 replies.
        if(replyInfoMap == null || groupPosition == 0) return 0;
        return getGroupCount() == 0 ? 0 : replyInfoMap.get(dataList.get(groupPosition - 1).getId()) == null ? 0 : replyInfoMap.get(dataList.get(groupPosition - 1).getId()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Expects groupPosition 1 or more, since position 0 is the header and has no answer behind
        // it.
        return dataList.get(groupPosition - 1);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only reached for positions counted by getChildrenCount, which is non-zero only when the
        // answer's reply list exists.
        return replyInfoMap.get(dataList.get(groupPosition - 1).getId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they shift whenever the lists change.
        return false;
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = null;
        
        // The header is returned as is and ignores convertView.
        if(groupPosition == 0){
            v = headerView;
        } else {
	        ViewHolder holder;
	        
	        // A recycled header carries no ViewHolder tag, so it is dropped and a fresh answer row
	        // is inflated instead.
	        if(convertView == headerView){
	            convertView = null;
	        }
	        
	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.answered_detail_item, parent, false);
	            holder.nickView = (TextView) convertView.findViewById(R.id.nick);
	            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
	            holder.timeView = (TextView) convertView.findViewById(R.id.time);
	            holder.typeView = (TextView) convertView.findViewById(R.id.type);
	            holder.answerLy = (LinearLayout) convertView.findViewById(R.id.answerLy);
	            holder.starLy = (LinearLayout) convertView.findViewById(R.id.starLy);
	            holder.stsView = (ImageView) convertView.findViewById(R.id.stsView);
	            holder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator);                                                              
	            holder.actionLy = (LinearLayout) convertView.findViewById(R.id.actionLy);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        // Recycled rows keep the status icon, buttons and stars of their previous answer, so
	        // all are reset before this answer's state is applied.
	        holder.stsView.setVisibility(View.GONE);
	        // Topic types 0, 1 and 2 each select their own buttons below; any other type gets
	        // none.
	        int categoryId = topicInfo.getType();
	        
	        LinearLayout actContainerLy = (LinearLayout) holder.actionLy.findViewById(R.id.actionContainer);
	        actContainerLy.removeAllViews();
	        final QuestionAnswerInfo answerInfo = dataList.get(groupPosition - 1);
	        AppContext app = (AppContext) context.getApplication();
	        UserInfo userInfo = app.getmUser();
	        
	        holder.actionLy.setVisibility(View.GONE);
	        String nickNameStr = StringUtil.getShowName(categoryId, answerInfo.getNickName(), answerInfo.getName(), answerInfo.getUserName());
	        String createTimeStr = answerInfo.getAnswerTime();
	        String avatarUrl = answerInfo.getUserAvatarUrl();
	        ContentInfo contentInfos[] = answerInfo.getExplanation();
	        holder.typeView.setVisibility(View.GONE);
	        holder.starLy.setVisibility(View.VISIBLE);
	        holder.starLy.removeAllViews();
	        
	        // Actions appear only on answers by other users, and both uids are unboxed, so a null
	        // uid throws. For example, in a type 2 topic an answer scored 3 with adoption
	        // undecided gets three stars plus accept, refuse and trace-ask buttons.
	        if(answerInfo.getUid().longValue() != userInfo.getUid().longValue()){
	            if(categoryId == 1){
	            	// Type 1 offers trace-ask only while the topic's show-answer flag is null or
	            	// false.
	            	if(null == topicInfo.getShowAnswer() || !topicInfo.getShowAnswer()){
	            		holder.actionLy.setVisibility(View.VISIBLE);
	            		addTraceAask(actContainerLy, answerInfo);
	            	}
	            } else if(categoryId == 2){
	                holder.actionLy.setVisibility(View.VISIBLE);
	                // A positive score is shown as stars; otherwise the evaluate button is offered
	                // in its place.
	                if(answerInfo.getScore() != null && answerInfo.getScore() > 0){
	                    addStar(holder.starLy, answerInfo.getScore());
	                } else {
	                    addEvaluate(actContainerLy, answerInfo);
	                }
	                // Null adoption means undecided and offers both accept and refuse; true shows
	                // the status icon; false shows neither.
	                if(answerInfo.getAdopted() == null){
	                    addAccept(actContainerLy, answerInfo);
	                    addRefuse(actContainerLy, answerInfo);
	                } else if(answerInfo.getAdopted()){
	                    holder.stsView.setVisibility(View.VISIBLE);
	                }
	                addTraceAask(actContainerLy, answerInfo);
	            } else if(categoryId == 0){
	                holder.actionLy.setVisibility(View.VISIBLE);
	                addTraceAask(actContainerLy, answerInfo);
	            }
	        }
	        
	        holder.nickView.setText(nickNameStr);
	        holder.timeView.setText(createTimeStr);
	        // Glide.clear cancels a load still pending on a recycled avatar, so it cannot replace
	        // the default image.
	        if(TextUtils.isEmpty(avatarUrl)){
	            Glide.clear(holder.avatarView);
	            holder.avatarView.setImageResource(R.drawable.ic_avatar);
	        } else {
	            Glide.with(context).load(avatarUrl).placeholder(R.drawable.ic_avatar).crossFade().into(holder.avatarView);
	        }
	        
	        holder.answerLy.removeAllViews();
	        // Blocks are added in content order; types other than IMAGE, TEXT and VOICE are
	        // skipped, and a null type throws.
	        if(contentInfos != null && contentInfos.length > 0){
	            for (ContentInfo contentInfo : contentInfos) {
	                if (contentInfo.getType().equals("IMAGE")) {
	                    // Answer images carry their group position as tag, while reply images use
	                    // -1.
	                    setAnswerImage(holder.answerLy, contentInfo, groupPosition);
	                } else if (contentInfo.getType().equals("TEXT")) {
	                    setAnswerText(holder.answerLy, contentInfo);
	                } else if (contentInfo.getType().equals("VOICE")) {
	                    setAnswerVoice(holder.answerLy, contentInfo);
	                }
	            }
	        }
	        
	        // The indicator drawable follows the expanded state passed in on each bind.
	        if(isExpanded){
	            holder.indicatorView.setBackgroundResource(R.drawable.expander_ic_maximized);
	        } else {
	            holder.indicatorView.setBackgroundResource(R.drawable.expander_ic_minimized);
	        }
	        
	        v = convertView;
        }
        
        return v;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewSubHolder holder;

        if (convertView == null) {
            holder = new ViewSubHolder();
            convertView = mInflater.inflate(R.layout.reply_detail_item, parent, false);
            holder.nickView = (TextView) convertView.findViewById(R.id.nick);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.typeView = (TextView) convertView.findViewById(R.id.type);
            holder.answerLy = (LinearLayout) convertView.findViewById(R.id.answerLy);
            holder.starLy = (LinearLayout) convertView.findViewById(R.id.starLy);
            holder.stsView = (ImageView) convertView.findViewById(R.id.stsView);
            holder.actionLy = (LinearLayout) convertView.findViewById(R.id.actionLy);
            holder.lineView = (ImageView) convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewSubHolder) convertView.getTag();
        }
        
        // Reply rows never show stars or the status icon. The button container is cleared because
        // the row may be recycled.
        holder.starLy.setVisibility(View.GONE);
        holder.stsView.setVisibility(View.GONE);
        int categoryId = topicInfo.getType();
        
        LinearLayout actContainerLy = (LinearLayout) holder.actionLy.findViewById(R.id.actionContainer);
        actContainerLy.removeAllViews();
        final QuestionAnswerInfo answerInfo = dataList.get(groupPosition - 1);
        final AnswerReplyInfo replyInfo = replyInfoMap.get(answerInfo.getId()).get(childPosition);
        AppContext app = (AppContext) context.getApplication();
        UserInfo userInfo = app.getmUser();
        
        holder.actionLy.setVisibility(View.GONE);
        String nickNameStr = StringUtil.getShowName(categoryId, replyInfo.getNickName(), replyInfo.getName(), replyInfo.getUserName());
        String createTimeStr = DateUtil.getTimeInterval(replyInfo.getCreateTime());
        String avatarUrl = replyInfo.getUserAvatarUrl();
        ContentInfo contentInfos[] = replyInfo.getContent();
        holder.starLy.setVisibility(View.GONE);
        holder.typeView.setVisibility(View.VISIBLE);
        
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.lineView.getLayoutParams();
        // The last reply's divider runs full width, and the others are indented by the sum of the
        // two margin dimensions. The params object is edited in place, and setLayoutParams makes
        // the change take effect.
        if(childPosition == replyInfoMap.get(answerInfo.getId()).size() - 1){
            lp.leftMargin = 0;
        } else {
            lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.com_margin_left_right)
                    + context.getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom);
        }
        holder.lineView.setLayoutParams(lp);
        
        // Each reply is labelled as either the current user's own or someone else's. When the
        // current user owns the topic, replies from others in type 2 and 0 topics get a trace-ask
        // button, and type 1 gets none.
        if(topicInfo.getUid().longValue() == userInfo.getUid().longValue()){
            if(replyInfo.getUid().longValue() == userInfo.getUid().longValue()){
                holder.typeView.setText("追问");
            } else {
                holder.typeView.setText("追答");
                if(categoryId == 1){
                    
                } else if(categoryId == 2){
                    holder.actionLy.setVisibility(View.VISIBLE);
                    addTraceAask(actContainerLy, replyInfo);
                } else if(categoryId == 0){
                    holder.actionLy.setVisibility(View.VISIBLE);
                    addTraceAask(actContainerLy, replyInfo);
                }
            }
        } else {
            // When the current user does not own the topic, replies from others in type 2 and 0
            // topics get a trace-answer button instead.
            if(replyInfo.getUid().longValue() == userInfo.getUid().longValue()){
                holder.typeView.setText("追问");
            } else {
                holder.typeView.setText("追答");
                if(categoryId == 1){
                } else if(categoryId == 2){
                    holder.actionLy.setVisibility(View.VISIBLE);
                    addTraceAnswer(actContainerLy, replyInfo);
                } else if(categoryId == 0){
                    holder.actionLy.setVisibility(View.VISIBLE);
                    addTraceAnswer(actContainerLy, replyInfo);
                }
            }
        }
        
        holder.nickView.setText(nickNameStr);
        holder.timeView.setText(createTimeStr);
        if(TextUtils.isEmpty(avatarUrl)){
            Glide.clear(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.ic_avatar);
        } else {
            Glide.with(context).load(avatarUrl).placeholder(R.drawable.ic_avatar).crossFade().into(holder.avatarView);
        }
        
        holder.answerLy.removeAllViews();
        if(contentInfos != null && contentInfos.length > 0){
            for (ContentInfo contentInfo : contentInfos) {
                if (contentInfo.getType().equals("IMAGE")) {
                    setAnswerImage(holder.answerLy, contentInfo, -1);
                } else if (contentInfo.getType().equals("TEXT")) {
                    setAnswerText(holder.answerLy, contentInfo);
                } else if (contentInfo.getType().equals("VOICE")) {
                    setAnswerVoice(holder.answerLy, contentInfo);
                }
            }
        }
        return convertView;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    
    /**
     * Clears the layout, then inflates one star view per score point. For example, 4 adds four
     * stars, and zero or less adds none.
     */
    private void addStar(LinearLayout layout, int count){
        DeviceUtil.deleteAllChildViews(layout);
        for(int i=0; i < count; i++){
            View view = mInflater.inflate(R.layout.evaluate_star, null);
            layout.addView(view);
        }
    }
    
    /**
     * Each action button is inflated without a parent so the shared weighted params apply. It is
     * tagged with its answer or reply so onClick can hand that object to the event.
     */
    private void addTraceAask(LinearLayout actContainerLy, Object object){
        LinearLayout correctLy = (LinearLayout) mInflater.inflate(R.layout.q_act_trace_ask, null);
        actContainerLy.addView(correctLy, lp);
        correctLy.setOnClickListener(this);
        correctLy.setTag(object);
    }
    
    /**
     * onClick tells the buttons apart by the clicked root view's id, not by which helper added
     * them.
     */
    private void addTraceAnswer(LinearLayout actContainerLy, Object object){
        LinearLayout correctLy = (LinearLayout) mInflater.inflate(R.layout.q_act_trace_answer, null);
        actContainerLy.addView(correctLy, lp);
        correctLy.setOnClickListener(this);
        correctLy.setTag(object);
    }
    
    private void addAccept(LinearLayout actContainerLy, Object object){
        LinearLayout correctLy = (LinearLayout) mInflater.inflate(R.layout.q_act_accept, null);
        actContainerLy.addView(correctLy, lp);
        correctLy.setOnClickListener(this);
        correctLy.setTag(object);
    }
    
    private void addEvaluate(LinearLayout actContainerLy, Object object){
        LinearLayout correctLy = (LinearLayout) mInflater.inflate(R.layout.q_act_evaluate, null);
        actContainerLy.addView(correctLy, lp);
        correctLy.setOnClickListener(this);
        correctLy.setTag(object);
    }
    
    private void addRefuse(LinearLayout actContainerLy, Object object){
        LinearLayout correctLy = (LinearLayout) mInflater.inflate(R.layout.q_act_refuse, null);
        actContainerLy.addView(correctLy, lp);
        correctLy.setOnClickListener(this);
        correctLy.setTag(object);
    }

    /**
     * Each image gets its own params with a bottom gap so blocks are spaced, and initView runs
     * only after the layout is in answerLy.
     */
    private void setAnswerImage(LinearLayout answerLy, ContentInfo contentInfo, int position){
    	PictureTagLayout layout = (PictureTagLayout) ((LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.picturetaglayout, null, false);
    	LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	lp.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom));
    	answerLy.addView(layout, lp);
    	layout.initView(context, contentInfo, PictureTagLayout.Status.NORMAL, PictureTagLayout.BelongTo.TEACHER, pictureTagEvent);
    	layout.setTag(position);
    }
    
    /**
     * The outer view holds the ContentInfo and the clickable voice_bar holds the outer view, so
     * onClick reaches the content through two tags.
     */
    private void setAnswerVoice(LinearLayout answerLy, ContentInfo contentInfo){
        View layout = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.q_answer_voice_bar, null, false);
        RelativeLayout ly = (RelativeLayout)layout.findViewById(R.id.voice_bar);
        ly.setOnClickListener(this);
        layout.setTag(contentInfo);
        ly.setTag(layout);
        LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        
        lp.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom));
        answerLy.addView(layout, lp);
    }
    
    /**
     * Text blocks are added with default params and no bottom gap, unlike images and voice bars.
     */
    private void setAnswerText(LinearLayout answerLy, ContentInfo contentInfo){
        TextView view = (TextView) ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.q_content_text, null, false);
        view.setText(contentInfo.getText());
        answerLy.addView(view);
    }
    
    @Override
    public void onClick(View v) {
        // Action clicks are dropped when no event listener was given; the tag passed on is the
        // answer or reply the button was created for.
        switch (v.getId()) {
            case R.id.trace_askLy:
                if (null != event) {
                    event.actionClick("trace_ask", v, v.getTag());
                }
                break;
                
            case R.id.correctLy:
                if (null != event) {
                    event.actionClick("answer_evaluate", v, v.getTag());
                }
                break;
                
            case R.id.trace_answerLy:
                if (null != event) {
                    event.actionClick("trace_answer", v, v.getTag());
                }
                break;
                
            case R.id.acceptLy:
                if (null != event) {
                    event.actionClick("answer_accept", v, v.getTag());
                }
                break;
                
            case R.id.refuseLy:
                if (null != event) {
                    event.actionClick("answer_refuse", v, v.getTag());
                }
                break;
                
            case R.id.voice_bar:
                View parent = (View) v.getTag();
                ContentInfo contentInfo = (ContentInfo) parent.getTag();
                // The dialog gets the URL when one is set and otherwise the content text; its
                // completion callback does nothing.
                String s = TextUtils.isEmpty(contentInfo.getUrl()) ? contentInfo.getText() : contentInfo.getUrl();
                VoicePlayDialog dialog = new VoicePlayDialog(context, s, new VoicePlayDialog.VoicePlayComplete() {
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
}
