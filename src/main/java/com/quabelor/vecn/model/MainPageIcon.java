/*
 * Pairs an icon image URL and a label with the URL the icon leads to; it declares its own imageUrl
 * and targetUrl fields and adds name, but does not extend SimpleUrlItem.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 首页图标
 */
public class MainPageIcon extends JSONModel {

    private String imageUrl;
    private String name;
    private String targetUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
