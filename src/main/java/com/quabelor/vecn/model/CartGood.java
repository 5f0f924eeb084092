/*
 * Represents one product line in a shopping cart: quantity, product id and attribute text, name,
 * current and original price as doubles, two image fields, stock and purchase-limit values,
 * shipping text, promotions, the suxing holder and the supplier summary in source. The fields
 * position, sourceId and loading are ordinary setter-backed state; nothing here ties position or
 * sourceId to source's own position and id, so callers keep them in step. CartProduct extends this
 * class, so every field here also exists on each supplier group.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 购物车商品
 */
public class CartGood extends JSONModel {

    private int num;
    private String productid;
    private String attr;
    private String product_name;
    /**
     * Prices are doubles, so adding several lines can show binary rounding, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004; round before displaying a total.
     */
    private double price;
    private double origin_price;
    private String img;
    private String imgurl;
    /**
     * is_stock is an int while user_max_bought and free_ship are strings, so the limit and
     * shipping values need parsing before any numeric comparison; is_stock reads 0 until set.
     */
    private int is_stock;
    private String user_max_bought;
    private String free_ship;
    private Promotion[] promotions;
    private suxing suxing;
    private int position;
    private String sourceId;
    private Source source;
    private boolean loading;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOrigin_price() {
        return origin_price;
    }

    public void setOrigin_price(double origin_price) {
        this.origin_price = origin_price;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getIs_stock() {
        return is_stock;
    }

    public void setIs_stock(int is_stock) {
        this.is_stock = is_stock;
    }

    public String getUser_max_bought() {
        return user_max_bought;
    }

    public void setUser_max_bought(String user_max_bought) {
        this.user_max_bought = user_max_bought;
    }

    public String getFree_ship() {
        return free_ship;
    }

    public void setFree_ship(String free_ship) {
        this.free_ship = free_ship;
    }

    public Promotion[] getPromotions() {
        return promotions;
    }

    public void setPromotions(Promotion[] promotions) {
        this.promotions = promotions;
    }

    public suxing getSuxing() {
        return suxing;
    }

    public void setSuxing(suxing suxing) {
        this.suxing = suxing;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Non-static inner class with a single attr_name; like Source, it needs an enclosing CartGood,
     * created outside this class as good.new suxing().
     */
    public class suxing {

        private String attr_name;

        public String getAttr_name() {
            return attr_name;
        }

        public void setAttr_name(String attr_name) {
            this.attr_name = attr_name;
        }
    }

    /**
     * Supplier summary for one line; it repeats is_allow_cash, free_ship, free_ship_price and
     * nofree_ship_info, which CartProduct also carries for a whole group, and no code here copies
     * values between the two.
     */
    public class Source {

        private int position;
        private String id;
        private String name;
        private boolean is_allow_cash;
        private String free_ship;
        private String free_ship_price;
        private String nofree_ship_info;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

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

        public boolean isIs_allow_cash() {
            return is_allow_cash;
        }

        public void setIs_allow_cash(boolean is_allow_cash) {
            this.is_allow_cash = is_allow_cash;
        }

        public String getFree_ship() {
            return free_ship;
        }

        public void setFree_ship(String free_ship) {
            this.free_ship = free_ship;
        }

        public String getFree_ship_price() {
            return free_ship_price;
        }

        public void setFree_ship_price(String free_ship_price) {
            this.free_ship_price = free_ship_price;
        }

        public String getNofree_ship_info() {
            return nofree_ship_info;
        }

        public void setNofree_ship_info(String nofree_ship_info) {
            this.nofree_ship_info = nofree_ship_info;
        }
    }
}
