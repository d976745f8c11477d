/*
 * Holds the user's fields behind getters. Only headImg has a setter and identity is public, so
 * those two are the fields other code can change.
 */
package com.lordevex.edu.net.bean;

/**
 * The signed-in user as the server sends it (login, mine page). Stored whole in UserSession; an
 * empty identity means the user has not chosen one yet.
 */
public class LordeVexUserInfoBean {
    private String id;
    private String token;
    private String name;
    private String headImg;
    private String phone;
    private String areaCode;
    private String email;
    /**
     * Public and without a getter, so it is read and written directly.
     */
    public String identity;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getHeadImg() {
        return headImg;
    }

    /**
     * Changes the avatar URL held by this object only.
     */
    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getPhone() {
        return phone;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getEmail() {
        return email;
    }
}
