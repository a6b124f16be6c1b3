/*
 * A plain bean with the topic-wide settings of a draft: title, category, course, password, reward,
 * time and answer display. Its questions point back to it through MyQuestionInfo.tid. Every field
 * starts at its Java default, 0 or null, until it is set.
 */
package com.pelvelix.model;

/**
 * Local draft of a topic being published (table topicInfo).
 */
public class MyTopicInfo {

    private long tid;
    private String title;
    private int categoryId;
    /**
     * courseId and courseName are set separately; nothing here keeps the two in step.
     */
    private long courseId;
    private String courseName;
    private String password;
    /**
     * reward and maxRewardNumber are independent ints; no range is enforced on either here.
     */
    private int reward;
    private int maxRewardNumber;
    private int seconds;
    private int showAnswer;

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getMaxRewardNumber() {
        return maxRewardNumber;
    }

    public void setMaxRewardNumber(int maxRewardNumber) {
        this.maxRewardNumber = maxRewardNumber;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getShowAnswer() {
        return showAnswer;
    }

    public void setShowAnswer(int showAnswer) {
        this.showAnswer = showAnswer;
    }
}
