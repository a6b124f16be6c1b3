/*
 * Binds a list of topics to rows of an Android list view and reuses each inflated row through a
 * view holder. getView fills the row header with the author, avatar, time, course or group label,
 * reward and answer count. It then rebuilds the body from the first question's content blocks, or
 * from a group title, through QuestinBodyFactory and the nested content adapter. Last it sets up
 * three action buttons, and each action layout carries the row's TopicInfo as its tag, so onClick
 * can pass the tapped action, view and topic on to the click callback.
 */
package com.pelvelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.QuestionContentAdapter;
import com.pelvelix.interfaces.QuestionListActionClickEvent;
import com.pelvelix.util.CropTransformation;
import com.pelvelix.util.DateUtil;
import com.pelvelix.util.QuestinBodyFactory;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class QuestionListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Topics shown by position; a null list is treated as empty by getCount, but getView indexes
     * it directly.
     */
    private List<TopicInfo> data = null;

    private Activity context = null;

    private int screenWidth;

    /**
     * Receives action taps; it may be null, in which case onClick does nothing.
     */
    private QuestionListActionClickEvent event;

    private LayoutInflater mInflater;

    public QuestionListAdapter(Activity context, List<TopicInfo> data, int screenWidth, QuestionListActionClickEvent clickEvent) {
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.context = context;
        this.screenWidth = screenWidth;
        this.event = clickEvent;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Customises how body blocks are rendered for the list: text is shortened, and images are
     * cropped to a fixed preview box.
     */
    QuestionContentAdapter contentAdapter = new QuestionContentAdapter(){
        @Override
        public void contentAdapter(Activity context, View view, ContentInfo contentInfo) {
            super.contentAdapter(context, view, contentInfo);
        }

        @Override
        /** 添加TXT数据 */
        public void typeForText(Activity context, View view, ContentInfo contentInfo) {
            super.typeForText(context, view, contentInfo);
            // Calls super first, then caps list previews at three lines ending in an ellipsis.
            if(view instanceof TextView){
                ((TextView)view).setMaxLines(3);
                ((TextView)view).setEllipsize(TextUtils.TruncateAt.END);
            }

        }

        @Override
        public void typeForImage(Activity context, View view, ContentInfo contentInfo) {
            // Image width comes from a dimension resource; a value of zero means the screen width
            // minus the left and right margins should be used.
            float width = context.getResources().getDimension(R.dimen.question_list_img_width);
            if(width == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                ( context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels ;
                // Example: a 1080 px wide display with a 30 px margin gives 1080 - 60 = 1020 px.
                width = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.com_margin_left_right) * 2;
            }
            float height = context.getResources().getDimensionPixelSize(R.dimen.question_list_img_height);

            ImageView imgView = (ImageView)view.findViewById(R.id.photo);

            // Crops from the top, so the upper part of a tall image stays visible inside the width
            // by height box.
            CropTransformation cropTransformation = new CropTransformation(Glide.get(context).getBitmapPool(), (int)width, (int)height, CropTransformation.CropType.TOP);
            Glide.with(context).load(contentInfo.getUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_question).bitmapTransform(cropTransformation).into(imgView);

        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; the child lookups and
        // action bar building then run once per row view.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.question_list_item, parent, false);

            holder.nickView = (TextView) convertView.findViewById(R.id.nick);
            holder.avatarView = (CircleImageView)convertView.findViewById(R.id.avatar);
            holder.timeView = (TextView)convertView.findViewById(R.id.time);
            holder.glodView = (TextView)convertView.findViewById(R.id.gold);
            holder.glodLy = (LinearLayout)convertView.findViewById(R.id.goldLy);
            holder.typeView = (TextView)convertView.findViewById(R.id.category);
            holder.answerNumView = (TextView)convertView.findViewById(R.id.answer_count);
            holder.bodyLy = (LinearLayout)convertView.findViewById(R.id.bodyLy);
            holder.stsView = (ImageView)convertView.findViewById(R.id.stsView);
            holder.actionLy = (LinearLayout)convertView.findViewById(R.id.actionLy);
            LinearLayout typeLy = (LinearLayout)convertView.findViewById(R.id.typeLy);
            typeLy.setClickable(false);
            // Weight 1 with zero width splits the row equally among the three actions, while the
            // dividers keep their own width.
            LinearLayout.LayoutParams lparamsW = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            LinearLayout.LayoutParams lparamsL = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Builds the action bar in order: attention, divider, share, divider, answer.
            LinearLayout attentionLy = (LinearLayout)mInflater.inflate(R.layout.q_act_attention, null);
            holder.attentionLy = (LinearLayout)attentionLy.findViewById(R.id.attentionLy);
            holder.actionLy.addView(attentionLy, lparamsW);
            View view = mInflater.inflate(R.layout.v_divier, null);
            holder.actionLy.addView(view, lparamsL);
            LinearLayout shareLy = (LinearLayout)mInflater.inflate(R.layout.q_act_share, null);
            holder.shareLy = (LinearLayout)shareLy.findViewById(R.id.shareLy);
            holder.actionLy.addView(shareLy, lparamsW);
            view = mInflater.inflate(R.layout.v_divier, null);
            holder.actionLy.addView(view, lparamsL);
            LinearLayout answerLy = (LinearLayout)mInflater.inflate(R.layout.q_act_answer, null);
            holder.answerLy = (LinearLayout)answerLy.findViewById(R.id.answerLy);
            holder.actionLy.addView(answerLy, lparamsW);

            convertView.setTag(holder);

        } else {
            // A recycled row gets its holder back, so every field below must be reset on each
            // bind.
            holder = (ViewHolder) convertView.getTag();
        }

        boolean answerableFlag = true;
        TopicInfo topicInfo = data.get(position);
        QuestionInfo[] questions = topicInfo.getQuestions();
        // Assumes each topic has at least one question, because the first one supplies the
        // fallback course name and the body.
        QuestionInfo question = questions[0];
        String courseName = TextUtils.isEmpty(topicInfo.getCourseName()) ? question.getCourseName() : topicInfo.getCourseName();
        boolean flagGroup = false;
        // More than one question marks a group, for example course "Math" with 3 questions is
        // labelled "Math/3", or just "3" when there is no course name.
        if(questions.length>1) {
            holder.typeView.setBackgroundResource(R.drawable.ic_q_group);
            holder.typeView.setText((TextUtils.isEmpty(courseName)?"":courseName +"/")+questions.length);
            flagGroup = true;
        }else {
            holder.typeView.setBackgroundResource(R.drawable.ic_q_course);
            holder.typeView.setText(courseName);
        }
        // Only type 2 topics show a reward, with "0" when it is null; only these can turn
        // answering off, and a null answerable flag counts as true.
        if(topicInfo.getType()==2) {
            holder.glodLy.setVisibility(View.VISIBLE);
            holder.glodView.setText(topicInfo.getReward()==null?"0":String.valueOf(topicInfo.getReward()));
            answerableFlag = topicInfo.getAnswerable()!=null?topicInfo.getAnswerable():true;
        }else {
            holder.glodLy.setVisibility(View.GONE);
        }

        // A null answer count is formatted as 0.
        String s = String.format(context.getResources().getString(R.string.q_answer_number),
                topicInfo.getAnswerNumber() == null?0:topicInfo.getAnswerNumber());
        holder.answerNumView.setText(s);
        holder.nickView.setText(topicInfo.getUserName());
        holder.timeView.setText(DateUtil.getTimeInterval(topicInfo.getCreateTime()));
        if(TextUtils.isEmpty(topicInfo.getUserAvatarUrl())) {
            // Clearing first stops a pending load started for this reused view from later
            // replacing the default avatar.
            Glide.clear(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.ic_avatar);
        } else {
            Glide.with(context).load(topicInfo.getUserAvatarUrl()).placeholder(R.drawable.ic_avatar)
                    .error(R.drawable.ic_avatar).crossFade().into(holder.avatarView);
        }
        // Recycled rows still hold the previous topic's body views, so they are removed before the
        // new body is added.
        holder.bodyLy.removeAllViews();
        // Groups with a title show only that title, wrapped as a TEXT block so it goes through the
        // same text rendering.
        if(flagGroup && !TextUtils.isEmpty(topicInfo.getTitle())) {
            ContentInfo content = new ContentInfo();
            content.setType("TEXT");
            content.setText(topicInfo.getTitle());
            View bodyV = QuestinBodyFactory.bodyContent(context,content,contentAdapter);
            holder.bodyLy.addView(bodyV);
        }else {
            ContentInfo[] contents = question.getBody();
            if(contents!=null && contents.length>0) {
                // all text blocks are shown, but at most one image
                int imgCount = 1;
                for(ContentInfo contentInfo : contents) {
                    // A view is built for every block, including the one that ends the loop.
                    View v1 = QuestinBodyFactory.bodyContent(context,contentInfo,contentAdapter);
                    if("TEXT".equals(contentInfo.getType())) {
                        holder.bodyLy.addView(v1);
                    }else {
                        // Text blocks are added as they come, and the first non-text block is
                        // added too. The second non-text block ends the loop, so for TEXT, IMAGE,
                        // TEXT, IMAGE, TEXT only the first three are shown.
                        if(imgCount > 1) break;
                        holder.bodyLy.addView(v1);
                        imgCount++;
                    }
                }
            }
        }

        Button btn = (Button)holder.attentionLy.findViewById(R.id.attention);
        // Any mark result other than null or -1 counts as already followed, and the cancel label
        // and icon are shown.
        if(topicInfo.getMarkResult() != null && topicInfo.getMarkResult() != -1) {
            btn.setText(context.getString(R.string.act_attention_cancel));
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_qu_atten_cancel);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btn.setCompoundDrawables(drawable, null, null, null);
        }else {
            btn.setText(context.getString(R.string.act_attention));
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_qu_atten);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btn.setCompoundDrawables(drawable, null, null, null);
        }
        // Listeners and tags are set on every bind, so a recycled row reports the topic it
        // currently shows.
        holder.attentionLy.setOnClickListener(this);
        holder.attentionLy.setTag(topicInfo);

        holder.shareLy.setOnClickListener(this);
        holder.shareLy.setTag(topicInfo);

        Button btn2 = (Button)holder.answerLy.findViewById(R.id.answer);
        // When answering is allowed the button is gray and reads either answered or answer;
        // otherwise the listener is removed and a refusal label is shown in light gray.
        if(answerableFlag) {
            holder.answerLy.setOnClickListener(this);
            holder.answerLy.setTag(topicInfo);
            btn2.setTextColor(context.getResources().getColor(R.color.font_gray));
            if(topicInfo.getAnswered()!=null && topicInfo.getAnswered()) {
                btn2.setText(context.getString(R.string.act_answered));
            }else {
                btn2.setText(context.getString(R.string.act_answer));
            }
        }else {
            holder.answerLy.setOnClickListener(null);
            btn2.setTextColor(context.getResources().getColor(R.color.lightgray));
            btn2.setText(context.getString(R.string.act_answere_refuse));
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Picks the action name from the layout id that was tapped and sends it with the TopicInfo
        // stored as the view's tag.
        switch (v.getId()) {
            case R.id.answerLy:
                if(event!=null) {
                    TopicInfo topicInfo = (TopicInfo)v.getTag();
                    event.actionClick("answer",v,topicInfo);
                }
                break;
            case R.id.attentionLy:
                if(event!=null) {
                    TopicInfo topicInfo = (TopicInfo)v.getTag();
                    event.actionClick("attention",v,topicInfo);
                }
                break;
            case R.id.shareLy:
                if(event!=null) {
                    TopicInfo topicInfo = (TopicInfo)v.getTag();
                    event.actionClick("share",v,topicInfo);
                }
                break;
        }
    }

    /**
     * Caches the row's child views so a recycled row needs no new lookups.
     */
    class ViewHolder {

        private TextView nickView;

        private CircleImageView avatarView;

        private TextView timeView;

        private TextView glodView;

        private LinearLayout glodLy;

        private TextView typeView;

        private TextView answerNumView;

        private LinearLayout bodyLy;

        private LinearLayout answerLy;

        private LinearLayout shareLy;

        private LinearLayout attentionLy;

        private ImageView stsView;

        private LinearLayout actionLy;
    }
}
