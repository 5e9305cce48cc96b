package com.dordabex.weightt.qrcode.config

import com.dordabex.weightt.qrcode.App
import com.dordabex.weightt.qrcode.R
import rxhttp.wrapper.param.RxHttp

object AppConfig {
    // 客服QQ
    val customerQq: String = "800000000"

    /**
     * Points the HTTP client at the backend address from the backend_url setting.
     */
    @JvmStatic
    fun init() {
        RxHttp.setBaseUrl(App.getContext().getString(R.string.backend_url))
    }
}
