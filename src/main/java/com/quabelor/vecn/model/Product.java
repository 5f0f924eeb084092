/*
 * Holds one product's data as plain bean state: identity, prices, stock and favourite flags, begin
 * and end times, image arrays, review entries, attribute groups, and order-line values such as
 * number, unit price and status text. Each value is read and written through its own getter and
 * setter, with no validation and nothing derived. Attribute groups are suxing objects, each naming
 * a group and holding xxsx options that carry their own id, string prices and stock flag beside
 * the product-level double prices. Product, both nested classes, Image and Reputation are all
 * declared Serializable.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

import java.io.Serializable;

/**
 * 商品
 */
public class Product extends JSONModel implements Serializable {

    private String productid;
    private String name;
    private String img;
    /**
     * current_price, origin_price and phone_price are primitive doubles, so an unset price reads
     * 0.0 and cannot be told apart from a real zero.
     */
    private double current_price;
    private double origin_price;
    private double phone_price;
    /**
     * is_phone_price is text while phone_price is a double; no method links the flag to the price
     * or chooses between the prices.
     */
    private String is_phone_price;
    /**
     * is_stock, is_fav and if_xqshow are ints defaulting to 0, while flags such as is_new are
     * strings, so the first group is tested with == and the second with equals.
     */
    private int is_stock;
    private int is_fav;
    private int if_xqshow;
    /**
     * Both longs default to 0; no unit is fixed here and nothing checks that begin_time is not
     * after end_time.
     */
    private long begin_time;
    private long end_time;
    /**
     * The field and its element type are both named suxing; Java tells them apart by context, so
     * suxing[] is the type and suxing the field.
     */
    private suxing[] suxing;
    /**
     * images and smallImages are independent arrays; nothing pairs images[i] with smallImages[i]
     * or keeps their lengths equal, and both stay null until set.
     */
    private Image[] images;
    private Image[] smallImages;
    /**
     * Review entries stored by reference; each Reputation carries its own ImageInfo list.
     */
    private Reputation[] comment_lists;
    private String xq_url;
    private String sp_url;
    private String description;
    private String brief;
    private String free_ship;
    /**
     * is_new through is_sea_tips are string flags, so a null value fails any method call made on
     * it; putting the literal on the left, as in literal.equals(is_new), avoids that.
     */
    private String is_new;
    private String is_best;
    private String is_today;
    private String is_sea_label;
    private String is_sea_tips;
    /**
     * Counts held as text; Integer.parseInt on comment_num or buy_count throws
     * NumberFormatException for null or non-digit values.
     */
    private String comment_num;
    private String buy_count;
    private String image;
    private String attr_str;
    private String attr_name;
    private String number;
    /**
     * Boxed Double, unlike the primitive prices: it stays null until set, and unboxing it, as in
     * double p = getUnit_price(), throws NullPointerException while it is null.
     */
    private Double unit_price;
    private String pay_end_second;
    private String return_desc;
    private String state_desc;

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public double getCurrent_price() {
        return current_price;
    }

    public void setCurrent_price(double current_price) {
        this.current_price = current_price;
    }

    public double getOrigin_price() {
        return origin_price;
    }

    public void setOrigin_price(double origin_price) {
        this.origin_price = origin_price;
    }

    public double getPhone_price() {
        return phone_price;
    }

    public void setPhone_price(double phone_price) {
        this.phone_price = phone_price;
    }

    public String getIs_phone_price() {
        return is_phone_price;
    }

    public void setIs_phone_price(String is_phone_price) {
        this.is_phone_price = is_phone_price;
    }

    public int getIs_stock() {
        return is_stock;
    }

