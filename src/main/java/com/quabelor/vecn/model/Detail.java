/*
 * A cart detail row for local storage: its own id, the cartId of the Cart it belongs to, the
 * amount, the product name, a float price and an image reference.
 */
package com.quabelor.vecn.model;

/**
 * 购物车详情（本地数据库）
 */
public class Detail {

    private int id;
    /**
     * Holds a Cart id; nothing here checks that such a cart exists.
     */
    private int cartId;
    private int amount;
    private String productName;
    private float price;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
