/*
 * Builds one list row per AnswerStatInfo with the question number, the first piece of its body,
 * bar charts of answer counts and a grid of per-option counts. getView fills a recycled
 * ViewHolder, then draws either a right/wrong/unanswered chart through resultStat or an
 * answered/unanswered chart through answerStat, and lays out option buttons from optionsBtn four
 * to a table row. Each clickable area carries a tag map with the question id and its categories,
 * and the shared listeners hand that tag to the QuestionListActionClickEvent as "result_stat" or
 * "option_stat". The isOpenAnswer flag, fixed at construction, picks which count panel shows and
 * whether correct options are highlighted.
 */
package com.pelvelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.QuestionContentAdapter;
import com.pelvelix.interfaces.QuestionListActionClickEvent;
import com.pelvelix.util.CropTransformation;
import com.pelvelix.util.HtmlBuilder;
import com.pelvelix.util.QuestinBodyFactory;
import com.mivevan.pelvelix.api.infos.AnswerStatInfo;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.QuestionOptionInfo;
import com.mivevan.pelvelix.api.infos.StatInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 问题统计适配器
public class MyAskStatListAdapter extends BaseAdapter {

    /**
     * Host activity: creates the buttons and table rows, reads resources, and is passed to the
     * body factory.
     */
    private Activity context = null;
    /**
     * Rows to show, held by reference, so the caller's list is what getCount and getView read;
     * null counts as an empty list.
     */
    private List<AnswerStatInfo> data = null;
    /**
     * Shorthands for layout sizes, used for table rows, option buttons and the WebView.
     */
    private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    private LayoutInflater mInflater;
    private int screenWidth;
    /**
     * Receiver of row clicks; may be null, in which case both click listeners do nothing.
     */
    private QuestionListActionClickEvent event;
    /**
     * True shows the stat panel and highlights correct options; false shows the answer-count panel
     * instead.
     */
    private boolean isOpenAnswer;

