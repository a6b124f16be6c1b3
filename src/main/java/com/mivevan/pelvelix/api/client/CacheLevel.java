package com.mivevan.pelvelix.api.client;

/**
 * 缓存级别定义
 */
public enum CacheLevel {

    /** 内存 */
    MEM(0x0001),

    /** 物理存储 */
    STORE(0x0002),

    /** 网络请求 */
    NETWORK(0x0004),

    /**
     * DEFAULT is the bitwise OR of the three flags: 0x0001 | 0x0002 | 0x0004 = 0x0007.
     */
    DEFAULT(MEM.getValue()|STORE.getValue()|NETWORK.getValue());

    private Integer value;

    CacheLevel(Integer value) {
        this.value = value;
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public Integer getValue() {
        return value;
    }

    /**
     * Is value boolean.
     *
     * @param value the value
     * @return the boolean
     */
    public static boolean isValue(Integer value) {
        boolean success = false;
        for (CacheLevel item : values()) {
            // The equals check on the boxed Integer matches only a declared constant's exact
            // value. So 0x0003 or null gives false here, and null from valueOf.
            if (item.getValue().equals(value)) {
                success = true;
                break;
            }
        }
        return success;
    }

    /**
     * Value of cache level.
     *
     * @param value the value
     * @return the cache level, or null if none matches
     */
    public static CacheLevel valueOf(Integer value) {
        for (CacheLevel item : values()) {
            if (item.getValue().equals(value)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "CacheLevel{" +
                "value=" + value +
                '}';
    }
}
