/*
 * Saves one question as a single SaveQuestionInfo object. The @ParamJson getter marks that field
 * in the same way as AddAnswerReplyRequest marks its content array.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.annotation.ParamJson;
import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;
import com.mivevan.pelvelix.api.infos.SaveQuestionInfo;

/**
 * Api：/api/question/save 请求对象（保存题目，POST）
 */
public class SaveQuestionRequest extends BaseNeedAuthRequest {
    /**
     * 题目，以JSON发送
     */
    private SaveQuestionInfo data;

    @ParamJson
    public SaveQuestionInfo getData() {
        return data;
    }

    public void setData(SaveQuestionInfo data) {
        this.data = data;
    }
}
