/*
 * Builds the views that render a question: content blocks for the body and options, and option
 * rows in landscape and portrait forms for answering or for showing results. Content blocks are
 * chosen by the ContentInfo type string, inflated without a parent, and then passed to an optional
 * IQuestionContentAdapter that fills them in. Portrait rows reuse optionContent for each of an
 * option's content blocks. A null option still yields an inflated but hidden row.
 */
package com.pelvelix.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.IQuestionContentAdapter;
import com.pelvelix.util.AppConfig.ContentType;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.QuestionOptionInfo;

public class QuestinBodyFactory {

    /**
     * Picks a layout by content type. TEXT, IMAGE and HTML inflate dedicated layouts, while VOICE,
     * VIDEO, LINK and FALSH get a plain empty View. A null info returns an empty View without
     * calling the adapter. An unknown type leaves view null, and that null is passed to the
     * adapter and returned.
     */
    public static View bodyContent(Activity context, ContentInfo info, IQuestionContentAdapter questionContentAdapter) {
        View view = null;
        if (info == null) {
            view = new View(context);
        } else {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (ContentType.TEXT.equals(info.getType())) {
                // Inflating with a null root and attachToRoot false returns the layout's root
                // unattached, so the caller decides where to add it.
                view = mInflater.inflate(R.layout.q_content_text, null, false);
            } else if (ContentType.IMAGE.equals(info.getType())) {
                view = mInflater.inflate(R.layout.q_content_photo, null, false);
            } else if (ContentType.VOICE.equals(info.getType())) {
                view = new View(context);
            } else if (ContentType.VIDEO.equals(info.getType())) {
                view = new View(context);
            } else if (ContentType.HTML.equals(info.getType())) {
                view = mInflater.inflate(R.layout.q_content_html, null, false);
            } else if (ContentType.LINK.equals(info.getType())) {
                view = new View(context);
            } else if (ContentType.FALSH.equals(info.getType())) {
                view = new View(context);
            }
            if (questionContentAdapter != null) {
                questionContentAdapter.contentAdapter(context, view, info);
            }
        }
        return view;
    }


    /**
     * Uses the same dispatch as bodyContent, except that IMAGE inflates the option photo layout
     * instead of the body photo layout.
     */
    public static View optionContent(Activity context, ContentInfo info, IQuestionContentAdapter questionContentAdapter) {
        View view = null;
        if (info == null) {
            view = new View(context);
        } else {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (ContentType.TEXT.equals(info.getType())) {
                view = mInflater.inflate(R.layout.q_content_text, null, false);
            } else if (ContentType.IMAGE.equals(info.getType())) {
                view = mInflater.inflate(R.layout.q_option_photo, null, false);
            } else if (ContentType.VOICE.equals(info.getType())) {
                view = new View(context);
            } else if (ContentType.VIDEO.equals(info.getType())) {
                view = new View(context);
            } else if (ContentType.HTML.equals(info.getType())) {
                view = mInflater.inflate(R.layout.q_content_html, null, false);
            } else if (ContentType.LINK.equals(info.getType())) {
                view = new View(context);
            } else if (ContentType.FALSH.equals(info.getType())) {
                view = new View(context);
            }
            if (questionContentAdapter != null) {
                questionContentAdapter.contentAdapter(context, view, info);
            }
        }
        return view;
    }


