package com.dordabex.weightt.qrcode.loginAndVip.wechatpay

/**
 * One order to pay through WeChat; money is in fen.
 */
class WechatModel(
    val orderNo: String,
    val money: String,
    val body: String,
    val packageName: String?,
    val notifyUrl: String
)
