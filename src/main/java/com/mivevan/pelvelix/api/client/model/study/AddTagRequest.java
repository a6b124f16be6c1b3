/*
 * Links one topic to one course by their ids. Both setters take Long, so either id can be set to
 * null as well as left unset.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/topic/tag/add 请求对象（题目归入课程）
 */
public class AddTagRequest extends BaseNeedAuthRequest {
    private Long courseId;
    private Long topicId;

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }
}
