package com.dordabex.weightt.qrcode

/**
 * Names for the layout view ids, for the screens that look their views up by name.
 */
object ViewIds {
    val adContainer = R.id.adContainer
    val barcodeTextInput = R.id.barcodeTextInput
    val btn_close = R.id.btn_close
    val btn_color = R.id.btn_color
    val btn_confirm = R.id.btn_confirm
    val btn_copy = R.id.btn_copy
    val btn_generate_barcode = R.id.btn_generate_barcode
    val btn_generate_qrcode = R.id.btn_generate_qrcode
    val btn_generate_record = R.id.btn_generate_record
    val btn_model = R.id.btn_model
    val btn_save = R.id.btn_save
    val changePassword = R.id.changePassword
    val closeButton = R.id.closeButton
    val codeBackground = R.id.codeBackground
    val confirmButton = R.id.confirmButton
    val continueVip = R.id.continueVip
    val delAccount = R.id.delAccount
    val emptyView = R.id.emptyView
    val feedbackSubmit = R.id.feedbackSubmit
    val fl_code = R.id.fl_code
    val generateButton = R.id.generateButton
    val ivCode = R.id.ivCode
    val iv_code = R.id.iv_code
    val iv_code_preview = R.id.iv_code_preview
    val iv_logo = R.id.iv_logo
    val iv_vip = R.id.iv_vip
    val limitDayLayout = R.id.limitDayLayout
    val logout = R.id.logout
    val nick = R.id.nick
    val pager = R.id.pager
    val preview_view = R.id.preview_view
    val recyclerGenerateRecord = R.id.recyclerGenerateRecord
    val recyclerModel = R.id.recyclerModel
    val recycler_color = R.id.recycler_color
    val recycler_main1_hot = R.id.recycler_main1_hot
    val recycler_mine = R.id.recycler_mine
    val scanButton = R.id.scanButton
    val tabSegment = R.id.tabSegment
    val topBar = R.id.topBar
    val top_bar = R.id.top_bar
    val topbar = R.id.topbar
    val tv_app_version = R.id.tv_app_version
    val tv_bg_color = R.id.tv_bg_color
    val tv_customer_service = R.id.tv_customer_service
    val tv_fg_color = R.id.tv_fg_color
    val tv_personal = R.id.tv_personal
    val tv_scan_result = R.id.tv_scan_result
    val tv_service_des = R.id.tv_service_des
    val tv_title = R.id.tv_title
    val username = R.id.username
    val vipAvailableDays = R.id.vipAvailableDays
    val vipState = R.id.vipState
    val vipType = R.id.vipType
}
