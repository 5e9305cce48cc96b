/*
 * Gson-mapped account record that UserManager stores and backend replies carry. Several fields
 * have only a getter, while orderNo and openVipFaild have only a setter, so values outside the
 * setters come from JSON.
 */
package com.dordabex.weightt.qrcode.loginAndVip.model;

/**
 * A backend account: {username, password, nickName, loginType, isVip, vipType, vipDay}.
 * loginType "1" is an account with password, "2" a WeChat login.
 */
public class User {
    private String loginType;
    private String username;
    private String nickName;
    private String password;
    /**
     * 1 marks a VIP; UserManager.isVip tests for exactly that value.
     */
    private int isVip;
    /**
     * Code that VipTypeFormatter turns into a label, e.g. "1"; other values pass through
     * unchanged.
     */
    private String vipType;
    private String vipDay;
    private String orderNo;
    private boolean openVipFaild;

    public String getLoginType() {
        return loginType;
    }

    public String getUsername() {
        return username;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getVipDay() {
        return vipDay;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }
}