    public MyAskStatListAdapter(Activity context, List<AnswerStatInfo> data, int screenWidth,
                                QuestionListActionClickEvent event, boolean isOpenAnswer) {
        // The inflater is taken from the activity once and reused for every new row, so context
        // must be non-null here.
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.context = context;
        this.screenWidth = screenWidth;
        this.event = event;
        this.isOpenAnswer = isOpenAnswer;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing in the ListView.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int arg0) {
        // No item objects or ids are exposed; getView reads the row data straight from the list.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Caches the row's child views once per inflated row, so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView indexView;

        private LinearLayout bodyLy;//题干

        private LinearLayout peopleLy;

        private LinearLayout totalLy;

        private LinearLayout errorLy;

        private LinearLayout noLy;

        private LinearLayout statLy;

        /**
         * The *NumView fields are bar segments whose weights and backgrounds get set; the *LabView
         * fields show the matching counts as text.
         */
        private TextView errNumView;
        
        private TextView rightNumView;
        
        private TextView unAnswerView;
        
        private TextView rightLabView;
        
        private TextView errLabView;
        
        private TextView unAnswerLabView;
        
        /**
         * answerView and unAnswerView2 are the two segments of the answered/unanswered bar;
         * answerLabView and unAnswerLabView2 hold their counts.
         */
        private TextView answerView;
        
        private TextView unAnswerView2;
        
        private TextView answerLabView;
        
        private TextView unAnswerLabView2;
        
        private TableLayout optionLy;//选项部分
        
        /**
         * Count panel shown only when answers are not open; it also holds the answer_num text view
         * that getView updates.
         */
        private LinearLayout answerNumLy;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every branch below must reset visibility, click listeners and
        // child views, or state from another position would show.
        ViewHolder holder = null;
        // A new row is inflated without attaching to parent and its holder is stored as the tag; a
        // recycled row just reads the holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_ask_stat_list_item, parent, false);
            holder.rightLabView = (TextView)convertView.findViewById(R.id.right_lab);
            holder.rightNumView = (TextView)convertView.findViewById(R.id.right_num);
            holder.errLabView = (TextView)convertView.findViewById(R.id.error_lab);
            holder.errNumView = (TextView)convertView.findViewById(R.id.err_num);
            holder.bodyLy = (LinearLayout)convertView.findViewById(R.id.bodyLy);
            holder.unAnswerLabView = (TextView)convertView.findViewById(R.id.no_lab);
            holder.unAnswerView = (TextView)convertView.findViewById(R.id.unanswer_num);
            holder.answerLabView = (TextView)convertView.findViewById(R.id.answer_lab);
            holder.answerView = (TextView)convertView.findViewById(R.id.total_num);
            holder.unAnswerLabView2 = (TextView)convertView.findViewById(R.id.unanswer_lab);
            holder.unAnswerView2 = (TextView)convertView.findViewById(R.id.unanswer_num2);
            holder.errorLy = (LinearLayout)convertView.findViewById(R.id.errorLy);
            holder.noLy = (LinearLayout)convertView.findViewById(R.id.noLy);
            holder.statLy = (LinearLayout)convertView.findViewById(R.id.statLy);
            holder.optionLy = (TableLayout)convertView.findViewById(R.id.optionLy);
            holder.peopleLy = (LinearLayout)convertView.findViewById(R.id.peopleLy);
            holder.totalLy = (LinearLayout)convertView.findViewById(R.id.totalLy);
            holder.answerNumLy = (LinearLayout)convertView.findViewById(R.id.answerNumLy);
            holder.indexView = (TextView)convertView.findViewById(R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Position must be within data, and each row needs a non-null question.
        AnswerStatInfo answerStatInfo = data.get(position);//答题信息
        QuestionInfo questionInfo = answerStatInfo.getQuestion();//题干信息
        StatInfo[] peopleStat = answerStatInfo.getResult(); //统计信息
        StatInfo[] optionStat = answerStatInfo.getOption();//统计信息
        // Cleared first because a recycled row still holds the previous question's body.
        holder.bodyLy.removeAllViews();
        ContentInfo[] contentInfos = questionInfo.getBody();
        if (contentInfos != null && contentInfos.length > 0) {
            for (ContentInfo contentInfo : contentInfos) {
                // The list-specific contentAdapter is handed to the factory along with the content
                // item.
                View view = QuestinBodyFactory.bodyContent(context, contentInfo, contentAdapter);
                holder.bodyLy.addView(view);
                // 列表中只显示第一项题干内容
                break;
            }
        }
        // One-based numbering: position 0 shows "1.".
        holder.indexView.setText(String.valueOf(position + 1) + ".");

        if (isOpenAnswer) {
            // 公开
            holder.statLy.setVisibility(View.VISIBLE);
            // Clearing the listener matters because a recycled row may still carry one from closed
            // mode.
            holder.answerNumLy.setVisibility(View.GONE);
            holder.answerNumLy.setOnClickListener(null);
        } else {
            holder.statLy.setVisibility(View.GONE);
            holder.answerNumLy.setVisibility(View.VISIBLE);
            // Closed mode: the count panel's tag is {qid, list: [{id 3, name 作答}]}, sent as
            // "result_stat" when clicked.
            Map<String, Object> map = null;
            List<Map<String, Object>> list = null;
            map = new HashMap<String, Object>();
            list = new ArrayList<Map<String, Object>>();
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("id",3);
            m.put("name","作答");
            list.add(m);
            map.put("qid", questionInfo.getId());
            map.put("list", list);
            holder.answerNumLy.setTag(map);
            holder.answerNumLy.setOnClickListener(resultClickEvent);
        }

        // With per-result stats, element 0 is read as the right count and element 1, if present,
        // as the wrong count; the total panel is hidden.
        if (peopleStat != null && peopleStat.length != 0) {
            holder.totalLy.setVisibility(View.GONE);
            holder.totalLy.setOnClickListener(null);
            StatInfo rightStat = peopleStat[0];
            // A null total counts as 0.
            int ir = rightStat.getTotal() == null ? 0 : rightStat.getTotal();

            // A one-element array gives a wrong count of 0.
            StatInfo errStat = peopleStat.length > 1 ? peopleStat[1] : null;
            int ie = errStat == null || errStat.getTotal() == null ? 0 : errStat.getTotal();

            int iun = answerStatInfo.getNotAnswerTotal() == null ? 0 : answerStatInfo.getNotAnswerTotal();

            // All three counts zero hides the panel and drops its click.
            if (ir == 0 && ie == 0 && iun == 0) {
                // 隐藏
                holder.peopleLy.setVisibility(View.GONE);
                holder.peopleLy.setOnClickListener(null);
            } else {
                // 显示
                holder.peopleLy.setVisibility(View.VISIBLE);
                holder.peopleLy.setOnClickListener(resultClickEvent);
                // The tag list holds only categories with a positive count, in the order id 1, 2,
                // 0; for ir 3, ie 0, iun 2 it becomes [{1, 正确}, {0, 未作答}].
                Map<String, Object> map = null;
                List<Map<String, Object>> list = null;
                map = new HashMap<String, Object>();
                list = new ArrayList<Map<String, Object>>();
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("id",1);
                m.put("name","正确");
                if (ir > 0) {
                    list.add(m);
                }
                Map<String, Object> m1 = new HashMap<String, Object>();
                m1.put("id",2);
                m1.put("name","错误");
                if (ie > 0) {
                    list.add(m1);
                }
                // The list goes into the map before the unanswered entry is added; that entry
                // still appears because the map holds the same list object.
                map.put("qid", questionInfo.getId());
                map.put("list", list);
                Map<String, Object> m2 = new HashMap<String, Object>();
                m2.put("id",0);
                m2.put("name","未作答");
                if (iun > 0) {
                    list.add(m2);
                }
                holder.peopleLy.setTag(map);

                // Draws the three-part bar and writes the counts.
                resultStat(holder,ir, ie, iun);
            }
        } else {
            // Without per-result stats, the row falls back to an answered/unanswered split.
            holder.peopleLy.setVisibility(View.GONE);
            holder.peopleLy.setOnClickListener(null);

            int ir = answerStatInfo.getAnswerTotal()==null?0:answerStatInfo.getAnswerTotal();
            int ie = answerStatInfo.getNotAnswerTotal()==null?0:answerStatInfo.getNotAnswerTotal();
            // Answered count is the total minus the unanswered: answer total 10 and not-answered 4
            // give ir 6 and ie 4.
            ir = ir-ie;
            // answer_num sits inside answerNumLy and is updated even when that panel is hidden.
            TextView numView = (TextView) holder.answerNumLy.findViewById(R.id.answer_num);
            numView.setText(String.valueOf(ir));

            // Both counts empty hides the panel and its click.
            if (ir <= 0 && ie == 0) {
                //隐藏
                holder.totalLy.setVisibility(View.GONE);
                holder.totalLy.setOnClickListener(null);
            } else {
                //显示
                holder.totalLy.setVisibility(View.VISIBLE);
                holder.totalLy.setOnClickListener(resultClickEvent);
                // Draws the answered/unanswered bar; the tag list gets id 3 only when ir > 0 and
                // id 0 only when ie > 0.
                answerStat(holder,ir, ie);
                Map<String, Object> map = null;
                List<Map<String, Object>> list = null;
                map = new HashMap<String, Object>();
                list = new ArrayList<Map<String, Object>>();
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("id",3);
                m.put("name","作答");
                if (ir > 0) {
                    list.add(m);
                }
                Map<String, Object> m1 = new HashMap<String, Object>();
                m1.put("id",0);
                m1.put("name","未作答");
                if (ie > 0) {
                    list.add(m1);
                }
                map.put("qid", questionInfo.getId());
                map.put("list", list);
                holder.totalLy.setTag(map);
            }
        }
        // Option stats replace the grid from scratch and also hide the closed-mode count panel.
        if (optionStat != null && optionStat.length != 0) {
            holder.optionLy.setVisibility(View.VISIBLE);
            holder.optionLy.removeAllViews();
            holder.answerNumLy.setVisibility(View.GONE);

            // 正确答案
            StringBuilder sb = new StringBuilder();
            for (QuestionOptionInfo info : questionInfo.getOptions()) {
                if (info.getCurrect()) {
                    sb.append(info.getLabel());
                }
            }

            TableRow tableRow = null;
            // One layout params object is shared by every option button.
            TableRow.LayoutParams ll = new TableRow.LayoutParams(MP, WC);
            int margin = context.getResources().getDimensionPixelSize(R.dimen.com_margin_top_bottom);
            for (int i = 0; i < optionStat.length; i++) {
                // A new row starts at every fourth option: 6 options give rows for i 0 to 3 and i
                // 4 to 5.
                if (i % 4 == 0) {
                    tableRow = new TableRow(context);
                    holder.optionLy.addView(tableRow, new TableLayout.LayoutParams(MP, WC));
                }
                // The button is highlighted when its title appears in the joined correct labels.
                Button button = optionsBtn(optionStat[i], sb.toString());
                button.setPadding(0, margin, 0, margin);
                tableRow.addView(button, ll);
                // Only options with a positive count get a click; the tag is {qid, option title},
                // sent as "option_stat". Buttons are rebuilt each time, so no old listener carries
                // over.
                if (optionStat[i] != null && optionStat[i].getTotal() != null && optionStat[i].getTotal().intValue() > 0) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("qid", questionInfo.getId());
                    map.put("option", optionStat[i].getTitle());
                    button.setTag(map);
                    button.setOnClickListener(optionClickEvent);
                }
            }
        } else {
            // No option stats hides the grid and drops the old buttons.
            holder.optionLy.setVisibility(View.GONE);
            holder.optionLy.removeAllViews();
        }

        return convertView;
    }

