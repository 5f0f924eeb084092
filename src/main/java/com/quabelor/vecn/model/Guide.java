/*
 * Holds a guide record's id and display name as two independent strings; both stay null until
 * their setters run, and nothing ties them together.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 导购
 */
public class Guide extends JSONModel {

    private String guideId;
    private String name;

    public String getGuideId() {
        return guideId;
    }

    public void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
