/*
 * Holds one order's data as plain bean state: delivery address and recipient details, invoice
 * options, pay type, code and coupon, serial number, status and times, price amounts and the
 * ordered products. Each value is read and written through its own getter and setter; no method
 * validates a value or derives one field from another. The ten-argument constructor fills only the
 * inputs it names and leaves the rest at their defaults, while the no-argument constructor leaves
 * everything default for later setter calls. It is Serializable, and so is Product, the element
 * type of its product array.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

import java.io.Serializable;

/**
 * 订单
 */
public class Order extends JSONModel implements Serializable {

    private String addr_id;
    private String mess;
    private String is_invoices;
    /**
     * Primitive int, so an Order built with the no-argument constructor reports pay type 0 until
     * setPayType is called, and that default cannot be told apart from an explicit 0.
     */
    private int payType;
    private String code;
    private String coupon_id;
    /**
     * invoices_type and invoices_cpy are separate from invoice_type and invoice_cpy further down;
     * the ten-argument constructor sets only the invoices_ fields, so the other pair stays null
     * until its own setters run.
     */
    private String invoices_type;
    private String invoices_class;
    private String invoices_cpy;
    private String order_type;
    /**
     * order_sn, order_status, create_time and time are strings stored exactly as set; no method
     * here parses a time or checks a status value.
     */
    private String order_sn;
    private String time;
    private String pay_id;
    private String order_status;
    private String create_time;
    /**
     * Held as text; code that needs a number must parse it, and Integer.parseInt throws
     * NumberFormatException on null or non-numeric input, so check it first.
     */
    private String pay_end_second;
    /**
     * Stored and returned by reference, never copied: writes into the array passed to setProduct,
     * or into the one returned by getProduct, change this order's products. Null until set, so
     * check before iterating.
     */
    private Product[] product;
    private String retake_status;
    /**
     * Defaults to false; bean introspection reads the getter isIs_cancel_order as a property named
     * is_cancel_order.
     */
    private boolean is_cancel_order;
    /**
     * The four amounts are independent strings; setting total_price, for example, leaves
     * new_total_price and sum_discount unchanged, since nothing here recomputes one from the
     * others.
     */
    private String delivery_fee;
    private String sum_discount;
    private String total_price;
    private String new_total_price;
    private String mobile;
    private String name;
    private String address;
    /**
     * The region ids are four separate strings; nothing checks that they form a consistent chain
     * or that all four are present.
     */
    private String province_id;
    private String city_id;
    private String qu_id;
    private String town_id;
    private String invoice_type;
    private String invoice_cpy;

    /**
     * Leaves every field at its Java default: null for strings and arrays, 0 for payType, false
     * for is_cancel_order.
     */
    public Order() {
    }

    /**
     * Assigns its ten parameters to the same-named fields in parameter order. Nine of them are
     * Strings, so two swapped arguments still compile and land in the wrong fields; every field
     * not listed, such as order_sn and product, stays null.
     */
    public Order(String addr_id, String mess, String is_invoices, int payType, String code, String coupon_id,
                 String invoices_type, String invoices_class, String invoices_cpy, String order_type) {
        this.addr_id = addr_id;
        this.mess = mess;
        this.is_invoices = is_invoices;
        this.payType = payType;
        this.code = code;
        this.coupon_id = coupon_id;
        this.invoices_type = invoices_type;
        this.invoices_class = invoices_class;
        this.invoices_cpy = invoices_cpy;
        this.order_type = order_type;
    }

    public String getAddr_id() {
        return addr_id;
    }

    public void setAddr_id(String addr_id) {
        this.addr_id = addr_id;
    }

    public String getMess() {
        return mess;
    }

    public void setMess(String mess) {
        this.mess = mess;
    }

    public String getIs_invoices() {
        return is_invoices;
    }

    public void setIs_invoices(String is_invoices) {
        this.is_invoices = is_invoices;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getInvoices_type() {
        return invoices_type;
    }

    public void setInvoices_type(String invoices_type) {
        this.invoices_type = invoices_type;
    }

    public String getInvoices_class() {
        return invoices_class;
    }

    public void setInvoices_class(String invoices_class) {
        this.invoices_class = invoices_class;
    }

    public String getInvoices_cpy() {
        return invoices_cpy;
    }

    public void setInvoices_cpy(String invoices_cpy) {
        this.invoices_cpy = invoices_cpy;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPay_id() {
        return pay_id;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getPay_end_second() {
        return pay_end_second;
    }

    public void setPay_end_second(String pay_end_second) {
        this.pay_end_second = pay_end_second;
    }

    public Product[] getProduct() {
        return product;
    }

    public void setProduct(Product[] product) {
        this.product = product;
    }

    public String getRetake_status() {
        return retake_status;
    }

    public void setRetake_status(String retake_status) {
        this.retake_status = retake_status;
    }

    public boolean isIs_cancel_order() {
        return is_cancel_order;
    }

    public void setIs_cancel_order(boolean is_cancel_order) {
        this.is_cancel_order = is_cancel_order;
    }

    public String getDelivery_fee() {
        return delivery_fee;
    }

    public void setDelivery_fee(String delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public String getSum_discount() {
        return sum_discount;
    }

    public void setSum_discount(String sum_discount) {
        this.sum_discount = sum_discount;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getNew_total_price() {
        return new_total_price;
    }

    public void setNew_total_price(String new_total_price) {
        this.new_total_price = new_total_price;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getQu_id() {
        return qu_id;
    }

    public void setQu_id(String qu_id) {
        this.qu_id = qu_id;
    }

    public String getTown_id() {
        return town_id;
    }

    public void setTown_id(String town_id) {
        this.town_id = town_id;
    }

    public String getInvoice_type() {
        return invoice_type;
    }

    public void setInvoice_type(String invoice_type) {
        this.invoice_type = invoice_type;
    }

    public String getInvoice_cpy() {
        return invoice_cpy;
    }

    public void setInvoice_cpy(String invoice_cpy) {
        this.invoice_cpy = invoice_cpy;
    }
}