    /**
     * Hook overrides that render body content in list form, passed to
     * QuestinBodyFactory.bodyContent.
     */
    QuestionContentAdapter contentAdapter = new QuestionContentAdapter() {
        @Override
        public void contentAdapter(Activity context, View view, ContentInfo info) {
            // Defers to the base behaviour unchanged.
            super.contentAdapter(context, view, info);
        }

        @Override
        public void typeForText(Activity context, View view, ContentInfo contentInfo) {
            // After base rendering, text is forced onto one line and cut with an ellipsis at the
            // end.
            super.typeForText(context, view, contentInfo);
            ((TextView) view).setSingleLine(true);
            ((TextView) view).setEllipsize(TextUtils.TruncateAt.END);
        }

        @Override
        public void typeForHtml(Activity context, View view, ContentInfo contentInfo) {
            // Does not call the base; webViewSetting configures the WebView and loads the HTML.
            webViewSetting((WebView) view, contentInfo);
        }

        @Override
        public void typeForImage(Activity context, View view, ContentInfo contentInfo) {
            // Target width comes from a dimension; if it resolves to 0, the screen width minus
            // both side margins is used, e.g. 1080 px with a 16 px margin gives 1048.
            float outWidth = context.getResources().getDimension(R.dimen.question_list_img_width);
            if (outWidth == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                outWidth = screenWidth
                        - (context.getResources().getDimensionPixelSize(R.dimen.com_margin_left_right) * 2);
            }
            // Height is fixed by a dimension, and the image is cropped to width by height with the
            // TOP crop type.
            float outHeight = context.getResources().getDimensionPixelSize(R.dimen.question_stat_list_img_height);

            // The body view must contain an ImageView with id photo.
            ImageView imageView = (ImageView) view.findViewById(R.id.photo);
            CropTransformation transformation = new CropTransformation(Glide.get(context).getBitmapPool(),
                    (int) outWidth, (int) outHeight, CropTransformation.CropType.TOP);
            // Glide caches with DiskCacheStrategy.ALL and shows the stat placeholder drawable
            // until the image loads.
            Glide.with(context).load(contentInfo.getUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_question_stat).bitmapTransform(transformation).into(imageView);
        }
    };

