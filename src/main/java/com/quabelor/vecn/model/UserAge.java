/*
 * Holds a baby's sex and birth date as two strings; birth is never parsed, so its format is
 * whatever the setter received.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 用户宝宝年龄
 */
public class UserAge extends JSONModel {

    private String sex;
    private String birth;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }
}
