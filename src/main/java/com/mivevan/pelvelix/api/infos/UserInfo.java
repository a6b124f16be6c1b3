package com.mivevan.pelvelix.api.infos;

/**
 * 用户信息
 */
public class UserInfo {
    private Long uid;
    /**
     * 丁当号
     */
    private String no;
    private String phoneNumber;
    private String nickName;
    /**
     * 真实姓名
     */
    private String name;
    private Integer gender;
    private String school;
    private String grade;
    /**
     * 班级
     */
    private String clzss;
    private String avatarUrl;
    private String rank;
    private Boolean hasPayPassword;

    public Long getUid() {
        return uid;
    }

    public String getNo() {
        return no;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getClzss() {
        return clzss;
    }

    public void setClzss(String clzss) {
        this.clzss = clzss;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getRank() {
        return rank;
    }

    public Boolean getHasPayPassword() {
        return hasPayPassword;
    }

    public void setHasPayPassword(boolean hasPayPassword) {
        this.hasPayPassword = hasPayPassword;
    }
}
