/*
 * Pairs an image URL with a target URL; HotGood extends it to add prices, so any field added here
 * also appears on every HotGood.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 图片链接
 */
public class SimpleUrlItem extends JSONModel {

    private String imageUrl;
    private String targetUrl;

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
