package com.mivevan.pelvelix.api.infos;

/**
 * 保存答案的结果
 */
public class AnswerSaveResultInfo {
}
