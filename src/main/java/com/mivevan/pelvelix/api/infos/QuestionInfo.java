/*
 * A read-only question: its type, type name and course name, a body and an explanation as content
 * parts, choice options, a score and a tip.
 */
package com.mivevan.pelvelix.api.infos;

/**
 * 题目
 */
public class QuestionInfo {
    private Long id;
    /**
     * type is a boxed Integer kept alongside a readable typeName.
     */
    private Integer type;
    private String typeName;
    private String courseName;
    /**
     * 题干
     */
    private ContentInfo[] body;
    /**
     * 选项
     */
    private QuestionOptionInfo[] options;
    /**
     * Boxed Boolean, null when not given.
     */
    private Boolean emptyOption;
    /**
     * 解析
     */
    private ContentInfo[] explanation;
    private Integer score;
    private String tip;

    public Long getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getCourseName() {
        return courseName;
    }

    public ContentInfo[] getBody() {
        return body;
    }

    public QuestionOptionInfo[] getOptions() {
        return options;
    }

    public Boolean getEmptyOption() {
        return emptyOption;
    }

    public ContentInfo[] getExplanation() {
        return explanation;
    }

    public Integer getScore() {
        return score;
    }

    public String getTip() {
        return tip;
    }
}
