package com.mivevan.pelvelix.api.infos;

/**
 * 答题记录
 */
public class QuestionRecordInfo {
}
