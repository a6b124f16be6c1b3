/*
 * Publishes a topic: title, type, course, the question ids, an optional password, a reward in
 * points with a cap on the number of rewarded people, and flags for push and for showing answers.
 * Apart from the strings and the array, every field is a wrapper filled through a primitive
 * setter, so each stays null until set and can't be cleared afterwards.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/topic/save 请求对象（发布题目集，POST）
 */
public class SaveTopicRequest extends BaseNeedAuthRequest {
    private Long courseId;
    /**
     * 悬赏人数
     */
    private Integer maxRewardNumber;
    /**
     * 加密题密码
     */
    private String password;
    /**
     * 题目ID，每个ID一个 questions 参数
     */
    private Long[] questions;
    /**
     * 悬赏积分
     */
    private Integer reward;
    private Boolean sendPush;
    private Boolean showAnswer;
    private String title;
    /**
     * 题目集类型
     */
    private Integer type;

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public Integer getMaxRewardNumber() {
        return maxRewardNumber;
    }

    public void setMaxRewardNumber(int maxRewardNumber) {
        this.maxRewardNumber = maxRewardNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Long[] getQuestions() {
        return questions;
    }

    /**
     * The array reference is stored as given, not copied, so changing the array after this call
     * changes what the request holds.
     */
    public void setQuestions(Long[] questions) {
        this.questions = questions;
    }

    public Integer getReward() {
        return reward;
    }

    /**
     * No relation between reward and maxRewardNumber is checked here; each setter stores its int
     * as is.
     */
    public void setReward(int reward) {
        this.reward = reward;
    }

    public Boolean getSendPush() {
        return sendPush;
    }

    public void setSendPush(boolean sendPush) {
        this.sendPush = sendPush;
    }

    public Boolean getShowAnswer() {
        return showAnswer;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
