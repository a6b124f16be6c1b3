/*
 * Describes one module of a course with an integer type, a title and an array of CourseBankInfo
 * entries, all set and read through plain accessors.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.Arrays;

public class CourseModuleInfo {

    private Integer type;
    private String title;

    private CourseBankInfo[] banks;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CourseBankInfo[] getBanks() {
        return banks;
    }

    public void setBanks(CourseBankInfo[] banks) {
        this.banks = banks;
    }

    @Override
    public String toString() {
        // banks needs an explicit null check because Arrays.asList on a null array throws
        // NullPointerException; with the check, an unset array prints as null.
        return "CourseModuleInfo{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", banks=" + (banks == null ? null:Arrays.asList(banks)) +
                '}';
    }
}
