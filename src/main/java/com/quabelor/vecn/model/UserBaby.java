/*
 * Holds one baby profile: babyId, name, sex, birthday, babyType and filter, all strings. Its
 * birthday field is named differently from UserAge's birth, and babyType and filter repeat fields
 * on User; nothing copies values between these classes, so each object keeps only what its own
 * setters received.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 宝宝信息
 */
public class UserBaby extends JSONModel {

    private String babyId;
    private String name;
    private String sex;
    private String birthday;
    private String babyType;
    private String filter;

    public String getBabyId() {
        return babyId;
    }

    public void setBabyId(String babyId) {
        this.babyId = babyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBabyType() {
        return babyType;
    }

    public void setBabyType(String babyType) {
        this.babyType = babyType;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
