/*
 * Binds the topics a user has answered to rows of the question_list_item layout and turns taps on
 * each row's buttons into named actions for a QuestionListActionClickEvent. getView reuses
 * recycled rows through a ViewHolder stored as the row's tag. It then fills the header, reward,
 * body preview, password and a strip of action buttons from the TopicInfo and its first
 * QuestionInfo. Every clickable view gets this adapter as its listener and its TopicInfo as its
 * tag, so onClick recovers the row data from the tag alone and forwards it with an action string.
 * The contentAdapter hook shapes the body views that QuestinBodyFactory builds: text is capped at
 * three lines and images are cropped from the top.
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
 * <p>
 * 我已回答的定谱列表数据适配器。
 * <p>
 */
public class MyAnsweredListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Obtained once from the activity in the constructor and reused for every row and
     * action-button inflation.
     */
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list by reference, so later changes show on the next bind; getCount
     * treats null as empty, but getView indexes it directly.
     */
    private List<TopicInfo> data = null;
    private Activity context = null;
    private int screenWidth;
    /**
     * Receives every action click; when it is null, onClick ignores taps.
     */
    private QuestionListActionClickEvent event;

    /**
     * 调整问题内容适配
     */
    QuestionContentAdapter contentAdapter = new QuestionContentAdapter() {
        // Passed to QuestinBodyFactory.bodyContent for every body item. This override only defers
        // to the base behaviour; the two overrides below change how text and images render.
        public void contentAdapter(Activity context, View view, ContentInfo info) {
            super.contentAdapter(context, view, info);
        }

        // Keeps the base text setup, then limits the preview to three lines ending in an ellipsis
        // so long text cannot stretch the row; the cast is guarded because the view may not be a
        // TextView.
        @Override
        public void typeForText(Activity context, View view, ContentInfo contentInfo) {
            super.typeForText(context, view, contentInfo);
            if (view instanceof TextView) {
                ((TextView) view).setMaxLines(3);
                ((TextView) view).setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        // Does not call the base method: it loads the item URL with Glide into the photo view,
        // crops it to a fixed box anchored at the top, caches on disk and shows the question
        // drawable while loading.
        @Override
        public void typeForImage(Activity context, View view, ContentInfo contentInfo) {
            float outWidth = context.getResources().getDimension(R.dimen.question_list_img_width);
            // A zero width dimension falls back to the screen width minus both side margins, e.g.
            // a 1080 px screen with 16 px margins gives 1080 - 32 = 1048 px.
            if (outWidth == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Read fresh from the display here; this local is unrelated to the adapter's
                // screenWidth field.
                int screenWidth = dm.widthPixels;
                outWidth = screenWidth -
                        (context.getResources().getDimensionPixelSize(R.dimen.com_margin_left_right) * 2);
            }
            float outHeight = context.getResources().getDimensionPixelSize(R.dimen.question_list_img_height);
            ImageView imageView = (ImageView) view.findViewById(R.id.photo);
            // Width and height are truncated to int, and CropType.TOP keeps the top of the image
            // when its aspect ratio differs from the box.
            CropTransformation transformation =
                    new CropTransformation(com.bumptech.glide.Glide.get(context).getBitmapPool(),
                            (int)outWidth, (int)outHeight, CropTransformation.CropType.TOP);
            Glide.with(context)
                    .load(contentInfo.getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_question)
                    .bitmapTransform(transformation)
                    .into(imageView);
        }
    };


    /**
     * The inflater is taken from the activity's system service, and the other arguments are stored
     * as given.
     */
    public MyAnsweredListAdapter(Activity context, List<TopicInfo> data, int screenWidth,
                                 QuestionListActionClickEvent event) {
        mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.data = data;
        this.context = context;
        this.screenWidth = screenWidth;
        this.event = event;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list shows nothing rather than failing.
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
     * Caches a row's child views after one findViewById pass so recycled rows skip the lookups; it
     * lives in the row view's tag.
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
    public View getView(int position, View convertView, final ViewGroup viewGroup) {

        MyAnsweredListAdapter.ViewHolder holder = null;
        // 1.加载布局文件
        if (convertView == null) {
            holder = new MyAnsweredListAdapter.ViewHolder();
            // Inflating with the parent but without attaching lets the ListView add the row itself
            // while the parent's layout params still apply.
            convertView = mInflater.inflate(R.layout.question_list_item, viewGroup, false);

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

            // The holder must be tagged here, because the recycle branch below reads it back with
            // getTag.
            convertView.setTag(holder);
        } else {
            holder = (MyAnsweredListAdapter.ViewHolder) convertView.getTag();
        }

        // Assumes the topic has at least one question: questions[0] supplies the fallback course
        // name and the body preview.
        TopicInfo topicInfo = data.get(position);
        QuestionInfo[] questions = topicInfo.getQuestions();
        QuestionInfo info = questions[0];
        //类型（1：回答密码定谱、2：悬赏定谱）
        int cateoryType = topicInfo.getType();

        boolean isGroup = false;
        String courseName = "";
        // The topic's own course name wins; the first question's name is used only when the
        // topic's name is null or empty.
        if (TextUtils.isEmpty(topicInfo.getCourseName())) {
            courseName = info.getCourseName();
        } else {
            courseName = topicInfo.getCourseName();
        }
        // Several questions show a group badge labelled course/count, e.g. course "Piano" with 3
        // questions gives "Piano/3", and no course gives "3". Such a row is always a group, while
        // a single question counts as a group only when the topic has a title.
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
            // The reward box shows only for type 2, with a null reward shown as 0. INVISIBLE
            // rather than GONE keeps its space, so the header layout is the same on every row.
            holder.glodLy.setVisibility(View.VISIBLE);
            holder.glodView.setText(topicInfo.getReward() == null ? "0" : String.valueOf(topicInfo.getReward()));
        } else {
            holder.glodLy.setVisibility(View.INVISIBLE);
        }

        // A null answer count becomes 0 before it fills the q_answer_number format, but the view
        // is hidden on every bind, so in this list the text is never seen.
        Integer answerCount = topicInfo.getAnswerNumber() == null ? 0 : topicInfo.getAnswerNumber();
        String sNum = String.format(context.getResources()
                .getString(R.string.q_answer_number), answerCount);
        holder.answerNumView.setText(sNum);
        holder.answerNumView.setVisibility(View.INVISIBLE);

        holder.nickView.setText(topicInfo.getUserName());
        holder.timeView.setText(DateUtil.getTimeInterval(topicInfo.getCreateTime()));

        // With no avatar URL, Glide.clear cancels any load still pending for the recycled view
        // before the default image is set, so a late result cannot overwrite it.
        if (TextUtils.isEmpty(topicInfo.getUserAvatarUrl())) {
            Glide.clear(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.ic_avatar);
        } else {
            com.bumptech.glide.Glide.with(context)
                    .load(topicInfo.getUserAvatarUrl())
                    .placeholder(R.drawable.ic_avatar)
                    .error(R.drawable.ic_avatar)
                    .crossFade()
                    .into(holder.avatarView);
        }
        // Recycled rows still hold the previous topic's body views, so these are removed before
        // rebuilding.
        holder.bodyLy.removeAllViews();

        // A group with a title shows only the title, wrapped in a synthetic TEXT item so it passes
        // through the same factory and three-line limit as real content.
        if (isGroup && !TextUtils.isEmpty(topicInfo.getTitle())) {
            ContentInfo contentInfo = new ContentInfo();
            contentInfo.setType("TEXT");
            contentInfo.setText(topicInfo.getTitle());
            View view = QuestinBodyFactory.bodyContent(context, contentInfo, contentAdapter);
            holder.bodyLy.addView(view);
        } else {
            //只显示1张图片。
            ContentInfo[] contentInfos = info.getBody();
            // Otherwise the first question's body is walked in order. Every TEXT item is added,
            // the first non-text item is added, and the second non-text item ends the loop and
            // drops the rest. E.g. TEXT, IMAGE, TEXT, IMAGE, TEXT yields TEXT, IMAGE, TEXT. Each
            // view is built before the type check.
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


        // The password row shows only for type 1 and is GONE for other types, so it takes no space
        // there.
        if (cateoryType == 1) {
            holder.passwordLy.setVisibility(View.VISIBLE);
            TextView passwordView = (TextView) holder.passwordLy.findViewById(R.id.password);
            passwordView.setText("密码：" + topicInfo.getPassword());
            passwordView.setTag(topicInfo);

        } else {
            holder.passwordLy.setVisibility(View.GONE);
        }


        // Buttons are rebuilt on every bind, because the set depends on type and showAnswer and a
        // recycled row may still hold another topic's buttons.
        holder.actionLy.removeAllViews();
        // Buttons get width 0 and weight 1 so they share the strip equally; dividers wrap their
        // content and take no share of the spare width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        LinearLayout.LayoutParams divlp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Type 1 order is answer, divider, detail, divider, an optional score button with its
        // divider, then stats, so dividers sit only between buttons. Other types get a single
        // share button. Inflating with a null root means the params given to addView set each
        // child's size.
        if (cateoryType == 1) {
            //3.回答
            LinearLayout actionView = (LinearLayout) mInflater.inflate(R.layout.q_act_re_answer, null);
            holder.actionLy.addView(actionView, params);
            actionView.setOnClickListener(this);
            actionView.setTag(topicInfo);

            //5.分割线
            View divider = mInflater.inflate(R.layout.v_divier, null);
            holder.actionLy.addView(divider, divlp);

            //6.查看详情
            actionView = (LinearLayout) mInflater.inflate(R.layout.q_act_show_detail, null);
            holder.actionLy.addView(actionView, params);
            actionView.setOnClickListener(this);
            actionView.setTag(topicInfo);

            //7.分割线
            divider = mInflater.inflate(R.layout.v_divier, null);
            holder.actionLy.addView(divider, divlp);

            // A null showAnswer counts as false and leaves out the score button.
            Boolean showAnswer = topicInfo.getShowAnswer() == null ? false : topicInfo.getShowAnswer();
            if (showAnswer) {
                //8.查看评分
                actionView = (LinearLayout) mInflater.inflate(R.layout.q_act_show_score, null);
                holder.actionLy.addView(actionView, params);
                actionView.setOnClickListener(this);
                actionView.setTag(topicInfo);

                //9.分割线
                divider = mInflater.inflate(R.layout.v_divier, null);
                holder.actionLy.addView(divider, divlp);
            }

            //10.查看统计
            actionView = (LinearLayout) mInflater.inflate(R.layout.q_act_stat, null);
            holder.actionLy.addView(actionView, params);
            actionView.setOnClickListener(this);
            actionView.setTag(topicInfo);

        } else {
            //分享
            LinearLayout shareView = (LinearLayout) mInflater.inflate(R.layout.q_act_share, null);
            shareView.setOnClickListener(this);
            shareView.setTag(topicInfo);
            holder.actionLy.addView(shareView, params);

        }

        // The course badge area is also clickable, and onClick maps it to update_course.
        holder.typeLy.setOnClickListener(this);
        holder.typeLy.setTag(topicInfo);

        return convertView;
    }

    /**
     * Picks an action name from the clicked view's id and passes the view together with the
     * TopicInfo read from its tag. The cast relies on getView tagging every view it registers. Ids
     * without a case, and any click while event is null, do nothing.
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
            case R.id.shareLy: {
                if (event != null) {
                    TopicInfo data = (TopicInfo) v.getTag();
                    event.actionClick("share", v, data);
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
            case R.id.re_answerLy: {
                if (event != null) {
                    TopicInfo data = (TopicInfo) v.getTag();
                    event.actionClick("answer", v, data);
                }
                break;
            }
            case R.id.detailLy: {
                if (event != null) {
                    TopicInfo data = (TopicInfo) v.getTag();
                    event.actionClick("show_answer_detail", v, data);
                }
                break;
            }
            case R.id.scoreLy: {
                if (event != null) {
                    TopicInfo data = (TopicInfo) v.getTag();
                    event.actionClick("show_answer_score", v, data);
                }
                break;
            }

            default:
                break;
        }
    }

}
