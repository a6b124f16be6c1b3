/*
 * Holds one topic set with its metadata, reward and answering state and its questions, and lets
 * Android pass it between components as a Parcelable. It parcels itself as one JSON string,
 * written by Gson in writeToParcel and read back by CREATOR, so the whole object, questions
 * included, crosses in a single string, and nothing else may be written or read around it.
 */
package com.mivevan.pelvelix.api.infos;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;

import java.util.Date;

/**
 * 题目集（公开、悬赏、加密）及其题目
 */
public class TopicInfo implements Parcelable {
    private Long id;
    /**
     * tid is a primitive long beside the boxed id, so it is 0 when absent.
     */
    private long tid;
    /**
     * 题目集类型
     */
    private Integer type;
    private String title;
    private Long courseId;
    private String courseName;
    /**
     * 发布人
     */
    private Long uid;
    private String userName;
    private String userAvatarUrl;
    private Date createTime;
    /**
     * 加密题密码
     */
    private String password;
    /**
     * 是否公开答案
     */
    private Boolean showAnswer;
    /**
     * 悬赏积分
     */
    private Integer reward;
    /**
     * 悬赏人数
     */
    private Integer maxRewardNumber;
    /**
     * 答题时限（秒）
     */
    private Integer seconds;
    /**
     * 已答人数
     */
    private Integer answerNumber;
    /**
     * 能否作答
     */
    private Boolean answerable;
    /**
     * 当前用户是否已答
     */
    private Boolean answered;
    /**
     * 当前用户是否已收藏
     */
    private Integer markResult;
    private QuestionInfo[] questions;

    /**
     * Android's Parcelable contract needs this public static CREATOR field to rebuild instances.
     */
    public static final Creator<TopicInfo> CREATOR = new Creator<TopicInfo>() {
        @Override
        public TopicInfo createFromParcel(Parcel source) {
            // Reads the one string that writeToParcel wrote and rebuilds the object with a plain
            // Gson. That Gson has no DateDeserializer registered, so createTime uses Gson's
            // default Date form both ways.
            return new Gson().fromJson(source.readString(), TopicInfo.class);
        }

        @Override
        public TopicInfo[] newArray(int size) {
            // Only allocates an array of nulls of the asked size.
            return new TopicInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelled as its Gson JSON, the same form AppContext keeps it in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added to the class goes through this JSON automatically, as long as Gson can
        // serialize it.
        dest.writeString(new Gson().toJson(this));
    }

    public Long getId() {
        return id;
    }

    public long getTid() {
        return tid;
    }

    public Integer getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Boxes the long into courseId, so this setter cannot reset it to null.
     */
    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public Long getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getShowAnswer() {
        return showAnswer;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    public Integer getReward() {
        return reward;
    }

    public Integer getMaxRewardNumber() {
        return maxRewardNumber;
    }

    public Integer getSeconds() {
        return seconds;
    }

    public Integer getAnswerNumber() {
        return answerNumber;
    }

    public void setAnswerNumber(int answerNumber) {
        this.answerNumber = answerNumber;
    }

    public Boolean getAnswerable() {
        return answerable;
    }

    public Boolean getAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public Integer getMarkResult() {
        return markResult;
    }

    /**
     * The int is boxed into the Integer markResult, so once set it is never null again through
     * this setter.
     */
    public void setMarkResult(int markResult) {
        this.markResult = markResult;
    }

    public QuestionInfo[] getQuestions() {
        return questions;
    }

    public void setQuestions(QuestionInfo[] questions) {
        this.questions = questions;
    }
}
