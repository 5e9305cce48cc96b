package com.dordabex.weightt.qrcode.loginAndVip.model;

import java.util.Map;

/**
 * Backend reply carrying key/value settings; code 200 is success.
 */
public class AdConfigModel {
    private int code;
    private Map<String, String> obj;

    public int getCode() {
        return code;
    }

    public Map<String, String> getObj() {
        return obj;
    }
}
