/*
 * Holds one entry of the discover list: a title, an image URL and a targetUrl, each a String with
 * its own getter and setter.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 发现
 */
public class DiscoverItem extends JSONModel {

    private String title;
    private String imageUrl;
    private String targetUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
