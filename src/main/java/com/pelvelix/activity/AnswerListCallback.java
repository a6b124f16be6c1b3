/*
 * Handles the answer-list response for AnsweredDetailActivity. It first closes the progress
 * dialog. A missing, failed or empty response shows an error dialog that finishes the activity.
 * Otherwise it stores the answers, swaps the pager to an AnsweredPageAdapter and opens the page
 * whose question id matches the activity's target id. The pager, indicator and answer array are
 * reached through the activity's static accessors, so the answers must be stored before the
 * adapter is attached and reads them.
 */
package com.pelvelix.activity;

import static com.pelvelix.activity.AnsweredDetailActivity.getAnswerInfos;
import static com.pelvelix.activity.AnsweredDetailActivity.getIndexView;
import static com.pelvelix.activity.AnsweredDetailActivity.getIndicator;
import static com.pelvelix.activity.AnsweredDetailActivity.getPager;
import static com.pelvelix.activity.AnsweredDetailActivity.getTargetQuestionId;
import static com.pelvelix.activity.AnsweredDetailActivity.setAnswerInfos;
import static com.pelvelix.activity.AnsweredDetailActivity.setIndicator;
import static com.pelvelix.activity.AnsweredDetailActivity.setPager;

import android.app.Dialog;
import android.support.v4.view.ViewPager;

import com.pelvelix.dddd.R;
import com.pelvelix.http.Callback;
import com.pelvelix.view.AlterDialog;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.infos.QuestionAnswerInfo;
import com.viewpagerindicator.CirclePageIndicator;

class AnswerListCallback implements Callback<ServiceResponse<QuestionAnswerInfo[]>> {
    final AnsweredDetailActivity activity;

    AnswerListCallback(AnsweredDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallback(ServiceResponse<QuestionAnswerInfo[]> serviceResponse) {
        activity.stopProgressDialog(0);
        // A null response, a null or non-zero code, null data or zero answers all count as
        // failure. Returning here keeps the code below from indexing an empty array.
        if (serviceResponse == null || serviceResponse.getCode() == null || serviceResponse.getCode() != 0 || serviceResponse.getData() == null || serviceResponse.getData().length == 0) {
            //加载回答列表接口返回错误
            Dialog dialog = new AlterDialog(activity, new AnswerErrorDialogListener(this), activity.getString(R.string.err_delete_option_item), "");
            dialog.show();
            return;
        }
        setAnswerInfos(activity, serviceResponse.getData());

        ImageSize size = new ImageSize(activity.screenWidth, activity.screenHeight);
        AnsweredDetailActivity.AnsweredPageAdapter mAdapter = activity.new AnsweredPageAdapter(activity.getSupportFragmentManager(), size);

        setPager(activity, (ViewPager) activity.findViewById(R.id.index));
        setIndicator(activity, (CirclePageIndicator) activity.findViewById(R.id.nav));
        getPager(activity).setOffscreenPageLimit(1);
        getPager(activity).setAdapter(mAdapter);
        getIndicator(activity).setViewPager(getPager(activity));
        getPager(activity).setOnPageChangeListener(activity);
        int position = 0;
        // A target id of 0 or below skips the search, and if no answer matches, position stays 0.
        // For example, target 42 found at index 2 opens the third page.
        if (getTargetQuestionId(activity) > 0) {
            for (int i = 0; i < getAnswerInfos(activity).length; i++) {
                if (getAnswerInfos(activity)[i].getQuestion().getId() == getTargetQuestionId(activity)) {
                    position = i;
                    break;
                }
            }
        }
        getPager(activity).setCurrentItem(position);
        // The label is one-based: position 2 of 5 answers reads 3/5.
        getIndexView(activity).setText((position + 1) + "/" + getAnswerInfos(activity).length);
    }
}
