/*
 * Holds a goods type's name and a selection flag; the flag is a primitive boolean, so a new
 * instance starts unselected until setSelect(true) runs.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 商品类型
 */
public class GoodType extends JSONModel {

    private String name;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
