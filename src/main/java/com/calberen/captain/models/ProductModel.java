/*
 * Holds two product shapes in one class: product_* fields for an order item, and name, price,
 * image, meta_description and quantity for a catalogue result. Whichever set a given source does
 * not fill stays null or zero.
 */
package com.calberen.captain.models;

/**
 * An order item (product_* keys) or a catalogue result (name, price, image, ...). Entries are
 * found in the order lists by identity, so equals is left as it is.
 */
public class ProductModel {
    private int product_id;
    private int product_order_id;
    private int product_quantity;
    /**
     * Separate from product_quantity, the amount ordered. This field has a setter, so it can
     * change as items are found.
     */
    private int product_found_quantity;
    /**
     * One of the few fields with a setter, so a screen can update an item's status on the instance
     * it holds.
     */
    private int product_status;
    /**
     * The item price is a String. The catalogue price and quantity are also Strings, unlike the
     * int product_quantity, so callers must parse them before any arithmetic.
     */
    private String product_price;
    private String seller_id;
    private String product_name;
    private String product_sku;
    private String product_weight;
    private String product_model;
    private String product_image;
    private String currency_code;
    private String name;
    private String image;
    private String meta_description;
    private String price;
    private String quantity;

    /**
     * All fields start null or zero.
     */
    public ProductModel() {
    }

    public int getProduct_id() {
        return product_id;
    }

    public int getProduct_order_id() {
        return product_order_id;
    }

    public int getProduct_quantity() {
        return product_quantity;
    }

    public int getProduct_found_quantity() {
        return product_found_quantity;
    }

    public int getProduct_status() {
        return product_status;
    }

    public String getProduct_price() {
        return product_price;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_sku() {
        return product_sku;
    }

    public String getProduct_weight() {
        return product_weight;
    }

    public String getProduct_model() {
        return product_model;
    }

    public String getProduct_image() {
        return product_image;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getMeta_description() {
        return meta_description;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setProduct_found_quantity(int product_found_quantity) {
        this.product_found_quantity = product_found_quantity;
    }

    public void setProduct_status(int product_status) {
        this.product_status = product_status;
    }

    /**
     * Replaces the stored price string as given; no format check is made.
     */
    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }
}
