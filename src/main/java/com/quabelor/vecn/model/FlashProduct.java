/*
 * Describes one flash-sale item: image, detail link, product id, name, prices as strings, and an
 * array of purchasable variants. Both the item and its variants implement Serializable, so an item
 * can be put into a Bundle or Intent as a whole.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

import java.io.Serializable;

/**
 * 秒杀Data
 */
public class FlashProduct extends JSONModel implements Serializable {

    private String img;
    private String origin_price;
    private String xq_url;
    private String productid;
    private String current_price;
    /**
     * Each entry is one variant with its own id, barcode, name and current price; the array stays
     * null when none are set.
     */
    private suxing[] suxing;
    private String name;
    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getOrigin_price() {
        return origin_price;
    }

    public void setOrigin_price(String origin_price) {
        this.origin_price = origin_price;
    }

    public String getXq_url() {
        return xq_url;
    }

    public void setXq_url(String xq_url) {
        this.xq_url = xq_url;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getCurrent_price() {
        return current_price;
    }

    public void setCurrent_price(String current_price) {
        this.current_price = current_price;
    }

    public FlashProduct.suxing[] getSuxing() {
        return suxing;
    }

    public void setSuxing(FlashProduct.suxing[] suxing) {
        this.suxing = suxing;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * A non-static inner class, so each instance keeps a hidden reference to its enclosing
     * FlashProduct. Java serialization writes that enclosing item along with the variant, and a
     * variant can only be created through an existing FlashProduct.
     */
    public class suxing implements Serializable {

        private String barcode;
        private String current_price;
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public String getCurrent_price() {
            return current_price;
        }

        public void setCurrent_price(String current_price) {
            this.current_price = current_price;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }



}
