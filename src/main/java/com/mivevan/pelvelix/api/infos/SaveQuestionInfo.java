/*
 * Carries the content of a new question: course and category as Long values, an integer type, body
 * and explanation as ContentInfo arrays, a Float score and an array of QuestionOptionInfo. It has
 * the same fields as EditQuestionInfo except qid. Neither class refers to the other, so keeping
 * them alike is left to whoever changes them.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.Arrays;

public class SaveQuestionInfo {
    private Long course;
    private Long category;
    private Integer type;
    private ContentInfo[] body;
    /**
     * score is a Float, so it is null when unset. Float precision also means a value such as 0.1
     * is not held exactly.
     */
    private Float score;
    private ContentInfo[] explanation;
    /**
     * Options are held by reference. QuestionOptionInfo equality uses only id, so options without
     * ids look identical to set-based code.
     */
    private QuestionOptionInfo[] options;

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
        // Arrays print through Arrays.toString, and a null array prints as null.
        return "SaveQuestionInfo{" +
                "course=" + course +
                ", category=" + category +
                ", type=" + type +
                ", body=" + Arrays.toString(body) +
                ", score=" + score +
                ", explanation=" + Arrays.toString(explanation) +
                ", options=" + Arrays.toString(options) +
                '}';
    }
}
