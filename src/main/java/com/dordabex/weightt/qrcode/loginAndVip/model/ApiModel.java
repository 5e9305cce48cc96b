package com.dordabex.weightt.qrcode.loginAndVip.model;

/**
 * Backend reply carrying a user; code 200 is success.
 */
public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
