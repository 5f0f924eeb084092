/*
 * A cart row for local storage: an int id plus a post flag, starting at 0 and false.
 */
package com.quabelor.vecn.model;

/**
 * 购物车（本地数据库）
 */
public class Cart {

    private int id;
    private boolean post;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isPost() {
        return post;
    }

    public void setPost(boolean post) {
        this.post = post;
    }
}
