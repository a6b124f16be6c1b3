/*
 * Filter for the integral change log: log type, time and integral ranges, a description and a user
 * name, each optional. It extends BaseNeedAuthRequest rather than BaseServiceRequest. equals and
 * hashCode use exactly these seven fields, so inherited settings never affect equality.
 */
package com.mivevan.pelvelix.api.client.model.gift;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

@SuppressWarnings("ALL")
public class QueryIntegralLogRequest extends BaseNeedAuthRequest {
//不存在uid 属性， 当前登陆用户查看当前用户积分变更log

    private Integer logType;
    private Long minLogTime;
    private Long maxLogTime;
    private Integer minIntegral;
    private Integer maxIntegral;
    private String description;
    private String userName;

    /**
     * Leaves every filter null, so a new request equals any other new one, and its hash is 0
     * because every step computes 31 × 0 + 0.
     */
    public QueryIntegralLogRequest() {
    }

    public Integer getLogType() {
        return logType;
    }

    public void setLogType(Integer logType) {
        this.logType = logType;
    }

    public Long getMinLogTime() {
        return minLogTime;
    }

    public void setMinLogTime(Long minLogTime) {
        this.minLogTime = minLogTime;
    }

    public Long getMaxLogTime() {
        return maxLogTime;
    }

    public void setMaxLogTime(Long maxLogTime) {
        this.maxLogTime = maxLogTime;
    }

    public Integer getMinIntegral() {
        return minIntegral;
    }

    public void setMinIntegral(Integer minIntegral) {
        this.minIntegral = minIntegral;
    }

    public Integer getMaxIntegral() {
        return maxIntegral;
    }

    public void setMaxIntegral(Integer maxIntegral) {
        this.maxIntegral = maxIntegral;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals this type.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        QueryIntegralLogRequest that = (QueryIntegralLogRequest) o;

        // Fields are compared in a different order than hashCode combines them, which does not
        // matter for equality. Each clause treats two nulls as equal.
        return !(description != null ? !description.equals(that.description) : that.description != null) &&
                !(logType != null ? !logType.equals(that.logType) : that.logType != null) &&
                !(maxIntegral != null ? !maxIntegral.equals(that.maxIntegral) : that.maxIntegral != null) &&
                !(maxLogTime != null ? !maxLogTime.equals(that.maxLogTime) : that.maxLogTime != null) &&
                !(minIntegral != null ? !minIntegral.equals(that.minIntegral) : that.minIntegral != null) &&
                !(minLogTime != null ? !minLogTime.equals(that.minLogTime) : that.minLogTime != null) &&
                !(userName != null ? !userName.equals(that.userName) : that.userName != null);

    }

    @Override
    public int hashCode() {
        // int arithmetic wraps silently on overflow. With only logType 2 set, the hash is 2 × 31^6
        // = 1775007362, still positive; with only logType 3 it is 2662511043, which wraps to
        // -1632456253.
        int result = logType != null ? logType.hashCode() : 0;
        result = 31 * result + (minLogTime != null ? minLogTime.hashCode() : 0);
        result = 31 * result + (maxLogTime != null ? maxLogTime.hashCode() : 0);
        result = 31 * result + (minIntegral != null ? minIntegral.hashCode() : 0);
        result = 31 * result + (maxIntegral != null ? maxIntegral.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        return result;
    }

    /**
     * Prints only the seven filter fields, not the inherited settings.
     */
    @Override
    public String toString() {
        return "QueryIntegralLogRequest{" +
                "logType=" + logType +
                ", minLogTime=" + minLogTime +
                ", maxLogTime=" + maxLogTime +
                ", minIntegral=" + minIntegral +
                ", maxIntegral=" + maxIntegral +
                ", description='" + description + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