    /**
     * 选择题统计项
     */
    private Button optionsBtn(StatInfo statInfo, String answer) {
        // Highlights only in open mode when the title is a substring of the correct labels: with
        // answer "AC", title "C" turns blue and bold. Other titles stay black.
        Button sButton = new Button(context);
        if (this.isOpenAnswer && answer.indexOf(statInfo.getTitle()) != -1) {
            sButton.setTextColor(context.getResources().getColor(R.color.font_blue));
            sButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            sButton.setTextColor(context.getResources().getColor(R.color.font_black));
        }
        // The transparent drawable replaces the default button background.
        sButton.setBackgroundResource(R.drawable.transparent);
        // Text comes from the q_stat_option string, formatted with the option title and its total.
        sButton.setText(context.getResources().getString(R.string.q_stat_option, statInfo.getTitle(),
                statInfo.getTotal()));
        return sButton;
    }

    // 答题统计
    private void answerStat(ViewHolder holder,int lnum, int rnum) {
        // Answered share of the total, e.g. 3 answered and 1 unanswered give 0.75; it is computed
        // as a float and only used in the last branch, where both counts are nonzero.
        float rightRatio = (((float) lnum) / (lnum + rnum)) * 1f;
        holder.answerLabView.setText(String.valueOf(lnum));
        holder.unAnswerLabView2.setText(String.valueOf(rnum));
        LinearLayout.LayoutParams rightLp = (LinearLayout.LayoutParams) holder.answerView.getLayoutParams();
        LinearLayout.LayoutParams errLp = (LinearLayout.LayoutParams) holder.unAnswerView2.getLayoutParams();
        // No answered: the answered segment collapses to zero width and weight and the unanswered
        // one fills the bar.
        if (lnum == 0) {
            rightLp.width = 0;
            rightLp.weight = 0;
            holder.answerView.setLayoutParams(rightLp);
            holder.answerView.setText("");

            errLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            errLp.weight = 1;
            holder.unAnswerView2.setLayoutParams(errLp);
            // 设置背景
            holder.unAnswerView2.setBackgroundResource(R.drawable.ic_ratio_tomato_bg);
        } else if (rnum == 0) {
            // No unanswered: the reverse, with the answered segment filling the bar.
            errLp.width = 0;
            errLp.weight = 0;
            holder.unAnswerView2.setLayoutParams(errLp);
            holder.unAnswerView2.setText("");

            rightLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            rightLp.weight = 1;
            holder.answerView.setLayoutParams(rightLp);

            // 设置背景
            holder.answerView.setBackgroundResource(R.drawable.ic_ratio_blue_bg);
        } else {
            // The share is clamped to 0.1 to 0.9 so the smaller side stays visible: 1 of 20 gives
            // 0.05, raised to 0.1, so the weights are 0.1 and 0.9.
            if (rightRatio < 0.1) {
                rightRatio = 0.10f;
            } else if (rightRatio > 0.9) {
                rightRatio = 0.9f;
            }
            // Zero width with a weight lets LinearLayout split the bar by weight.
            rightLp.width = 0;
            rightLp.weight = rightRatio;
            holder.answerView.setLayoutParams(rightLp);
            // 设置背景
            holder.answerView.setBackgroundResource(R.drawable.ic_ratio_blue_bg2);

            errLp.width = 0;
            errLp.weight = 1 - rightRatio;
            holder.unAnswerView2.setLayoutParams(errLp);
            // 设置背景
            holder.unAnswerView2.setBackgroundResource(R.drawable.ic_ratio_tomato_bg2);
        }

    }
    
    
    // 正确、错误、未作答人数统计
    private void resultStat(ViewHolder holder,int lnum,int rnum,int unnum) {
        // Picks one of six layouts by which counts are zero; anything else falls to the last
        // branch, which getView reaches only with all three nonzero because it never calls this
        // with all zero.
        holder.rightLabView.setText(String.valueOf(lnum));
        holder.errLabView.setText(String.valueOf(rnum));
        holder.unAnswerLabView.setText(String.valueOf(unnum));
        LinearLayout.LayoutParams rightLp = (LinearLayout.LayoutParams) holder.rightNumView.getLayoutParams();
        LinearLayout.LayoutParams errLp = (LinearLayout.LayoutParams) holder.errNumView.getLayoutParams();
        LinearLayout.LayoutParams unLp = (LinearLayout.LayoutParams) holder.unAnswerView.getLayoutParams();
        // Only unanswered: the other two segments collapse and the unanswered one fills the bar.
        if (lnum == 0 && rnum == 0 && unnum != 0) {
            rightLp.width = 0;
            rightLp.weight = 0;
            holder.rightNumView.setLayoutParams(rightLp);
            holder.rightNumView.setText("");
            
            errLp.width = 0;
            errLp.weight = 0;
            holder.errNumView.setLayoutParams(errLp);
            holder.errNumView.setText("");
            
            unLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            unLp.weight = 1;
            holder.unAnswerView.setLayoutParams(unLp);
            holder.unAnswerView.setBackgroundResource(R.drawable.ic_ratio_tomato_bg);
        } else if (lnum == 0 && rnum != 0 && unnum == 0) {
            rightLp.width = 0;
            rightLp.weight = 0;
            holder.rightNumView.setLayoutParams(rightLp);
            holder.rightNumView.setText("");
            
            errLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            errLp.weight = 1;
            holder.errNumView.setLayoutParams(errLp);
            holder.errNumView.setBackgroundResource(R.drawable.ic_ratio_gray_bg);
            
            unLp.width = 0;
            unLp.weight = 0;
            holder.unAnswerView.setLayoutParams(unLp);
            holder.unAnswerView.setText("");
        } else if(lnum != 0 && rnum == 0 && unnum == 0){
            rightLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            rightLp.weight = 1;
            holder.rightNumView.setLayoutParams(rightLp);
            holder.rightNumView.setBackgroundResource(R.drawable.ic_ratio_blue_bg);
            
            errLp.width = 0;
            errLp.weight = 0;
            holder.errNumView.setLayoutParams(errLp);
            holder.errNumView.setText("");
            
            unLp.width = 0;
            unLp.weight = 0;
            holder.unAnswerView.setLayoutParams(unLp);
            holder.unAnswerView.setText("");
        }  else if(lnum != 0 && rnum != 0 && unnum == 0){
            unLp.width = 0;
            unLp.weight = 0;
            holder.unAnswerView.setLayoutParams(unLp);
            holder.unAnswerView.setText("");
            
            float rightRatio = (((float) lnum) / (lnum + rnum)) * 1f;
            if (rightRatio < 0.1) {
                rightRatio = 0.10f;
            } else if (rightRatio > 0.9) {
                rightRatio = 0.9f;
            }
            rightLp.width = 0;
            rightLp.weight = rightRatio;
            holder.rightNumView.setLayoutParams(rightLp);
            holder.rightNumView.setBackgroundResource(R.drawable.ic_ratio_blue_bg2);

            errLp.width = 0;
            errLp.weight = 1 - rightRatio;
            holder.errNumView.setLayoutParams(errLp);
            // 设置背景
            holder.errNumView.setBackgroundResource(R.drawable.ic_ratio_gray_bg2);
        }  else if(lnum == 0 && rnum != 0 && unnum != 0){
            rightLp.width = 0;
            rightLp.weight = 0;
            holder.rightNumView.setLayoutParams(rightLp);
            holder.rightNumView.setText("");
            
            float rightRatio = (((float) rnum) / (rnum + unnum)) * 1f;
            if (rightRatio < 0.1) {
                rightRatio = 0.10f;
            } else if (rightRatio > 0.9) {
                rightRatio = 0.9f;
            }
            errLp.width = 0;
            errLp.weight = rightRatio;
            holder.errNumView.setLayoutParams(errLp);
            holder.errNumView.setBackgroundResource(R.drawable.ic_ratio_gray_bg_l);

            unLp.width = 0;
            unLp.weight = 1 - rightRatio;
            holder.unAnswerView.setLayoutParams(unLp);
            // 设置背景
            holder.unAnswerView.setBackgroundResource(R.drawable.ic_ratio_tomato_bg2);
        } else if(lnum != 0 && rnum == 0 && unnum != 0){
            errLp.width = 0;
            errLp.weight = 0;
            holder.errNumView.setLayoutParams(errLp);
            holder.errNumView.setText("");
            
            float rightRatio = (((float) lnum) / (lnum + unnum)) * 1f;
            if (rightRatio < 0.1) {
                rightRatio = 0.10f;
            } else if (rightRatio > 0.9) {
                rightRatio = 0.9f;
            }
            rightLp.width = 0;
            rightLp.weight = rightRatio;
            holder.rightNumView.setLayoutParams(rightLp);
            holder.rightNumView.setBackgroundResource(R.drawable.ic_ratio_blue_bg2);

            unLp.width = 0;
            unLp.weight = 1 - rightRatio;
            holder.unAnswerView.setLayoutParams(unLp);
            // 设置背景
            holder.unAnswerView.setBackgroundResource(R.drawable.ic_ratio_tomato_bg2);
        } else {
            // Each share is taken from the total and clamped on its own, so weights may not sum to
            // 1: counts 1, 18, 1 give 0.05, 0.9, 0.05, clamped to 0.1, 0.9, 0.1. LinearLayout
            // treats weights as relative, so this still fills the bar.
            float rightRatio = (((float) lnum) / (lnum + rnum+unnum)) * 1f;
            float errRatio = (((float) rnum) / (lnum + rnum+unnum)) * 1f;
            float unRatio = 1f-rightRatio-errRatio;
            
            if (rightRatio < 0.1) {
                rightRatio = 0.10f;
            } else if (rightRatio > 0.9) {
                rightRatio = 0.9f;
            }
            if (errRatio < 0.1) {
                errRatio = 0.10f;
            } else if (errRatio > 0.9) {
                errRatio = 0.9f;
            }
            if (unRatio < 0.1) {
                unRatio = 0.10f;
            } else if (unRatio > 0.9) {
                unRatio = 0.9f;
            }
            rightLp.width = 0;
            rightLp.weight = rightRatio;
            holder.rightNumView.setLayoutParams(rightLp);
            holder.rightNumView.setBackgroundResource(R.drawable.ic_ratio_blue_bg2);

            errLp.width = 0;
            errLp.weight = errRatio;
            holder.errNumView.setLayoutParams(errLp);
            holder.errNumView.setBackgroundResource(R.drawable.ic_ratio_gray_bg_m);
            
            unLp.width = 0;
            unLp.weight = unRatio;
            holder.unAnswerView.setLayoutParams(unLp);
            holder.unAnswerView.setBackgroundResource(R.drawable.ic_ratio_tomato_bg2);
        }
    }

