/*
 * Wraps a single image URL string; it is Serializable, as are the Product objects that hold Image
 * arrays.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

import java.io.Serializable;

/**
 * 商品图片
 */
public class Image extends JSONModel implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
