/*
 * Carries the content of a question being edited: course and category, an integer type, body and
 * explanation as ContentInfo arrays, a Float score and an array of QuestionOptionInfo. It has the
 * same fields as SaveQuestionInfo plus qid, and the two classes share no code, so changes to one
 * are not reflected in the other.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.Arrays;

public class EditQuestionInfo {
    private Long qid;
    private Long course;
    private Long category;
    private Integer type;
    private ContentInfo[] body;
    /**
     * score is a Float wrapper, so it is null until set, and unboxing it into a primitive float
     * would then throw NullPointerException.
     */
    private Float score;
    private ContentInfo[] explanation;
    /**
     * Each option carries its own currect flag. QuestionOptionInfo.equals compares only id, so
     * options without ids all compare equal.
     */
    private QuestionOptionInfo[] options;


    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public Long getCourse() {
        return course;
    }

    public void setCourse(Long course) {
        this.course = course;
    }

    public Long getCategory() {
        return category;
    }

    public void setCategory(Long category) {
        this.category = category;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public ContentInfo[] getBody() {
        return body;
    }

    public void setBody(ContentInfo[] body) {
        this.body = body;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public ContentInfo[] getExplanation() {
        return explanation;
    }

    public void setExplanation(ContentInfo[] explanation) {
        this.explanation = explanation;
    }

    public QuestionOptionInfo[] getOptions() {
        return options;
    }

    public void setOptions(QuestionOptionInfo[] options) {
        this.options = options;
    }

    @Override
    public String toString() {
        // Every array field prints through Arrays.toString, which prints null for an unset array
        // instead of throwing.
        return "EditQuestionInfo{" +
                "qid=" + qid +
                ", course=" + course +
                ", category=" + category +
                ", type=" + type +
                ", body=" + Arrays.toString(body) +
                ", score=" + score +
                ", explanation=" + Arrays.toString(explanation) +
                ", options=" + Arrays.toString(options) +
                '}';
    }
}
