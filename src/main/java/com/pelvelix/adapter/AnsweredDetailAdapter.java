/*
 * Feeds an expandable list for one topic's answers. Group 0 is always the supplied header view,
 * each later group shows dataList item groupPosition-1, and that group's children are the reply
 * list that replyInfoMap stores under the answer's id. Rows are bound through recycled holders and
 * filled with the author name, time, avatar, content blocks and action buttons. The content blocks
 * can be image, text or voice. The buttons depend on the topic type and on whether the signed-in
 * user asked the topic or wrote the item. Every button and voice bar sends its clicks to this
 * adapter's onClick, which passes an action name and the tagged item to the click event or opens a
 * voice player.
 */
package com.pelvelix.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

/**
 * 解答列表Adapter
 */
public class AnsweredDetailAdapter extends BaseExpandableListAdapter implements
        View.OnClickListener {
    private LayoutInflater mInflater;
    private List<QuestionAnswerInfo> dataList = null;
    /**
     * Replies keyed by answer id; an answer with no entry in the map is shown with zero children.
     */
    private Map<Long, List<AnswerReplyInfo>> replyInfoMap;
    private Activity context = null;
    private QuestionListActionClickEvent event;
    private int screenWidth;
    /**
     * Returned as-is for group 0, so it must never be bound as an answer row.
     */
    private View headerView;
    private TopicInfo topicInfo;
    /**
     * Zero width with weight 1, so each action button added to a container gets an equal share of
     * the row's width.
     */
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1.0F);
    LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    private  PictureTagLayout.PictureTagEvent pictureTagEvent;

    public AnsweredDetailAdapter(Activity context,View headerView, List<QuestionAnswerInfo> data,Map<Long, List<AnswerReplyInfo>> replyInfoMap,TopicInfo topicInfo, int sw,QuestionListActionClickEvent event,PictureTagLayout.PictureTagEvent pictureTagEvent) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dataList = data;
        this.replyInfoMap = replyInfoMap;
        this.context = context;
        this.screenWidth = sw;
        this.event = event;
        this.topicInfo = topicInfo;
        this.pictureTagEvent=pictureTagEvent;
        this.headerView=headerView;
    }

    @Override
    public int getGroupCount() {
        // One more than the answers because of the header; a null list still yields the header
        // group.
        return dataList == null?1:dataList.size()+1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The header group and a missing map both give no children.
        if(replyInfoMap != null&&groupPosition != 0){
            int count = 0;
            if(getGroupCount() == 0){
                return count;
            }
            // Groups are offset by one, so group 3 looks up the replies of dataList.get(2); an
            // answer without a map entry counts as having no replies.
            if(replyInfoMap.get(dataList.get(groupPosition-1).getId())== null){
                return count;
            }else{
                count = replyInfoMap.get(dataList.get(groupPosition-1).getId()).size();
                return count;
            }
        }else{
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Group 0 has no data item; asking for it would index -1.
        return dataList.get(groupPosition-1);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Relies on a map entry existing; getChildrenCount returns 0 otherwise, so the list does
        // not ask for such children.
        return replyInfoMap.get(dataList.get(groupPosition-1).getId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(groupPosition==0){
            return headerView;
        }else{
            // The header view can come back as convertView for an answer row; it carries no
            // ViewHolder tag, so it is dropped and a fresh row is inflated.
            if(convertView == headerView){
                convertView = null;
            }
            ViewHolder holder = null;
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
                holder.indicatorView=(ImageView) convertView.findViewById(R.id.indicator);
                holder.actionLy=(LinearLayout) convertView.findViewById(R.id.actionLy);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // A recycled row still holds the previous answer's state, so the status icon, action
            // bar, stars and action container are all reset before binding.
            holder.stsView.setVisibility(View.GONE);
            // The topic type (0, 1 or 2) chooses which action buttons the asker is offered below.
            int categoryId = topicInfo.getType();

            LinearLayout actContainerLy=(LinearLayout) holder.actionLy.findViewById(R.id.actionContainer);
            actContainerLy.removeAllViews();

            QuestionAnswerInfo answerInfo=dataList.get(groupPosition-1);
            AppContext app = (AppContext) context.getApplication();
            // The signed-in user is compared by uid with both the answer's author and the topic's
            // author.
            UserInfo userInfo = app.getmUser();

            holder.actionLy.setVisibility(View.GONE);

            String nickName = StringUtil.getShowName(categoryId, answerInfo.getNickName(), answerInfo.getName(), answerInfo.getUserName());
            String createTime = answerInfo.getAnswerTime();
            String avatarUrl =answerInfo.getUserAvatarUrl();
            ContentInfo[] contentInfos = answerInfo.getExplanation();

            holder.typeView.setVisibility(View.GONE);
            holder.starLy.setVisibility(View.VISIBLE);
            holder.starLy.removeAllViews();

            if(answerInfo.getUid().longValue()!=userInfo.getUid().longValue()&&topicInfo.getUid().longValue()==userInfo.getUid().longValue()){//他人回答该问题，用户是提问者
                if(categoryId==1){//普通问答
                    // A null showAnswer flag counts the same as false, so the trace-ask button
                    // still appears.
                    if(topicInfo.getShowAnswer()==null||topicInfo.getShowAnswer()==false){//未显示
                        holder.actionLy.setVisibility(View.VISIBLE);
                        addTraceAask(actContainerLy,answerInfo);
                    }
                }else if(categoryId==2){//悬赏问答
                    holder.actionLy.setVisibility(View.VISIBLE);
                    //==============如果已经被评价，显示评价星星=============
                    if(answerInfo.getScore()!=null&&answerInfo.getScore()>0){
                        addStar(holder.starLy,answerInfo.getScore());
                    }else{
                        addEvaluate(actContainerLy, answerInfo);
                    }

                    // A null adopted flag means the answer is still undecided, so both accept and
                    // refuse are offered. True shows the adopted icon; false adds nothing.
                    if(answerInfo.getAdopted()==null){//未采纳、未拒绝
                        addAccept(actContainerLy, answerInfo);
                        addRefuse(actContainerLy, answerInfo);
                    }else{
                        if(answerInfo.getAdopted()){//被采纳
                            holder.stsView.setVisibility(View.VISIBLE);
                        }
                    }
                    addTraceAask(actContainerLy, answerInfo);
                }else if(categoryId==0){//免费问答
                    holder.actionLy.setVisibility(View.VISIBLE);
                    addTraceAask(actContainerLy, answerInfo);
                }
            }

            // This repeats outside the asker check so that every viewer sees the adopted marker,
            // not only the topic's author.
            if(categoryId==2){//悬赏
                if(answerInfo.getAdopted() != null){
                    if(answerInfo.getAdopted()){//被采纳
                        holder.stsView.setVisibility(View.VISIBLE);
                    }
                }
            }

            holder.nickView.setText(nickName);
            holder.timeView.setText(createTime);
            // Clearing Glide cancels any pending load for this recycled view, so a late image from
            // an earlier row cannot replace the default avatar.
            if(TextUtils.isEmpty(avatarUrl)){
                Glide.clear(holder.avatarView);
                holder.avatarView.setImageResource(R.drawable.ic_avatar);
            }else{
                Glide.with(context).load(avatarUrl).placeholder(R.drawable.ic_avatar).crossFade().into(holder.avatarView);
            }
            holder.answerLy.removeAllViews();

            // Blocks are appended in array order; types other than IMAGE, TEXT and VOICE add
            // nothing.
            if(contentInfos!=null && contentInfos.length > 0){
                for(ContentInfo contentInfo : contentInfos){
                    if (contentInfo.getType().equals("IMAGE")) {//答案为图片
                        // Answer images are tagged with their group position, while reply images
                        // get -1.
                        setAnswerImage(holder.answerLy, contentInfo,groupPosition);
                    }else if (contentInfo.getType().equals("TEXT")) {//答案为文字
                        setAnswerText(holder.answerLy, contentInfo);
                    }else if (contentInfo.getType().equals("VOICE")) {//答案为语音
                        setAnswerVoice(holder.answerLy, contentInfo);
                    }
                }
            }
            // The expand indicator is shown only on the current user's own answers.
            if(answerInfo.getUid().longValue()==userInfo.getUid().longValue()){
                if (isExpanded) {//组展开状态
                    holder.indicatorView.setBackgroundResource(R.drawable.expander_ic_maximized);
                } else {//组关闭状态
                    holder.indicatorView.setBackgroundResource(R.drawable.expander_ic_minimized);
                }
                holder.indicatorView.setVisibility(View.VISIBLE);
            }else{
                holder.indicatorView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewSubHolder holder;
        if (convertView == null) {
            holder = new ViewSubHolder();
            convertView = mInflater.inflate(
                    R.layout.reply_detail_item, parent, false);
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
            holder = (ViewSubHolder)convertView.getTag();
        }
        // Reset first because recycled reply rows carry the previous reply's visibility state.
        holder.starLy.setVisibility(View.GONE);
        holder.stsView.setVisibility(View.GONE);
        int categoryId = topicInfo.getType();

        LinearLayout actContainerLy=(LinearLayout) holder.actionLy.findViewById(R.id.actionContainer);
        actContainerLy.removeAllViews();

        QuestionAnswerInfo answerInfo=dataList.get(groupPosition-1);
        // Assumes the answer has a reply list in the map, which holds whenever getChildrenCount
        // reported this child.
        AnswerReplyInfo replyInfo=replyInfoMap.get(answerInfo.getId()).get(childPosition);
        AppContext app = (AppContext) context.getApplication();
        UserInfo userInfo = app.getmUser();

        holder.actionLy.setVisibility(View.GONE);
        String nickName = StringUtil.getShowName(categoryId, replyInfo.getNickName(), replyInfo.getName(), replyInfo.getUserName());
        // Unlike answers, whose time string is shown as is, reply times are converted by
        // DateUtil.getTimeInterval.
        String createTime = DateUtil.getTimeInterval(replyInfo.getCreateTime());
        String avatarUrl =replyInfo.getUserAvatarUrl();
        ContentInfo[] contentInfos = replyInfo.getContent();

        holder.starLy.setVisibility(View.GONE);
        holder.typeView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams)holder.lineView.getLayoutParams();
        // The last reply's divider spans the full width, while the others are indented by the sum
        // of two margin dimensions. With 3 replies, only child 2 gets leftMargin 0.
        if(childPosition==replyInfoMap.get(answerInfo.getId()).size()-1){
            lp.leftMargin=0;
        }else{
            lp.leftMargin=context.getResources().getDimensionPixelSize(R.dimen.com_margin_left_right)+context.getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom);
        }
        holder.lineView.setLayoutParams(lp);

        // The label depends on both roles. The asker sees their own replies as 追问 and others' as
        // 追答, and the labels flip for anyone else.
        if(topicInfo.getUid().longValue()==userInfo.getUid().longValue()){//提问者查看回复详情
            if(replyInfo.getUid().longValue()==userInfo.getUid().longValue()){
                holder.typeView.setText("追问");
            }else{
                holder.typeView.setText("追答");
                // Type 1 topics add no action button to replies.
                if(categoryId==1){//普通问答

                }else if(categoryId==2){//悬赏问答
                    holder.actionLy.setVisibility(View.VISIBLE);
                    addTraceAask(actContainerLy, replyInfo);
                }else if(categoryId==0){//免费问答
                    holder.actionLy.setVisibility(View.VISIBLE);
                    addTraceAask(actContainerLy, replyInfo);
                }
            }
        }else{//回答者查看回复详情
            if(replyInfo.getUid().longValue()==userInfo.getUid().longValue()){
                holder.typeView.setText("追答");
            }else{
                holder.typeView.setText("追问");
                if(categoryId==1){//普通问答

                }else if(categoryId==2){//悬赏问答
                    holder.actionLy.setVisibility(View.VISIBLE);
                    // Viewers who did not ask the topic get a trace-answer button instead of
                    // trace-ask.
                    addTraceAnswer(actContainerLy, replyInfo);
                }else if(categoryId==0){//免费问答
                    holder.actionLy.setVisibility(View.VISIBLE);
                    addTraceAnswer(actContainerLy, replyInfo);
                }
            }
        }

        holder.nickView.setText(nickName);
        holder.timeView.setText(createTime);
        if(TextUtils.isEmpty(avatarUrl)){
            Glide.clear(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.ic_avatar);
        }else{
            Glide.with(context).load(avatarUrl).placeholder(R.drawable.ic_avatar).crossFade().into(holder.avatarView);
        }
        holder.answerLy.removeAllViews();

        if(contentInfos!=null && contentInfos.length > 0){
            for(ContentInfo contentInfo : contentInfos){
                if (contentInfo.getType().equals("IMAGE")) {//答案为图片
                    // -1 marks an image that belongs to a reply rather than to an answer group.
                    setAnswerImage(holder.answerLy, contentInfo,-1);
                }else if (contentInfo.getType().equals("TEXT")) {//答案为文字
                    setAnswerText(holder.answerLy, contentInfo);
                }else if (contentInfo.getType().equals("VOICE")) {//答案为语音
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
     * The layout is cleared first so re-binding does not pile up stars; one star is inflated per
     * point, and a count of zero or less adds none.
     */
    private void addStar(LinearLayout layout,int count){
        DeviceUtil.deleteAllChildViews(layout);
        for (int i = 0; i < count; i++) {
            View view = mInflater.inflate(R.layout.evaluate_star,null);
            layout.addView(view);
        }

    }
    /**
     * Each add* helper inflates a button and adds it with the shared weighted params. It tags the
     * button with the answer or reply, so onClick can pass that object to the event. onClick tells
     * buttons apart only by the root view's id.
     */
    private void addTraceAask(LinearLayout actContainerLy,Object object){
        LinearLayout correctLy=(LinearLayout)mInflater.inflate(R.layout.q_act_trace_ask, null);
        actContainerLy.addView(correctLy,lp);

        correctLy.setOnClickListener(this);
        correctLy.setTag(object);
    }
    private void addTraceAnswer(LinearLayout actContainerLy,Object object){
        LinearLayout correctLy=(LinearLayout)mInflater.inflate(R.layout.q_act_trace_answer, null);
        actContainerLy.addView(correctLy,lp);

        correctLy.setOnClickListener(this);
        correctLy.setTag(object);
    }
    private void addAccept(LinearLayout actContainerLy,Object object){
        LinearLayout correctLy=(LinearLayout)mInflater.inflate(R.layout.q_act_accept, null);
        actContainerLy.addView(correctLy,lp);

        correctLy.setOnClickListener(this);
        correctLy.setTag(object);
    }
    private void addEvaluate(LinearLayout actContainerLy,Object object){
        LinearLayout correctLy=(LinearLayout)mInflater.inflate(R.layout.q_act_evaluate, null);
        actContainerLy.addView(correctLy,lp);

        correctLy.setOnClickListener(this);
        correctLy.setTag(object);
    }
    private void addRefuse(LinearLayout actContainerLy,Object object){
        LinearLayout correctLy=(LinearLayout)mInflater.inflate(R.layout.q_act_refuse, null);
        actContainerLy.addView(correctLy,lp);

        correctLy.setOnClickListener(this);
        correctLy.setTag(object);
    }

    /**
     * 设置答案图片属性
     */
    private void setAnswerImage(LinearLayout answerLy,ContentInfo contentInfo,int position) {
        // The view is added to answerLy before initView runs, and is then tagged with the group
        // position or -1.
        PictureTagLayout layout = (PictureTagLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.picturetaglayout, null, false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom));
        answerLy.addView(layout, lp);
        layout.initView(context, contentInfo, PictureTagLayout.Status.NORMAL,PictureTagLayout.BelongTo.TEACHER,pictureTagEvent);
        layout.setTag(position);
    }

    /**
     * 设置答案voice属性
     */
    private void setAnswerVoice(LinearLayout answerLy,ContentInfo contentInfo) {
        // The tags form a chain: the bar's tag is the inflated root, and the root's tag is the
        // ContentInfo. onClick follows this chain back to the content.
        View layout=  ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.q_answer_voice_bar, null, false);
        RelativeLayout ly=(RelativeLayout) layout.findViewById(R.id.voice_bar);
        ly.setOnClickListener(this);
        layout.setTag(contentInfo);
        ly.setTag(layout);
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,0,context.getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom));
        answerLy.addView(layout, lp);
    }

    /**
     * 设置答案文字属性
     */
    private void setAnswerText(LinearLayout answerLy,ContentInfo contentInfo) {
        TextView view= (TextView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.q_content_text, null, false);
        view.setText(contentInfo.getText());
        answerLy.addView(view);
    }

    @Override
    public void onClick(View v) {
        // Each recognised id maps to a fixed action name, and the click carries the view's tag.
        // With no event set, action clicks are ignored.
        switch (v.getId()) {
            case R.id.correctLy:
                if(event != null){
                    event.actionClick("answer_evaluate", v, v.getTag());
                }
                break;
            case R.id.acceptLy:
                if(event != null){
                    event.actionClick("answer_accept", v, v.getTag());
                }
                break;
            case R.id.refuseLy:
                if(event != null){
                    event.actionClick("answer_refuse", v, v.getTag());
                }
                break;
            case R.id.trace_askLy:
                if(event != null){
                    event.actionClick("trace_ask", v, v.getTag());
                }
                break;
            case R.id.trace_answerLy:
                if(event != null){
                    event.actionClick("trace_answer", v, v.getTag());
                }
                break;
            case R.id.voice_bar://播放答案录音
                View parent = (View) v.getTag();
                ContentInfo contentInfo=(ContentInfo) parent.getTag();
                // An empty URL makes the content text serve as the playback path.
                String path = TextUtils.isEmpty(contentInfo.getUrl())?contentInfo.getText():contentInfo.getUrl();
                // The completion callback does nothing, so no state changes when playback ends.
                Dialog dialog = new VoicePlayDialog(context,path, new VoicePlayDialog.VoicePlayComplete() {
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
     * Caches a group row's subviews so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        private TextView nickView;
        private CircleImageView avatarView;
        private TextView timeView;
        private TextView typeView;
        private LinearLayout answerLy;
        private LinearLayout starLy;
        private ImageView stsView;
        private ImageView indicatorView;
        private LinearLayout actionLy;
    }
    /**
     * Holder for reply rows: it adds the divider line and has no expand indicator.
     */
    class ViewSubHolder{
        private TextView nickView;
        private CircleImageView avatarView;
        private TextView timeView;
        private TextView typeView;
        private LinearLayout answerLy;
        private LinearLayout starLy;
        private ImageView stsView;
        private LinearLayout actionLy;
        private ImageView lineView;
    }
}
