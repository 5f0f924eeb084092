/*
 * Holds one category: an id and a separate cate_id, its name, an image URL and a type string, each
 * a String with a getter and setter. Neither id getter falls back to the other.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 分类
 */
public class Cate extends JSONModel {

    private String id;
    private String cate_id;
    private String name;
    private String imgurl;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCate_id() {
        return cate_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
