/*
 * Holds one review: author name, title, content, creation time, flags and score as strings, plus a
 * list of ImageInfo images. It is Serializable, as are the Product that holds reviews in
 * comment_lists and the ImageInfo items listed here.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

import java.io.Serializable;
import java.util.List;

/**
 * 评价
 */
public class Reputation extends JSONModel implements Serializable {

    private String user_name;
    private String title;
    private String content;
    private String time_create;
    private String is_best;
    private String pic;
    /**
     * Score kept as text; numeric use needs parsing, which fails on null or non-numeric values.
     */
    private String point;
    /**
     * Declared as the List interface, so whether it can be serialized depends on the
     * implementation passed to setImgurl; it is stored without copying and may be null.
     */
    private List<ImageInfo> imgurl;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime_create() {
        return time_create;
    }

    public void setTime_create(String time_create) {
        this.time_create = time_create;
    }

    public String getIs_best() {
        return is_best;
    }

    public void setIs_best(String is_best) {
        this.is_best = is_best;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public List<ImageInfo> getImgurl() {
        return imgurl;
    }

    public void setImgurl(List<ImageInfo> imgurl) {
        this.imgurl = imgurl;
    }
}
