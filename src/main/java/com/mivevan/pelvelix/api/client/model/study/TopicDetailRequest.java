/*
 * Fetches one topic by id. id is null until setId runs, and its primitive argument can't clear it.
 */
package com.mivevan.pelvelix.api.client.model.study;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/topic/detail 请求对象
 */
public class TopicDetailRequest extends BaseNeedAuthRequest {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
