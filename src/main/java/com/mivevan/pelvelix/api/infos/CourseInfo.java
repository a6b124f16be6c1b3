/*
 * One course, with an id and a title.
 */
package com.mivevan.pelvelix.api.infos;

/**
 * 课程
 */
public class CourseInfo {
    private Long id;
    private String title;

    public Long getId() {
        return id;
    }

    /**
     * Takes a primitive, so id can be set to a value but not back to null.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
