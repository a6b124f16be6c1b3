/*
 * Gift search filter with id, name, type, validity-day bounds and a marketable flag; any of these
 * may be left null. equals and hashCode use exactly these six fields, so two filters with the same
 * criteria match even when their inherited timeout, cache or proxy settings differ.
 */
package com.mivevan.pelvelix.api.client.model.gift;

import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;

public class QueryGiftRequest extends BaseServiceRequest {
    /**
     * 礼品ID
     */
    private Long id;
    /**
     * 礼品名称：滳含
     */
    private String name;
    /**
     * 礼品品类:1,卷,2:实物
     */
    private Integer type;
    /**
     * 最小有效天数：小于
     */
    private Long minValid;
    /**
     * 最大有效天数：大于等于
     */
    private Long maxValid;
    /**
     * marketable
     */
    private Boolean marketable;

    public QueryGiftRequest() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getMinValid() {
        return minValid;
    }

    public void setMinValid(Long minValid) {
        this.minValid = minValid;
    }

    public Long getMaxValid() {
        return maxValid;
    }

    public void setMaxValid(Long maxValid) {
        this.maxValid = maxValid;
    }

    public Boolean getMarketable() {
        return marketable;
    }

    public void setMarketable(Boolean marketable) {
        this.marketable = marketable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // QueryGiftRequest and equals stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        QueryGiftRequest that = (QueryGiftRequest) o;

        // Each clause is true when both fields are null or both are equal, so a null field only
        // matches another null. All six clauses must hold.
        return !(id != null ? !id.equals(that.id) : that.id != null)
               && !(marketable != null ? !marketable.equals(that.marketable) : that.marketable != null)
               && !(maxValid != null ? !maxValid.equals(that.maxValid) : that.maxValid != null)
               && !(minValid != null ? !minValid.equals(that.minValid) : that.minValid != null)
               && !(name != null ? !name.equals(that.name) : that.name != null)
               && !(type != null ? !type.equals(that.type) : that.type != null);

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same six fields, with null counting as 0. With only
        // id 5 set, the result starts at 5 and each of the five null steps multiplies it by 31,
        // giving 5 × 31^5 = 143145755.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (minValid != null ? minValid.hashCode() : 0);
        result = 31 * result + (maxValid != null ? maxValid.hashCode() : 0);
        result = 31 * result + (marketable != null ? marketable.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "QueryGiftRequest{" +
               "id=" + id +
               ", name='" + name + '\'' +
               ", type=" + type +
               ", minValid=" + minValid +
               ", maxValid=" + maxValid +
               ", marketable=" + marketable +
               '}';
    }
}
