/*
 * Holds one entry of an earnings list as plain strings, plus a flag that marks day-header rows.
 */
package com.calberen.captain.models;

/**
 * One earning row, or a day-header row (section) in the week, month and year lists.
 */
public class EarningsModel {
    private String description;
    private String commission;
    private String created_at;
    private String currency;
    private String sectionTitle;
    /**
     * Defaults to false, so any instance made with the empty constructor counts as an earning row,
     * not a header.
     */
    private boolean section;

    public EarningsModel() {
    }

    /**
     * A header row showing sectionTitle.
     */
    public EarningsModel(String sectionTitle, boolean isSection) {
        // A header row leaves description, commission, created_at and currency null; only
        // sectionTitle and the flag are set.
        this.sectionTitle = sectionTitle;
        this.section = isSection;
    }

    public String getDescription() {
        return description;
    }

    public String getCommission() {
        return commission;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCurrency() {
        return currency;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public boolean isSection() {
        return section;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }
}
