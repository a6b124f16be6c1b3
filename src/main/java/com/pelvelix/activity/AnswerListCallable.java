/*
 * Builds an answer-list request for the activity's current topic and sends it through the default
 * API service, returning the server response as is.
 */
package com.pelvelix.activity;

import static com.pelvelix.activity.AnsweredDetailActivity.getTopicInfo;

import com.pelvelix.http.Callable;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.AnswerListRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.QuestionAnswerInfo;

class AnswerListCallable implements Callable<ServiceResponse<QuestionAnswerInfo[]>, String> {
    final AnsweredDetailActivity activity;

    AnswerListCallable(AnsweredDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public ServiceResponse<QuestionAnswerInfo[]> call(String... params) throws Exception {
        AnswerListRequest request = new AnswerListRequest();
        // The activity's topic must already be loaded when call runs, because its tid is read here
        // to build the request.
        request.setTopicId(getTopicInfo(activity).getTid());
        activity.logcat.d("==request==", request.toString());
        return DefaultApiService.getDefaultApiService().answerList(request);
    }
}
