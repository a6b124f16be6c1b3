/*
 * Collects the editable profile fields. Every field is a reference type that starts as null, and
 * every setter accepts null, so any field can be unset again after being given a value.
 */
package com.mivevan.pelvelix.api.client.model.user;

import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;

/**
 * Api：/api/user/edit 请求对象（修改个人资料）
 * Only the fields that are set are sent.
 */
public class EditUserRequest extends BaseNeedAuthRequest {
    /**
     * 班级
     */
    private String clzss;
    /**
     * Boxed so an unset gender is null rather than a default 0.
     */
    private Integer gender;
    /**
     * 年级
     */
    private String grade;
    /**
     * 真实姓名
     */
    private String name;
    private String nickName;
    private String school;
    /**
     * Boxed like gender; stays null until setTopicId is called with a value.
     */
    private Long topicId;

    public String getClzss() {
        return clzss;
    }

    /**
     * The field and its accessors keep the name clzss as it stands.
     */
    public void setClzss(String clzss) {
        this.clzss = clzss;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }
}