    /**
     * Sends option clicks as "option_stat" with the button's tag map.
     */
    View.OnClickListener optionClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MyAskStatListAdapter.this.event != null)
                event.actionClick("option_stat", v, v.getTag());
        }
    };
    
    /**
     * Shared by the people, total and answer-count panels; sends "result_stat" with the clicked
     * view's tag map.
     */
    View.OnClickListener resultClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MyAskStatListAdapter.this.event != null)
                event.actionClick("result_stat", v, v.getTag());
        }
    };

    /**
     * Shows HTML as a fixed-height, non-zooming, non-scrolling preview inside the list row.
     */
    private void webViewSetting(WebView questionView, ContentInfo contentInfo) {
        WebSettings webSettings = questionView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        questionView.setScrollContainer(false);
        // Color 0 is fully transparent, so the row background shows through.
        questionView.setBackgroundColor(0);
        questionView.setHorizontalScrollBarEnabled(false);
        questionView.setVerticalScrollBarEnabled(false);
        // Returning true for ACTION_MOVE consumes drags so the WebView does not scroll them; other
        // touch events pass on to it.
        questionView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        // Full width, with the height fixed by the question_list_webview_height dimension.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(MP,
                context.getResources().getDimensionPixelSize(R.dimen.question_list_webview_height));
        questionView.setLayoutParams(lp);

        // HTML from HtmlBuilder is loaded with a null base URL and an empty history URL.
        questionView.loadDataWithBaseURL(null, HtmlBuilder.createQuestionHtml(contentInfo.getText()), "text/html", "UTF-8", "");
    }

}
