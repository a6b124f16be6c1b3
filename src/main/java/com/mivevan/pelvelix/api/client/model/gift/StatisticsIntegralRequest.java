/*
 * Statistics request naming a user id and a time window. It extends BaseServiceRequest directly,
 * not BaseNeedAuthRequest, which QueryIntegralRequest and QueryIntegralLogRequest extend. equals
 * and hashCode cover exactly uid and the two time bounds.
 */
package com.mivevan.pelvelix.api.client.model.gift;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

public class StatisticsIntegralRequest extends BaseServiceRequest{

    private Long uid;
    private Long minStatisticsTime;
    private Long maxStatisticsTime;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getMinStatisticsTime() {
        return minStatisticsTime;
    }

    public void setMinStatisticsTime(Long minStatisticsTime) {
        this.minStatisticsTime = minStatisticsTime;
    }

    public Long getMaxStatisticsTime() {
        return maxStatisticsTime;
    }

    public void setMaxStatisticsTime(Long maxStatisticsTime) {
        this.maxStatisticsTime = maxStatisticsTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never compares equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StatisticsIntegralRequest that = (StatisticsIntegralRequest) o;

        // Each clause holds when both values are null or both are equal. Inherited transport
        // settings are ignored.
        return !(maxStatisticsTime != null ? !maxStatisticsTime.equals(that.maxStatisticsTime) : that.maxStatisticsTime != null) &&
                !(minStatisticsTime != null ? !minStatisticsTime.equals(that.minStatisticsTime) : that.minStatisticsTime != null) &&
                !(uid != null ? !uid.equals(that.uid) : that.uid != null);

    }

    @Override
    public int hashCode() {
        // With only uid 7 set, the result starts at 7 and each of the two null steps multiplies it
        // by 31, giving 7 × 31 × 31 = 6727.
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (minStatisticsTime != null ? minStatisticsTime.hashCode() : 0);
        result = 31 * result + (maxStatisticsTime != null ? maxStatisticsTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "StatisticsIntegralRequest{" +
                "uid=" + uid +
                ", minStatisticsTime=" + minStatisticsTime +
                ", maxStatisticsTime=" + maxStatisticsTime +
                '}';
    }
}
