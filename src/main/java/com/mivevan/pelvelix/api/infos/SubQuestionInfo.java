package com.mivevan.pelvelix.api.infos;

/**
 * 子题目
 */
public class SubQuestionInfo {
}