    /**
     * Builds a label-only option row. The option counts as selected when its label occurs anywhere
     * in answerStr: for example, answerStr "AC" selects labels "A" and "C". A null or empty
     * answerStr leaves every option unselected.
     */
    public static View optionLandscapeContent(Activity context, QuestionOptionInfo optionInfo, String answerStr) {
        View view = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.q_option_landscape_text, null, false);
        // A null option still returns the inflated row, only hidden, so callers can add it to a
        // layout without a null check.
        if (optionInfo == null) {
            view.setVisibility(View.GONE);
        } else {
            TextView labelText = (TextView) view.findViewById(R.id.label);
            labelText.setText(optionInfo.getLabel());
            if (TextUtils.isEmpty(answerStr) || answerStr.indexOf(optionInfo.getLabel()) == -1) {
                labelText.setBackgroundResource(R.drawable.ic_q_option_unselect);
            } else {
                labelText.setBackgroundResource(R.drawable.ic_q_option_selected);
            }
        }
        return view;
    }

    /**
     * Works like optionLandscapeContent, and also builds each of the option's content blocks with
     * optionContent and appends them in order to the container. A null or empty content array
     * leaves the container empty.
     */
    public static View optionPortraitContent(Activity context, QuestionOptionInfo optionInfo, String answerStr, IQuestionContentAdapter optionContentAdapter) {
        View view = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.q_option_portrait_text, null, false);
        if (optionInfo == null) {
            view.setVisibility(View.GONE);
        } else {
            ContentInfo[] contentInfo = optionInfo.getContent();
            TextView labelText = (TextView) view.findViewById(R.id.label);
            labelText.setText(optionInfo.getLabel());
            if (TextUtils.isEmpty(answerStr) || answerStr.indexOf(optionInfo.getLabel()) == -1) {
                labelText.setBackgroundResource(R.drawable.ic_q_option_unselect);
            } else {
                labelText.setBackgroundResource(R.drawable.ic_q_option_selected);
            }
            if (contentInfo != null && contentInfo.length != 0) {
                LinearLayout containerView = (LinearLayout) view.findViewById(R.id.container);
                for (ContentInfo content : contentInfo) {
                    View subView = QuestinBodyFactory.optionContent(context, content, optionContentAdapter);
                    containerView.addView(subView);
                }
            }
        }
        return view;
    }


    /**
     * Builds the result view. The right-answer background appears only when this option is marked
     * correct and the whole answer was Right_Answer. Every other case shows the unselected
     * background, including a correct option on an Error_Answer question and a null getCurrect.
     */
    public static View optionLandscapeAnswered(Activity context, QuestionOptionInfo optionInfo, int answerStatResult) {
        View view = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.q_option_landscape_text, null, false);
        if (optionInfo == null) {
            view.setVisibility(View.GONE);
        } else {
            TextView labelText = (TextView) view.findViewById(R.id.label);
            labelText.setText(optionInfo.getLabel());
            // getCurrect returns a Boolean, so the null check must come first to avoid unboxing
            // null.
            if (optionInfo.getCurrect() != null && optionInfo.getCurrect() && answerStatResult == AppConfig.AnswerStatResult.Right_Answer) {
                labelText.setBackgroundResource(R.drawable.ic_q_option_right);
            } else {
                labelText.setBackgroundResource(R.drawable.ic_q_option_unselect);
            }
        }
        return view;
    }

    /**
     * Portrait form of optionLandscapeAnswered: it uses the same background rule and fills its
     * content blocks the same way as optionPortraitContent.
     */
    public static View optionPortraitAnswered(Activity context, QuestionOptionInfo optionInfo, int answerStatResult, IQuestionContentAdapter optionContentAdapter) {
        View view = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.q_option_portrait_text, null, false);
        if (optionInfo == null) {
            view.setVisibility(View.GONE);
        } else {
            ContentInfo[] contentInfos = optionInfo.getContent();
            TextView labelText = (TextView) view.findViewById(R.id.label);
            labelText.setText(optionInfo.getLabel());
            if (optionInfo.getCurrect() != null && optionInfo.getCurrect() && answerStatResult == AppConfig.AnswerStatResult.Right_Answer) {
                labelText.setBackgroundResource(R.drawable.ic_q_option_right);
            } else {
                labelText.setBackgroundResource(R.drawable.ic_q_option_unselect);
            }
            if (contentInfos != null && contentInfos.length != 0) {
                LinearLayout containerView = (LinearLayout) view.findViewById(R.id.container);
                for (ContentInfo content : contentInfos) {
                    View subView = QuestinBodyFactory.optionContent(context, content, optionContentAdapter);
                    containerView.addView(subView);
                }
            }
        }
        return view;
    }
}
