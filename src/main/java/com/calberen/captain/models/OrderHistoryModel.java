package com.calberen.captain.models;

/**
 * One past order (its id, date and the nested order), or a day-header row (section).
 */
public class OrderHistoryModel {
    private int order_id;
    private String order_date;
    private OrderModel order;
    private String sectionTitle;
    private boolean section;

    public OrderHistoryModel() {
    }

    /**
     * A header row showing sectionTitle.
     */
    public OrderHistoryModel(String sectionTitle, boolean isSection) {
        this.sectionTitle = sectionTitle;
        this.section = isSection;
    }

    public int getOrder_id() {
        return order_id;
    }

    public String getOrder_date() {
        return order_date;
    }

    public OrderModel getOrder() {
        return order;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public boolean isSection() {
        return section;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }
}
