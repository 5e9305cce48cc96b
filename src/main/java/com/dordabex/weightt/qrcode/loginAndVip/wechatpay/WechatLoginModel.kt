package com.dordabex.weightt.qrcode.loginAndVip.wechatpay

// Reply of WeChat's oauth2/access_token
class WechatLoginModel {
    var openid: String = ""
    var access_token: String = ""
}
