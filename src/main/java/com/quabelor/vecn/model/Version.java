/*
 * Holds version update data: version text, a description, the is_up and if_qzup flags and app_url.
 * Every value is a string, so comparisons are textual; for example "10".compareTo("9") is
 * negative, so ordering version numbers needs numeric parsing.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 版本更新
 */
public class Version extends JSONModel {

    private String version;
    private String desc;
    private String is_up;
    private String if_qzup;
    private String app_url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIs_up() {
        return is_up;
    }

    public void setIs_up(String is_up) {
        this.is_up = is_up;
    }

    public String getIf_qzup() {
        return if_qzup;
    }

    public void setIf_qzup(String if_qzup) {
        this.if_qzup = if_qzup;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }
}
