package com.mivevan.pelvelix.api.infos;

/**
 * 任务分类
 */
public class DoingCategoryInfo {
}
