package com.dordabex.weightt.qrcode.loginAndVip.model

// Backend reply carrying the VIP price list; code 200 is success
class VipConfigModel {
    var code: Int = 0
    var obj: List<VipGoodsModel> = emptyList()
}
