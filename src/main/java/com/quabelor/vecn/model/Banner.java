/*
 * Holds one carousel, brand or category tile as id, title, type and url, with two image fields,
 * imageUrl and imgurl. The two are separate: nothing here links them, and neither getter falls
 * back to the other.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 轮播图/品牌/分类
 */
public class Banner extends JSONModel {

    private String id;
    private String title;
    private String type;
    private String url;
    private String imageUrl;
    private String imgurl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
