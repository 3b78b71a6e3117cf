/*
 * Carries one order's server fields as plain values with getters. Only order_status_id has a
 * setter, so the status is the one field a screen can change on an order it already holds.
 */
package com.calberen.captain.models;

import java.io.Serializable;

/**
 * One order as the order lists and details give it. Serializable, because the shopping and
 * delivery steps pass it on as the "order" extra.
 */
public class OrderModel implements Serializable {
    /**
     * With the id fixed at 1, Java serialization does not reject an order written before fields
     * were added or removed; fields missing from the stream read back as their defaults.
     */
    private static final long serialVersionUID = 1L;

    private int order_id;
    private int order_status_id;
    private int payment_status;
    private int order_product_count;
    /**
     * The amount is a double, while its currency is kept apart in currency_code.
     */
    private double total;
    private String order_status_name;
    private String payment_method;
    private String currency_code;
    private String seller_name;
    private String shipping_address_1;
    private String shipping_phone;
    /**
     * Coordinates are kept as strings. MapNavigationActivity reads "lat" and "lng" as double
     * extras, so these must be parsed to doubles before they are passed there.
     */
    private String order_shipping_latitude;
    private String order_shipping_longitude;
    private String order_customer_first_name;
    private String order_customer_last_name;
    /**
     * The customer phone is separate from shipping_phone. Nothing here picks one of them; the
     * caller chooses which to dial or text.
     */
    private String order_customer_phone;
    private String order_customer_id;
    /**
     * The delivery window's ends are raw strings; they are not parsed or checked here.
     */
    private String order_delivery_start_time;
    private String order_delivery_end_time;
    private String comment;
    private String qrcode;

    public int getOrder_id() {
        return order_id;
    }

    public int getOrder_status_id() {
        return order_status_id;
    }

    public int getPayment_status() {
        return payment_status;
    }

    public int getOrder_product_count() {
        return order_product_count;
    }

    public double getTotal() {
        return total;
    }

    public String getOrder_status_name() {
        return order_status_name;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public String getShipping_address_1() {
        return shipping_address_1;
    }

    public String getShipping_phone() {
        return shipping_phone;
    }

    public String getOrder_shipping_latitude() {
        return order_shipping_latitude;
    }

    public String getOrder_shipping_longitude() {
        return order_shipping_longitude;
    }

    public String getOrder_customer_first_name() {
        return order_customer_first_name;
    }

    public String getOrder_customer_last_name() {
        return order_customer_last_name;
    }

    public String getOrder_customer_phone() {
        return order_customer_phone;
    }

    public String getOrder_customer_id() {
        return order_customer_id;
    }

    public String getOrder_delivery_start_time() {
        return order_delivery_start_time;
    }

    public String getOrder_delivery_end_time() {
        return order_delivery_end_time;
    }

    public String getComment() {
        return comment;
    }

    public String getQrcode() {
        return qrcode;
    }

    /**
     * Changes only this copy. The server's status is unaffected unless the caller also sends a
     * request.
     */
    public void setOrder_status_id(int order_status_id) {
        this.order_status_id = order_status_id;
    }
}
