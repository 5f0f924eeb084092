/*
 * Wraps one review image string in img; it is Serializable, like the Reputation whose imgurl list
 * holds these.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

import java.io.Serializable;

/**
 * 评价图片
 */
public class ImageInfo extends JSONModel implements Serializable {

    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