    public void setIs_stock(int is_stock) {
        this.is_stock = is_stock;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public int getIf_xqshow() {
        return if_xqshow;
    }

    public void setIf_xqshow(int if_xqshow) {
        this.if_xqshow = if_xqshow;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public suxing[] getSuxing() {
        return suxing;
    }

    public void setSuxing(suxing[] suxing) {
        this.suxing = suxing;
    }

    public Image[] getImages() {
        return images;
    }

    public void setImages(Image[] images) {
        this.images = images;
    }

    public Image[] getSmallImages() {
        return smallImages;
    }

    public void setSmallImages(Image[] smallImages) {
        this.smallImages = smallImages;
    }

    public Reputation[] getComment_lists() {
        return comment_lists;
    }

    public void setComment_lists(Reputation[] comment_lists) {
        this.comment_lists = comment_lists;
    }

    public String getXq_url() {
        return xq_url;
    }

    public void setXq_url(String xq_url) {
        this.xq_url = xq_url;
    }

    public String getSp_url() {
        return sp_url;
    }

    public void setSp_url(String sp_url) {
        this.sp_url = sp_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getFree_ship() {
        return free_ship;
    }

    public void setFree_ship(String free_ship) {
        this.free_ship = free_ship;
    }

    public String getIs_new() {
        return is_new;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    public String getIs_best() {
        return is_best;
    }

    public void setIs_best(String is_best) {
        this.is_best = is_best;
    }

    public String getIs_today() {
        return is_today;
    }

    public void setIs_today(String is_today) {
        this.is_today = is_today;
    }

    public String getIs_sea_label() {
        return is_sea_label;
    }

    public void setIs_sea_label(String is_sea_label) {
        this.is_sea_label = is_sea_label;
    }

    public String getIs_sea_tips() {
        return is_sea_tips;
    }

    public void setIs_sea_tips(String is_sea_tips) {
        this.is_sea_tips = is_sea_tips;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getBuy_count() {
        return buy_count;
    }

    public void setBuy_count(String buy_count) {
        this.buy_count = buy_count;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAttr_str() {
        return attr_str;
    }

    public void setAttr_str(String attr_str) {
        this.attr_str = attr_str;
    }

    public String getAttr_name() {
        return attr_name;
    }

    public void setAttr_name(String attr_name) {
        this.attr_name = attr_name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Double getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(Double unit_price) {
        this.unit_price = unit_price;
    }

    public String getPay_end_second() {
        return pay_end_second;
    }

    public void setPay_end_second(String pay_end_second) {
        this.pay_end_second = pay_end_second;
    }

    public String getReturn_desc() {
        return return_desc;
    }

    public void setReturn_desc(String return_desc) {
        this.return_desc = return_desc;
    }

    public String getState_desc() {
        return state_desc;
    }

    public void setState_desc(String state_desc) {
        this.state_desc = state_desc;
    }

    /**
     * Non-static inner class, so each instance keeps a hidden reference to a Product: it is
     * created as product.new suxing(), and serializing it also serializes that Product.
     */
    public class suxing implements Serializable {

        private String name;
        /**
         * Field and type share the name xxsx here too; the array holds the options of this group
         * and is null until set.
         */
        private xxsx[] xxsx;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public xxsx[] getXxsx() {
            return xxsx;
        }

        public void setXxsx(xxsx[] xxsx) {
            this.xxsx = xxsx;
        }

        /**
         * Also non-static, so an option is created as group.new xxsx(), which needs a suxing and
         * therefore a Product first.
         */
        public class xxsx implements Serializable {

            private String id;
            private String name;
            /**
             * Option prices are strings while Product's prices are doubles; Double.parseDouble
             * throws NullPointerException on null and NumberFormatException on non-numeric text.
             */
            private String current_price;
            private String phone_price;
            private String is_phone_price;
            /**
             * Defaults to 0 and is not kept in step with Product.is_stock; each option's stock is
             * set on its own.
             */
            private int is_stock;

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

            public String getCurrent_price() {
                return current_price;
            }

            public void setCurrent_price(String current_price) {
                this.current_price = current_price;
            }

            public String getPhone_price() {
                return phone_price;
            }

            public void setPhone_price(String phone_price) {
                this.phone_price = phone_price;
            }

            public String getIs_phone_price() {
                return is_phone_price;
            }

            public void setIs_phone_price(String is_phone_price) {
                this.is_phone_price = is_phone_price;
            }

            public int getIs_stock() {
                return is_stock;
            }

            public void setIs_stock(int is_stock) {
                this.is_stock = is_stock;
            }
        }
    }
}
