package com.dordabex.weightt.qrcode.loginAndVip.wechatpay

// Reply of WeChat's sns/userinfo; errcode is set only on failure
class WechatUserInfo {
    var openid: String = ""
    var nickname: String = ""
    var errcode: String? = null
}
