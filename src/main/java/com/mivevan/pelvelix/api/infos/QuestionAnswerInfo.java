/*
 * Holds one user's answer to a question: the author, the question itself, the choice answer or the
 * content explanation, and the result, score and adoption flag. Most fields have only getters,
 * while explanation, score and adopted can be changed.
 */
package com.mivevan.pelvelix.api.infos;

/**
 * 一道题的答案
 */
public class QuestionAnswerInfo {
    private long id;
    private Long uid;
    private String userName;
    private String nickName;
    private String name;
    private String userAvatarUrl;
    /**
     * The whole QuestionInfo is nested here, not just its id.
     */
    private QuestionInfo question;
    /**
     * 客观题答案
     */
    private String answer;
    /**
     * 主观题答案
     */
    private ContentInfo[] explanation;
    /**
     * 答题时间，yyyy-MM-dd HH:mm:ss
     */
    private String answerTime;
    /**
     * 答题结果
     */
    private Integer result;
    /**
     * 评分
     */
    private Integer score;
    /**
     * 是否被采纳
     */
    private Boolean adopted;

    public long getId() {
        return id;
    }

    public Long getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getName() {
        return name;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public QuestionInfo getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public ContentInfo[] getExplanation() {
        return explanation;
    }

    public void setExplanation(ContentInfo[] explanation) {
        this.explanation = explanation;
    }

    /**
     * answerTime stays a String in the form the field comment gives, not a Date, so
     * DateDeserializer does not apply to it.
     */
    public String getAnswerTime() {
        return answerTime;
    }

    public Integer getResult() {
        return result;
    }

    public Integer getScore() {
        return score;
    }

    /**
     * Takes an int and boxes it, so score, once set, cannot be cleared to null.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public Boolean getAdopted() {
        return adopted;
    }

    /**
     * The same holds for adopted: a primitive boolean is boxed into the field.
     */
    public void setAdopted(boolean adopted) {
        this.adopted = adopted;
    }
}
