/*
 * Holds a user's ids, phone, user and nick names, avatar URL, access token, session id, baby type
 * and a filter string. Every value is a plain string set and read on its own; nothing here checks,
 * refreshes or expires the token or the session id.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 用户
 */
public class User extends JSONModel {

    private String userId;
    private String phone;
    private String userName;
    private String nickName;
    private String imageUrl;
    /**
     * accessToken and session_id are independent fields; setting one never updates or clears the
     * other.
     */
    private String accessToken;
    private String session_id;
    /**
     * babyType and filter also appear on UserBaby; the values here are separate and are not kept
     * in step with any UserBaby.
     */
    private String babyType;
    private String filter;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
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
