/*
 * Describes a gift that comes with a product: the target goods id and name, the gift's count and
 * price, and a small and a large picture. Every value is kept as a String.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

public class Goods_gift extends JSONModel {

    private String goods_id;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    /**
     * gift_num and gift_price are strings, so callers must parse them before doing any arithmetic.
     */
    private String gift_minpic;
    private String gift_num;
    private String gift_maxpic;
    private String gift_price;
    private String goods_name;

    public String getGift_minpic() {
        return gift_minpic;
    }

    public void setGift_minpic(String gift_minpic) {
        this.gift_minpic = gift_minpic;
    }

    public String getGift_maxpic() {
        return gift_maxpic;
    }

    public void setGift_maxpic(String gift_maxpic) {
        this.gift_maxpic = gift_maxpic;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGift_num() {
        return gift_num;
    }

    public void setGift_num(String gift_num) {
        this.gift_num = gift_num;
    }

    public String getGift_price() {
        return gift_price;
    }

    public void setGift_price(String gift_price) {
        this.gift_price = gift_price;
    }
}
