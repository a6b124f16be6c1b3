/*
 * Feeds an ExpandableListView with a topic's answers and their follow-up replies. Group 0 is
 * always the caller's header view, each later group shows one QuestionAnswerInfo from dataList,
 * and its children are the AnswerReplyInfo list stored in replyInfoMap under that answer's id.
 * While binding, the current user from AppContext is compared with the topic author, the answer
 * author and the reply author to choose the stars, adopted badge, expand indicator, reply label
 * and trace-answer button. Each answer or reply body is built from its ContentInfo items by type.
 * Button and voice-bar clicks come back to onClick, which forwards them to the event callback or
 * opens a voice player.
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

//我的回答详细页面使用expandableListView
public class MyAnsweredDetailAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    /**
     * Zero width with weight 1 gives every action button added to an action container an equal
     * share of that container's width.
     */
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private LayoutInflater mInflater;
    private List<QuestionAnswerInfo> dataList = null;
    private Activity context = null;
    /**
     * Maps an answer id to that answer's replies; an id with no entry counts as zero children.
     */
    private Map<Long, List<AnswerReplyInfo>> replyInfoMap;
    private QuestionListActionClickEvent event;
    private PictureTagLayout.PictureTagEvent pictureTagEvent;
    private int screenWidth;//屏幕宽度
    private TopicInfo topicInfo;
    private View headerView;

    /**
     * @param data    保存数据的List
     */
    public MyAnsweredDetailAdapter(Activity context, View headerView, List<QuestionAnswerInfo> data, Map<Long, List<AnswerReplyInfo>> replyInfoMap,
                                   TopicInfo topicInfo, int sw, QuestionListActionClickEvent event,
                                   PictureTagLayout.PictureTagEvent pictureTagEvent) {
        // The data list and reply map are stored as given, not copied, so later changes by the
        // caller appear the next time rows are bound.
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The extra group is the header at position 0, so group N shows dataList[N-1]; a null list
        // still yields the header alone, for example 3 answers give 4 groups.
        return dataList == null ? 1 : dataList.size() + 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The header and a null map give no children; otherwise the count is the size of the reply
        // list for answer groupPosition-1, or 0 when the map has no entry for that id.
        return (replyInfoMap != null && groupPosition != 0) ? getGroupCount() == 0 ? 0 : (replyInfoMap.get(dataList.get(groupPosition - 1).getId()) == null ? 0 : replyInfoMap.get(dataList.get(groupPosition - 1).getId()).size()) : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Shifts by one to skip the header group.
        return dataList.get(groupPosition - 1);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Finds the reply through the owning answer's id, so callers must pass a group and child
        // that getChildrenCount has reported as present.
        return replyInfoMap.get(dataList.get(groupPosition - 1).getId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The header group uses -1; every answer group uses its answer's id, so expansion
        // follows the answer when the list changes.
        return groupPosition == 0 ? -1 : dataList.get(groupPosition - 1).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions within their group, so they are unique per group but say
        // nothing about which reply they hold.
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (groupPosition == 0) {//第一个永远是头部视图
            // The same header instance is returned every time and is never inflated or tagged
            // here.
            return headerView;
        } else {
            ViewHolder holder;
            //避免组件错乱
            if (convertView == headerView) convertView = null;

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
            // Rows are recycled, so the badge, action bar, type label and star row are reset on
            // every bind before the role checks below turn some of them back on.
            holder.stsView.setVisibility(View.GONE);
            // The topic type decides the scoring rules: type 2 is the only type whose answers show
            // stars and the adopted badge.
            int categoryId = topicInfo.getType();
            LinearLayout actContainerLy = (LinearLayout) holder.actionLy.findViewById(R.id.actionContainer);
            actContainerLy.removeAllViews();
            QuestionAnswerInfo answerInfo = dataList.get(groupPosition - 1);
            AppContext app = ((AppContext) context.getApplication());
            UserInfo userInfo = app.getmUser();
            holder.actionLy.setVisibility(View.GONE);
            String nickName = StringUtil.getShowName(categoryId, answerInfo.getNickName(),
                    answerInfo.getName(), answerInfo.getUserName());
            String createTime = answerInfo.getAnswerTime();
            String avatarUrl = answerInfo.getUserAvatarUrl();
            ContentInfo[] contentInfos = answerInfo.getExplanation();

            holder.typeView.setVisibility(View.GONE);
            holder.starLy.setVisibility(View.VISIBLE);
            holder.starLy.removeAllViews();
            // Stars and the badge appear in the same cases whether the user set the topic or wrote
            // this answer; viewers who are neither see neither.
            if (topicInfo.getUid().longValue() == userInfo.getUid().longValue()) {//老师是出题者
                if (categoryId == 2) {//主观题
                    if (answerInfo.getScore() != null && answerInfo.getScore() > 0) {
                        // A positive score adds that many star views, for example a score of 3
                        // gives three stars; a null or zero score leaves the row empty.
                        addStar(holder.starLy, answerInfo.getScore());
                    }
                    if (answerInfo.getAdopted() != null && answerInfo.getAdopted()) {
                        holder.stsView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (answerInfo.getUid().longValue() == userInfo.getUid().longValue()) {//老师是回答者
                    if (categoryId == 1) {//客观题
                        if (topicInfo.getShowAnswer() != null && !topicInfo.getShowAnswer()) {//没有显示答案

                        }
                    } else if (categoryId == 2) {//主观题
                        if (answerInfo.getScore() != null && answerInfo.getScore() > 0) {
                            addStar(holder.starLy, answerInfo.getScore());
                        }
                        if (answerInfo.getAdopted() != null && answerInfo.getAdopted()) {
                            holder.stsView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            holder.nickView.setText(nickName);
            holder.timeView.setText(createTime);
            // Clearing Glide before setting the default image stops an earlier load for a recycled
            // row from replacing it later.
            if (TextUtils.isEmpty(avatarUrl)) {
                Glide.clear(holder.avatarView);
                holder.avatarView.setImageResource(R.drawable.ic_avatar);
            } else {
                Glide.with(context)
                        .load(avatarUrl)
                        .placeholder(R.drawable.ic_avatar)
                        .crossFade()
                        .into(holder.avatarView);
            }

            // The body is rebuilt from scratch on each bind. Items are added in array order, and a
            // type other than IMAGE, TEXT or VOICE adds nothing. getType() must not be null,
            // because equals is called on it.
            holder.answerLy.removeAllViews();
            if (contentInfos != null && contentInfos.length > 0) {
                for (ContentInfo contentInfo : contentInfos) {
                    if (contentInfo.getType().equals("IMAGE")) {
                        // Answer images are tagged with their group position (1 or more) and reply
                        // images with -1, so the tag tells the two apart.
                        setAnswerImage(holder.answerLy, contentInfo, groupPosition);
                    } else if (contentInfo.getType().equals("TEXT")) {
                        setAnswerText(holder.answerLy, contentInfo);
                    } else if (contentInfo.getType().equals("VOICE")) {
                        setAnswerVoice(holder.answerLy, contentInfo);
                    }
                }
            }
            // Only the current user's own answers show the expand arrow, and its image follows the
            // isExpanded state passed in by the list.
            if (answerInfo.getUid().longValue() == userInfo.getUid().longValue()) {//自己是回答者
                if (isExpanded) {//展开状态
                    holder.indicatorView.setBackgroundResource(R.drawable.expander_ic_maximized);
                } else {
                    holder.indicatorView.setBackgroundResource(R.drawable.expander_ic_minimized);
                }
                holder.indicatorView.setVisibility(View.VISIBLE);
            } else {
                holder.indicatorView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows use their own layout and holder type, separate from the group rows.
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
        holder.starLy.setVisibility(View.GONE);
        holder.stsView.setVisibility(View.GONE);
        int categoryId = topicInfo.getType();
        LinearLayout actContainerLy = (LinearLayout) holder.actionLy.findViewById(R.id.actionContainer);
        actContainerLy.removeAllViews();
        // Looks up the reply through the owning answer's id, the same way getChild does.
        QuestionAnswerInfo answerInfo = dataList.get(groupPosition - 1);
        AnswerReplyInfo replyInfo = replyInfoMap.get(answerInfo.getId()).get(childPosition);
        AppContext app = ((AppContext) context.getApplication());
        UserInfo userInfo = app.getmUser();
        holder.actionLy.setVisibility(View.GONE);
        String nickName = StringUtil.getShowName(categoryId, replyInfo.getNickName(),
                replyInfo.getName(), replyInfo.getUserName());
        // Reply times are passed through DateUtil.getTimeInterval, while answer times in group
        // rows are shown as the raw string.
        String createTime = DateUtil.getTimeInterval(replyInfo.getCreateTime());
        String avatarUrl = replyInfo.getUserAvatarUrl();
        ContentInfo[] contentInfos = replyInfo.getContent();
        holder.starLy.setVisibility(View.GONE);
        holder.typeView.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.lineView.getLayoutParams();
        // The last reply's divider runs the full width and the others are indented by the sum of
        // two margin dimensions; with 3 replies, only childPosition 2 gets a left margin of 0.
        if (childPosition == replyInfoMap.get(answerInfo.getId()).size() - 1) {
            lp.leftMargin = 0;
        } else {
            lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.com_margin_left_right)
                    + context.getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom);
        }
        // Setting the params back makes the changed margin take effect on the recycled view.
        holder.lineView.setLayoutParams(lp);

        // A reply written by the current user is labelled 追答 and never gets a button. A reply from
        // someone else is labelled 追问. It gets the trace-answer button when the user set the topic
        // and the type is 2 or 0, or when the user wrote the answer and the type is 1, 2 or 0.
        if (topicInfo.getUid().longValue() == userInfo.getUid().longValue()) {//老师是出题者
            if (replyInfo.getUid().longValue() == userInfo.getUid().longValue()) {//老师是追答者
                holder.typeView.setText("追答");
            } else {
                holder.typeView.setText("追问");
                if (categoryId == 1) {//客观题

                } else if (categoryId == 2) {//主观题
                    holder.actionLy.setVisibility(View.VISIBLE);
                    // The button's tag is the reply itself, which onClick passes on to the event
                    // callback.
                    addTraceAnswer(actContainerLy, replyInfo);
                } else if (categoryId == 0) {//凭印
                    holder.actionLy.setVisibility(View.VISIBLE);
                    addTraceAnswer(actContainerLy, replyInfo);
                }
            }
        } else {
            if (replyInfo.getUid().longValue() == userInfo.getUid().longValue()) {//老师是追答者
                holder.typeView.setText("追答");
            } else {
                holder.typeView.setText("追问");
                if (answerInfo.getUid().longValue() == userInfo.getUid().longValue()) {//老师是回答者
                    if (categoryId == 1) {//客观题
                        holder.actionLy.setVisibility(View.VISIBLE);
                        addTraceAnswer(actContainerLy, replyInfo);
                    } else if (categoryId == 2) {//主观题
                        holder.actionLy.setVisibility(View.VISIBLE);
                        addTraceAnswer(actContainerLy, replyInfo);
                    } else if (categoryId == 0) {//凭印
                        holder.actionLy.setVisibility(View.VISIBLE);
                        addTraceAnswer(actContainerLy, replyInfo);
                    }
                }
            }
        }
        holder.nickView.setText(nickName);
        holder.timeView.setText(createTime);
        if (TextUtils.isEmpty(avatarUrl)) {
            Glide.clear(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.ic_avatar);
        } else {
            Glide.with(context)
                    .load(avatarUrl)
                    .placeholder(R.drawable.ic_avatar)
                    .crossFade()
                    .into(holder.avatarView);
        }
        holder.answerLy.removeAllViews();
        if (contentInfos != null && contentInfos.length > 0) {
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

    /**
     * Caches the group row's child views in the row's tag so a recycled row skips findViewById;
     * indicatorView exists only in group rows.
     */
    class ViewHolder {
        private TextView nickView;                //昵称
        private TextView typeView;                //类型
        private TextView timeView;                //回复时间
        private CircleImageView avatarView;                //头像
        private ImageView indicatorView;
        private ImageView stsView;        //采纳图片标志
        private LinearLayout answerLy;          //回复内容
        private LinearLayout starLy;          //评分星级
        private LinearLayout actionLy;          //行为按钮
    }

    /**
     * Holder for reply rows. It has no expand indicator but keeps the divider so its margin can
     * change by position.
     */
    class ViewSubHolder {
        private TextView nickView;                //昵称
        private TextView typeView;                //类型
        private TextView timeView;                //回复时间
        private CircleImageView avatarView;                //头像
        private ImageView stsView;        //采纳图片标志
        private LinearLayout answerLy;          //回复内容
        private LinearLayout starLy;          //评分星级
        private LinearLayout actionLy;          //行为按钮
        private ImageView lineView;
    }

    //星号标志添加
    private void addStar(LinearLayout layout, int count) {
        // The row is emptied first so repeated binds do not pile up stars; a count of 0 or less
        // adds none.
        DeviceUtil.deleteAllChildViews(layout);
        for (int i = 0; i < count; i++) {
            View view = mInflater.inflate(R.layout.evaluate_star, null);
            layout.addView(view);
        }
    }

    /***
     * 增加追问
     */
    private void addTraceAask(LinearLayout actContainerLy, Object object) {
        LinearLayout correctLy = (LinearLayout) mInflater.inflate(R.layout.q_act_trace_ask, null);
        // Uses the shared weighted params, so the button shares the container width with any
        // sibling buttons.
        actContainerLy.addView(correctLy, lp);
        correctLy.setOnClickListener(this);
        // The tag is the object that onClick hands to the event callback for this button.
        correctLy.setTag(object);
    }

    /***
     * 增加追答
     */
    private void addTraceAnswer(LinearLayout actContainerLy, Object object) {
        LinearLayout correctLy = (LinearLayout) mInflater.inflate(R.layout.q_act_trace_answer, null);
        // Same pattern as the ask button: weighted layout, this adapter as click listener, and the
        // tag carrying the reply for the callback.
        actContainerLy.addView(correctLy, lp);
        correctLy.setOnClickListener(this);
        correctLy.setTag(object);
    }

    /***
     * 增加评价
     */
    private void addEvaluate(LinearLayout actContainerLy, Object object) {
        // Builds an evaluate button the same way as the two trace buttons, with its tag holding
        // the given object.
        LinearLayout correctLy = (LinearLayout) mInflater.inflate(R.layout.q_act_evaluate, null);
        actContainerLy.addView(correctLy, lp);
        correctLy.setOnClickListener(this);
        correctLy.setTag(object);
    }

    /***
     * 设置回复图片
     */
    private void setAnswerImage(LinearLayout answerLy, ContentInfo contentInfo, int position) {
        PictureTagLayout layout = (PictureTagLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.picturetaglayout, null, false);
        // A fresh params object per image adds a bottom gap between stacked content items without
        // touching the shared lp field.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom));
        answerLy.addView(layout, lp);

        // The picture layout is added to its parent before initView is called, and the page's
        // pictureTagEvent is handed to it.
        layout.initView(context, contentInfo, PictureTagLayout.Status.NORMAL, PictureTagLayout.BelongTo.TEACHER, pictureTagEvent);
        layout.setTag(position);
    }

    /***
     * 设置回复音频
     */
    private void setAnswerVoice(LinearLayout answerLy, ContentInfo contentInfo) {

        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.q_answer_voice_bar, null, false);
        RelativeLayout ly = (RelativeLayout) layout.findViewById(R.id.voice_bar);
        // The clickable bar's tag holds the outer layout, and that layout's tag holds the
        // ContentInfo, so onClick reaches the content in two getTag steps.
        ly.setOnClickListener(this);
        layout.setTag(contentInfo);
        ly.setTag(layout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the voice bar the same bottom gap as images so mixed content is evenly spaced.
        lp.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom));
        answerLy.addView(layout, lp);
    }

    /***
     * 设置回复文字
     */
    private void setAnswerText(LinearLayout answerLy, ContentInfo contentInfo) {
        TextView view = (TextView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.q_content_text, null, false);
        // Text items are added with the layout's own params and no extra margin.
        view.setText(contentInfo.getText());
        answerLy.addView(view);
    }


    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; trace ask and trace answer clicks are dropped when no
        // event callback was supplied.
        switch (v.getId()) {
            case R.id.trace_askLy://追问
                if (event != null) {
                    // The callback gets a fixed action string, the clicked view and its tag, which
                    // for trace buttons is the object set when the button was added.
                    event.actionClick("trace_ask", v, v.getTag());
                }
                break;
            case R.id.trace_answerLy://追答
                if (event != null) {
                    event.actionClick("trace_answer", v, v.getTag());
                }
                break;
            case R.id.voice_bar://音频资料
            {
                // Follows the tag chain built in setAnswerVoice from the bar to its layout, then
                // to the ContentInfo.
                View parent = (View) v.getTag();
                ContentInfo contentInfo = (ContentInfo) parent.getTag();
                // An empty URL falls back to the item's text as the playback source.
                String url = TextUtils.isEmpty(contentInfo.getUrl()) ? contentInfo.getText() : contentInfo.getUrl();
                // The completion callback is empty, so this adapter does nothing when playback
                // ends.
                Dialog dialog = new VoicePlayDialog(context, url, new VoicePlayDialog.VoicePlayComplete() {
                    @Override
                    public void complete() {
                    }
                });
                dialog.show();
            }
            break;
        }
    }


}
