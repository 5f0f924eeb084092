/*
 * Holds one delivery address: contact name and phone, a four-level region given both as names and
 * as ids (province, city, area, town), the street line in address, plus cardid and an
 * is_allow_cash flag. Every field is a String except is_allow_cash, and each has a getter and
 * setter except is_default. Being Serializable, an Address can be passed whole through Java
 * serialization, for example as a Bundle extra.
 */
package com.quabelor.vecn.model;

import com.google.gson.annotations.SerializedName;
import com.quabelor.model.JSONModel;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address extends JSONModel implements Serializable {

    private String id;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String area;
    private String town;
    /**
     * Each region level keeps its name and its id in separate fields; setting one does not update
     * the other, so change both together.
     */
    private String province_id;
    private String city_id;
    private String area_id;
    private String town_id;
    private String address;
    private String cardid;
    /**
     * A primitive boolean, so it reads false until set.
     */
    private boolean is_allow_cash;
    /** "1" for the user's default address */
    @SerializedName("default")
    private String is_default;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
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

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getTown_id() {
        return town_id;
    }

    public void setTown_id(String town_id) {
        this.town_id = town_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public boolean isIs_allow_cash() {
        return is_allow_cash;
    }

    public void setIs_allow_cash(boolean is_allow_cash) {
        this.is_allow_cash = is_allow_cash;
    }

    /**
     * There is no setter: the value only reaches the field through Gson under the key default,
     * which is a Java keyword and so cannot be the field's own name.
     */
    public String getIs_default() {
        return is_default;
    }
}
