package com.mivevan.pelvelix.api.infos;

/**
 * 用户积分
 */
public class UserIntegralInfo {
    private Integer integral;

    public Integer getIntegral() {
        return integral;
    }
}
