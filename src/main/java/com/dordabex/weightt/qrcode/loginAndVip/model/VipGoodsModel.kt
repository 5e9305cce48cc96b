package com.dordabex.weightt.qrcode.loginAndVip.model

// One VIP product; prices are in yuan
class VipGoodsModel {
    var productName: String = ""
    var productPrice: String = ""
    var productOriginalPrice: String = ""
}
