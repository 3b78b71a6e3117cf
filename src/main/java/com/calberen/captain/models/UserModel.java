package com.calberen.captain.models;

/**
 * The signed-in user as the profile and login replies give it; stored whole with Gson.
 */
public class UserModel {
    private int id;
    private int role;
    private int is_online;
    private String first_name;
    private String last_name;
    private String email;
    private String phone;
    private String image;

    public int getId() {
        return id;
    }

    public int getRole() {
        return role;
    }

    public int getIs_online() {
        return is_online;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    public void setIs_online(int is_online) {
        this.is_online = is_online;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
