/*
 * Holds a shipment tracking reply: status and message strings, nu, and data, an array of time and
 * content entries. Data is a non-static inner class, so code outside Express creates one as
 * express.new Data().
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 物流
 */
public class Express extends JSONModel {

    private String status;
    private String nu;
    private String message;
    /**
     * Null until set, so check it before iterating the entries.
     */
    private Data[] data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNu() {
        return nu;
    }

    public void setNu(String nu) {
        this.nu = nu;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data[] getData() {
        return data;
    }

    public void setData(Data[] data) {
        this.data = data;
    }

    public class Data {

        private String time;
        private String content;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
