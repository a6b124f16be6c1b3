/*
 * Points income and spending, held as two primitive ints that are each 0 until set.
 */
package com.mivevan.pelvelix.api.infos;

/**
 * 积分统计
 */
public class StatisticsIntegralInfo {
    /**
     * 收入积分
     */
    private int inIntegral;
    /**
     * 支出积分
     */
    private int outIntegral;

    /**
     * Either value may be set independently; nothing ties the two together.
     */
    public int getInIntegral() {
        return inIntegral;
    }

    public void setInIntegral(int inIntegral) {
        this.inIntegral = inIntegral;
    }

    public int getOutIntegral() {
        return outIntegral;
    }

    public void setOutIntegral(int outIntegral) {
        this.outIntegral = outIntegral;
    }
}
