package com.dordabex.weightt.qrcode.config;

/**
 * Label of a VIP type code from the backend; unknown values are returned as they are.
 */
public class VipTypeFormatter {
    public static String format(String vipType) {
        if ("0".equals(vipType)) {
            return "永久会员";
        } else if ("1".equals(vipType)) {
            return "年度会员";
        } else if ("2".equals(vipType)) {
            return "月度会员";
        }
        return vipType;
    }
}
