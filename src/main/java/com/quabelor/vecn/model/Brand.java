/*
 * Describes one brand entry: brandId, name and logo, a targetUrl, counts and prices kept as
 * strings, three numbered preview images, one promotions label with a name and value, and the
 * brand's products in data. Every value is a String except promotions and data, so callers parse
 * numbers themselves and find null in any field not yet set.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 品牌
 */
public class Brand extends JSONModel {

    private String brandId;
    private String name;
    private String logo;
    private String targetUrl;
    private String goodsCount;
    private String good_price;
    private String surplus;
    private String is_phone_price;
    private String phone_price;
    private String current_price;
    private String is_new;
    /**
     * Three fixed image slots rather than an array; a fourth image would need its own field and
     * accessors.
     */
    private String imageUrl_0;
    private String imageUrl_1;
    private String imageUrl_2;
    /**
     * The field and its type share the name promotions; Java resolves it to the field in
     * expressions and to the nested class where a type is expected, as in the getter's return
     * type.
     */
    private promotions promotions;
    /**
     * Null until set, so check it before iterating.
     */
    private Product[] data;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(String goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getGood_price() {
        return good_price;
    }

    public void setGood_price(String good_price) {
        this.good_price = good_price;
    }

    public String getSurplus() {
        return surplus;
    }

    public void setSurplus(String surplus) {
        this.surplus = surplus;
    }

    public String getIs_phone_price() {
        return is_phone_price;
    }

    public void setIs_phone_price(String is_phone_price) {
        this.is_phone_price = is_phone_price;
    }

    public String getPhone_price() {
        return phone_price;
    }

    public void setPhone_price(String phone_price) {
        this.phone_price = phone_price;
    }

    public String getCurrent_price() {
        return current_price;
    }

    public void setCurrent_price(String current_price) {
        this.current_price = current_price;
    }

    public String getIs_new() {
        return is_new;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    public String getImageUrl_0() {
        return imageUrl_0;
    }

    public void setImageUrl_0(String imageUrl_0) {
        this.imageUrl_0 = imageUrl_0;
    }

    public String getImageUrl_1() {
        return imageUrl_1;
    }

    public void setImageUrl_1(String imageUrl_1) {
        this.imageUrl_1 = imageUrl_1;
    }

    public String getImageUrl_2() {
        return imageUrl_2;
    }

    public void setImageUrl_2(String imageUrl_2) {
        this.imageUrl_2 = imageUrl_2;
    }

    public promotions getPromotions() {
        return promotions;
    }

    public void setPromotions(promotions promotions) {
        this.promotions = promotions;
    }

    public Product[] getData() {
        return data;
    }

    public void setData(Product[] data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing Brand; code outside Brand
     * has to create one as brand.new promotions().
     */
    public class promotions {

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
