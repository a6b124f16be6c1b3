package com.mivevan.pelvelix.api.infos;

import java.util.Date;

/**
 * 积分变更记录
 */
public class UserIntegralLogInfo {
    /**
     * 变更积分，支出为负数
     */
    private int integral;
    private String description;
    private Date logTime;

    public int getIntegral() {
        return integral;
    }

    public String getDescription() {
        return description;
    }

    public Date getLogTime() {
        return logTime;
    }
}
