/*
 * Holds statistics for one question: the question itself, two Integer totals and two arrays of
 * StatInfo entries. All of them are filled by setters and read back unchanged.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.Arrays;

public class AnswerStatInfo {
    private QuestionInfo question;
    private Integer answerTotal;
    private Integer notAnswerTotal;
    /**
     * The arrays are kept as given, not copied, so a caller that changes an array after calling
     * the setter sees that change here.
     */
    private StatInfo[] result;
    private StatInfo[] option;


    public QuestionInfo getQuestion() {
        return question;
    }

    public void setQuestion(QuestionInfo question) {
        this.question = question;
    }

    public Integer getAnswerTotal() {
        return answerTotal;
    }

    public void setAnswerTotal(Integer answerTotal) {
        this.answerTotal = answerTotal;
    }

    public Integer getNotAnswerTotal() {
        return notAnswerTotal;
    }

    public void setNotAnswerTotal(Integer notAnswerTotal) {
        this.notAnswerTotal = notAnswerTotal;
    }

    public StatInfo[] getResult() {
        return result;
    }

    public void setResult(StatInfo[] result) {
        this.result = result;
    }

    public StatInfo[] getOption() {
        return option;
    }

    public void setOption(StatInfo[] option) {
        this.option = option;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each StatInfo element and prints null for a null array, so
        // toString does not throw when result or option was never set.
        return "AnswerStatInfo{" +
                "question=" + question +
                ", answerTotal=" + answerTotal +
                ", notAnswerTotal=" + notAnswerTotal +
                ", result=" + Arrays.toString(result) +
                ", option=" + Arrays.toString(option) +
                '}';
    }
}
