package com.dordabex.weightt.qrcode.loginAndVip.wechatpay;

/**
 * Result of a WeChat pay request: code 0 is paid, anything else is not.
 */
public interface OnRequestListener {
    void onCallback(int code, String msg);
}
