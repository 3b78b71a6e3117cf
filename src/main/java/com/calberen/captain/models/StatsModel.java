package com.calberen.captain.models;

/**
 * My Stats for one period: the order counts (shown as they come) and three rates drawn on rings.
 */
public class StatsModel {
    private String total_orders;
    private String claimed_orders;
    private String missed_orders;
    private String delivered_orders;
    private int rider_rating;
    private int order_acceptance_rate;
    private int on_time_performance;

    public String getTotal_orders() {
        return total_orders;
    }

    public String getClaimed_orders() {
        return claimed_orders;
    }

    public String getMissed_orders() {
        return missed_orders;
    }

    public String getDelivered_orders() {
        return delivered_orders;
    }

    public int getRider_rating() {
        return rider_rating;
    }

    public int getOrder_acceptance_rate() {
        return order_acceptance_rate;
    }

    public int getOn_time_performance() {
        return on_time_performance;
    }
}
