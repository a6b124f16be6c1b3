/*
 * Holds the full data of one question: body and explanation as strings, a time in seconds, two
 * type fields, an array of SubQuestionInfo, and two Long fields, cid and courseId. Identity rests
 * on id alone, because equals and hashCode ignore every other field. Two objects with the same id
 * are therefore equal even when their content differs. AnswerInfo and QueryQuestionInfo hold
 * instances of this class.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.Arrays;

public class QuestionDetailInfo {

    private Long id;
    private String complexBody;
    private String complexExplanation;
    /**
     * completionSeconds is a nullable Integer with no default, so it stays null until it is set.
     */
    private Integer completionSeconds;
    private String subjectQuestionTypeTitle;
    private Integer baseQuestionType;
    /**
     * The array is stored as given, not copied, so later changes to it by the caller are visible
     * here.
     */
    private SubQuestionInfo[] subQuestionInfos;
    private Long cid;
    private Long courseId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getComplexBody() {
        return complexBody;
    }

    public void setComplexBody(String complexBody) {
        this.complexBody = complexBody;
    }

    public String getComplexExplanation() {
        return complexExplanation;
    }

    public void setComplexExplanation(String complexExplanation) {
        this.complexExplanation = complexExplanation;
    }

    public Integer getCompletionSeconds() {
        return completionSeconds;
    }

    public void setCompletionSeconds(Integer completionSeconds) {
        this.completionSeconds = completionSeconds;
    }

    public String getSubjectQuestionTypeTitle() {
        return subjectQuestionTypeTitle;
    }

    public void setSubjectQuestionTypeTitle(String subjectQuestionTypeTitle) {
        this.subjectQuestionTypeTitle = subjectQuestionTypeTitle;
    }

    public Integer getBaseQuestionType() {
        return baseQuestionType;
    }

    public void setBaseQuestionType(Integer baseQuestionType) {
        this.baseQuestionType = baseQuestionType;
    }

    public SubQuestionInfo[] getSubQuestionInfos() {
        return subQuestionInfos;
    }

    public void setSubQuestionInfos(SubQuestionInfo[] subQuestionInfos) {
        this.subQuestionInfos = subQuestionInfos;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuestionDetailInfo that = (QuestionDetailInfo) o;

        // Only id is compared. Two objects whose id is null count as equal, so questions without
        // an id collapse into a single entry in a HashSet.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        // The hash uses id alone, matching equals, and a null id hashes to 0. If id changes while
        // the object is in a HashSet or is a HashMap key, it sits in the wrong bucket and later
        // lookups miss it.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints every field, not just id, so two objects that are equal can still print
        // differently.
        return "QuestionDetailInfo{" +
                "id=" + id +
                ", complexBody='" + complexBody + '\'' +
                ", complexExplanation='" + complexExplanation + '\'' +
                ", completionSeconds=" + completionSeconds +
                ", subjectQuestionTypeTitle='" + subjectQuestionTypeTitle + '\'' +
                ", baseQuestionType=" + baseQuestionType +
                ", subQuestionInfos=" + Arrays.toString(subQuestionInfos) +
                ", cid=" + cid +
                ", courseId=" + courseId +
                '}';
    }
}
