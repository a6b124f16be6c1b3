/*
 * Binds the topics a user has published to question_list_item rows and turns taps on their buttons
 * into named actions sent to a QuestionListActionClickEvent. getView reuses rows through a
 * ViewHolder kept as the view tag. It fills the header, reward, answer count, body preview and
 * password from the topic and its first question, then rebuilds the action strip. The avatar is
 * shrunk to one pixel wide when a row is first inflated, so only the name and time lead the
 * header. Clickable views carry this adapter as their listener and the TopicInfo as their tag, and
 * onClick reads that tag back before forwarding.
 */
package com.pelvelix.adapter;

import android.app.Activity;
import android.content.Context;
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

/**
 * <p>我发布定谱列表数据适配器。<p>
 */
public class MyAskListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Obtained once in the constructor and shared by row and action-button inflation.
     */
    private LayoutInflater mInflater;
    /**
     * The caller's list, held by reference; a null list gives zero rows in getCount.
     */
    private List<TopicInfo> data = null;
    private Activity context = null;
    private String userAvatar;
    private int screenWidth;
    /**
     * Target for every action click; a null value makes onClick a no-op.
     */
    private QuestionListActionClickEvent event;

    /**
     * 内容适配
     */
    QuestionContentAdapter contentAdapter = new QuestionContentAdapter() {
        // Handed to QuestinBodyFactory for each body item; this override keeps the base behaviour,
        // while the overrides below change text and images.
        public void contentAdapter(Activity context, View view, ContentInfo info) {
            super.contentAdapter(context, view, info);
        }

        // After the base setup, long text is cut to three lines with a trailing ellipsis, and only
        // when the view really is a TextView.
        @Override
        public void typeForText(Activity context, View view, ContentInfo contentInfo) {
            super.typeForText(context, view, contentInfo);
            if (view instanceof TextView) {
                ((TextView) view).setMaxLines(3);
                ((TextView) view).setEllipsize(TextUtils.TruncateAt.END);
            }

        }

        // Skips the base method and loads the item URL through Glide into the photo view, cropped
        // from the top to a fixed box, disk-cached, with a placeholder while loading.
        @Override
        public void typeForImage(Activity context, View view, ContentInfo contentInfo) {
            float outWidth = context.getResources().getDimension(R.dimen.question_list_img_width);
            // When the width dimension is zero, the screen width minus two side margins is used
            // instead, e.g. 720 px minus 2 × 24 px gives 672 px.
            if (outWidth == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                outWidth = screenWidth -
                        (context.getResources().getDimensionPixelSize(R.dimen.com_margin_left_right) * 2);
            }
            float outHeight = context.getResources().getDimensionPixelSize(R.dimen.question_list_img_height);

            ImageView imageView = (ImageView) view.findViewById(R.id.photo);
            // Both sizes are cast down to whole pixels; TOP anchoring keeps the upper part of
            // images whose shape differs from the box.
            CropTransformation transformation =
                    new CropTransformation(com.bumptech.glide.Glide.get(context).getBitmapPool(),
                            (int) (outWidth), (int) outHeight,
                            CropTransformation.CropType.TOP);
            Glide.with(context)
                    .load(contentInfo.getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_question)
                    .bitmapTransform(transformation)
                    .into(imageView);
        }
    };


    /**
     * Stores each argument as given and takes the inflater from the activity's system service.
     */
    public MyAskListAdapter(Activity context, List<TopicInfo> data, String userAvatar,
                            int screenWidth,
                            QuestionListActionClickEvent event) {
        mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.data = data;
        this.userAvatar = userAvatar;
        this.context = context;
        this.screenWidth = screenWidth;
        this.event = event;
    }

    @Override
    public int getCount() {
        // Zero when the list is null, so an empty screen shows rather than an error.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Row view cache filled once per inflated row and stored as its tag, so rebinding skips
     * findViewById.
     */
    class ViewHolder {

        private TextView nickView;
        private LinearLayout actionLy;
        private LinearLayout bodyLy;
        private CircleImageView avatarView;
        private TextView timeView;
        private TextView glodView;
        private LinearLayout glodLy;
        private TextView answerNumView;
        private TextView typeView;
        private LinearLayout passwordLy;
        private ImageView stsView;
        private LinearLayout typeLy;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyAskListAdapter.ViewHolder holder = null;
        // 1.加载布局文件
        if (convertView == null) {
            holder = new MyAskListAdapter.ViewHolder();
            // Inflated against the parent without attaching, so the parent's layout params apply
            // and the ListView adds the row itself.
            convertView = mInflater.inflate(R.layout.question_list_item, parent, false);

            holder.nickView = (TextView) convertView.findViewById(R.id.nick);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.glodView = (TextView) convertView.findViewById(R.id.gold);
            holder.glodLy = (LinearLayout) convertView.findViewById(R.id.goldLy);
            holder.typeView = (TextView) convertView.findViewById(R.id.category);
            holder.answerNumView = (TextView) convertView.findViewById(R.id.answer_count);
            holder.bodyLy = (LinearLayout) convertView.findViewById(R.id.bodyLy);
            holder.passwordLy = (LinearLayout) convertView.findViewById(R.id.passwordLy);
            holder.stsView = (ImageView) convertView.findViewById(R.id.stsView);
            holder.actionLy = (LinearLayout) convertView.findViewById(R.id.actionLy);
            holder.typeLy = (LinearLayout) convertView.findViewById(R.id.typeLy);

            //隐藏头像
            holder.avatarView.setImageDrawable(null);
            // This runs only when a row is inflated, and no rebind touches the avatar again, so
            // the one-pixel width stays on every reuse of the row.
            ViewGroup.LayoutParams params = holder.avatarView.getLayoutParams();
            params.width = 1;
            holder.avatarView.setLayoutParams(params);

            // Tagging here is what lets the recycle branch below retrieve the holder.
            convertView.setTag(holder);
        } else {
            holder = (MyAskListAdapter.ViewHolder) convertView.getTag();
        }

        // At least one question is required: the first supplies the fallback course name and the
        // body content.
        TopicInfo topicInfo = data.get(position);
        QuestionInfo[] questions = topicInfo.getQuestions();
        QuestionInfo info = questions[0];
        //类型（1：回答密码定谱、2：悬赏定谱）
        int cateoryType = topicInfo.getType();

        boolean isGroup = false;
        String courseName = "";
        // The course name comes from the topic unless that is null or empty, in which case the
        // first question's is used.
        if (TextUtils.isEmpty(topicInfo.getCourseName())) {
            courseName = info.getCourseName();
        } else {
            courseName = topicInfo.getCourseName();
        }
        // Multiple questions give the group badge labelled course/count, e.g. "Scales/4", or just
        // "4" without a course, and the row is always a group. A single question is a group only
        // if the topic has a title.
        if (questions.length > 1) {
            holder.typeView.setBackgroundResource(R.drawable.ic_q_group);
            holder.typeView.setText((TextUtils.isEmpty(courseName) ? "" : courseName + "/") + questions.length);
            isGroup = true;
        } else {
            holder.typeView.setBackgroundResource(R.drawable.ic_q_course);
            holder.typeView.setText(courseName);
            isGroup = !TextUtils.isEmpty(topicInfo.getTitle()) ? true : false;
        }

        //显示悬赏
        if (cateoryType == 2) {
            // Only type 2 shows the reward, with null shown as 0; other types hide it with
            // INVISIBLE, so its space is kept.
            holder.glodLy.setVisibility(View.VISIBLE);
            holder.glodView.setText(topicInfo.getReward() == null ? "0" : String.valueOf(topicInfo.getReward()));
        } else {
            holder.glodLy.setVisibility(View.INVISIBLE);
        }

        // A missing answer count is shown as 0 through the q_answer_number format, and the view
        // stays visible here.
        Integer answerCount = topicInfo.getAnswerNumber() == null ? 0 : topicInfo.getAnswerNumber();
        String sNum = String.format(context.getResources()
                .getString(R.string.q_answer_number), answerCount);
        holder.answerNumView.setText(sNum);
        holder.nickView.setText(topicInfo.getUserName());
        holder.timeView.setText(DateUtil.getTimeInterval(topicInfo.getCreateTime()));

        // Cleared first, because a recycled row still holds the previous topic's body views.
        holder.bodyLy.removeAllViews();

        // A titled group shows only its title, sent through the factory as a synthetic TEXT item
        // so it gets the same three-line limit.
        if (isGroup && !TextUtils.isEmpty(topicInfo.getTitle())) {
            ContentInfo contentInfo = new ContentInfo();
            contentInfo.setType("TEXT");
            contentInfo.setText(topicInfo.getTitle());
            View view = QuestinBodyFactory.bodyContent(context, contentInfo, contentAdapter);
            holder.bodyLy.addView(view);
        } else {
            //只显示1张图片。
            ContentInfo[] contentInfos = info.getBody();
            // Otherwise the first question's body is walked: all TEXT items are kept, plus the
            // first non-text item, and the loop stops at the second non-text item. E.g. IMAGE,
            // TEXT, IMAGE, TEXT keeps IMAGE, TEXT. Each view is built before its type is checked.
            if (contentInfos != null && contentInfos.length > 0) {
                int imgCount = 1;
                for (ContentInfo contentInfo : contentInfos) {
                    View view = QuestinBodyFactory.bodyContent(context, contentInfo, contentAdapter);
                    if ("TEXT".equals(contentInfo.getType())) {
                        holder.bodyLy.addView(view);
                    } else {
                        if (imgCount <= 1) {
                            holder.bodyLy.addView(view);
                            imgCount++;
                        } else {
                            break;
                        }
                    }
                }
            }
        }


        // The password line appears only for type 1; GONE removes it from the layout for other
        // types.
        if (cateoryType == 1) {
            holder.passwordLy.setVisibility(View.VISIBLE);
            TextView passwordView = (TextView) holder.passwordLy.findViewById(R.id.password);
            passwordView.setText("密码：" + topicInfo.getPassword());
        } else {
            holder.passwordLy.setVisibility(View.GONE);
        }


        // The action set depends on type and showAnswer, so the strip is emptied and rebuilt on
        // every bind to drop a recycled row's buttons.
        holder.actionLy.removeAllViews();
        // Weight 1 with zero width splits the strip evenly among buttons; dividers keep their
        // natural size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        LinearLayout.LayoutParams divlp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Type 1 gets stats, change password, replace and resend, then open answers, with dividers
        // only between buttons; other types get only replace and resend. Every button gets this
        // adapter as listener and the topic as tag.
        if (cateoryType == 1) {
            //3.查看统计

            LinearLayout actionView = (LinearLayout) mInflater.inflate(R.layout.q_act_stat, null);
            holder.actionLy.addView(actionView, params);
            actionView.setOnClickListener(this);
            actionView.setTag(topicInfo);

            //2.分割线
            View divider = mInflater.inflate(R.layout.v_divier, null);
            holder.actionLy.addView(divider, divlp);
            //3.修改定谱密码
            actionView = (LinearLayout) mInflater.inflate(R.layout.q_act_update_pwd, null);
            holder.actionLy.addView(actionView, params);
            actionView.setOnClickListener(this);
            actionView.setTag(topicInfo);

            //4.分割线
            divider = mInflater.inflate(R.layout.v_divier, null);
            holder.actionLy.addView(divider, divlp);

            //5.替换重发
            actionView = (LinearLayout) mInflater.inflate(R.layout.q_act_replay, null);
            holder.actionLy.addView(actionView, params);
            actionView.setOnClickListener(this);
            actionView.setTag(topicInfo);

            //6.分割线
            divider = mInflater.inflate(R.layout.v_divier, null);
            holder.actionLy.addView(divider, divlp);

            //7.开放回答
            actionView = (LinearLayout) mInflater.inflate(R.layout.q_act_publish, null);
            // The button is looked up inside the inflated action view so its label can follow the
            // topic's showAnswer flag.
            Button publishBtn = (Button) actionView.findViewById(R.id.publish);
            holder.actionLy.addView(actionView, params);
            actionView.setOnClickListener(this);
            actionView.setTag(topicInfo);

            // True shows the cancel label; false or null shows the publish label.
            if (topicInfo.getShowAnswer() != null && topicInfo.getShowAnswer()) {
                publishBtn.setText(context.getString(R.string.act_publish_cancel));
            } else {
                publishBtn.setText(context.getString(R.string.act_publish));
            }
        } else {

            //6.替换重发
            LinearLayout actionView = (LinearLayout) mInflater.inflate(R.layout.q_act_replay, null);
            holder.actionLy.addView(actionView, params);
            actionView.setOnClickListener(this);
            actionView.setTag(topicInfo);

        }

        // Tapping the course badge area maps to update_course in onClick.
        holder.typeLy.setOnClickListener(this);
        holder.typeLy.setTag(topicInfo);

        return convertView;
    }

    /**
     * Maps the clicked view's id to an action name and forwards the view with the TopicInfo from
     * its tag. Only the five ids below are handled; other ids, and any click while event is null,
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.statLy: {
                if (event != null) {
                    TopicInfo data = (TopicInfo) v.getTag();
                    event.actionClick("show_answer_stat", v, data);
                }
                break;
            }
            case R.id.typeLy: {
                if (event != null) {
                    TopicInfo data = (TopicInfo) v.getTag();
                    event.actionClick("update_course", v, data);
                }
                break;
            }
            case R.id.publishLy: {
                if (event != null) {
                    TopicInfo data = (TopicInfo) v.getTag();
                    event.actionClick("open_answer", v, data);
                }
                break;
            }
            case R.id.replayLy: {
                if (event != null) {
                    TopicInfo data = (TopicInfo) v.getTag();
                    event.actionClick("re_publish", v, data);
                }
                break;

            }

            case R.id.pwdUpadateLy: {
                if (event != null) {
                    TopicInfo data = (TopicInfo) v.getTag();
                    event.actionClick("encrypt_update", v, data);
                }
                break;
            }


        }

    }

}
