package com.mivevan.pelvelix.api.infos;

/**
 * 意见反馈
 */
public class FeedBackInfo {
}
