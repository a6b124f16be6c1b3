package com.mivevan.pelvelix.api.infos;

/**
 * 用户等级
 */
public class UserRankInfo {
}
