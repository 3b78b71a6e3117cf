package com.calberen.captain.models;

/**
 * One hour of a shift day; status 1 means the rider is available in that hour.
 */
public class PreferredHourModel {
    private int id;
    private int riders_availability_id;
    private int rider_id;
    private String day;
    private String availability;
    private int status;

    public int getId() {
        return id;
    }

    public int getRiders_availability_id() {
        return riders_availability_id;
    }

    public int getRider_id() {
        return rider_id;
    }

    public String getDay() {
        return day;
    }

    public String getAvailability() {
        return availability;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
