package com.mivevan.pelvelix.api.infos;

/**
 * 收藏结果
 */
public class MarkResultInfo {
}
