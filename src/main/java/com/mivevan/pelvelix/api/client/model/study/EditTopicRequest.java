/*
 * Edits a topic's password and answer visibility, by topic id. id is a primitive long, so an unset
 * id reads as 0 rather than null. showAnswer is a Boolean filled from a boolean, so once set it
 * can change but never go back to null.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/topic/edit 请求对象（修改题目集密码/公开答案，POST）
 */
public class EditTopicRequest extends BaseNeedAuthRequest {
    /**
     * id is primitive: callers compare getId() with ==.
     */
    private long id;
    private String password;
    /**
     * Stays null (not sent) unless set.
     */
    private Boolean showAnswer;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Any value, null included, is stored without checking.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getShowAnswer() {
        return showAnswer;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }
}
