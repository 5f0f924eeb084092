/*
 * Describes a tab with an id, name, int type, URL and selection flag. type defaults to 0 and
 * select to false, so a freshly built tab is unselected with type 0 until its setters run; nothing
 * here enforces that only one tab is selected at a time.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 标签
 */
public class Tabs extends JSONModel {

    private String id;
    private String name;
    private int type;
    private String url;
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
