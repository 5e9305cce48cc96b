/*
 * Fills the about screen when the base class calls initData: a top bar whose back button acts like
 * the system back key, the launcher icon with rounded corners, and fixed text for the version,
 * service hours and the customer-service contact from AppConfig.
 */
package com.dordabex.weightt.qrcode.activity

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.base.BaseActivity
import com.dordabex.weightt.qrcode.config.AppConfig
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class AboutUsActivity : BaseActivity() {
    @SuppressLint("SetTextI18n")
    override fun initData() {
        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("关于我们")
        findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        // Glide loads the mipmap asynchronously, and RoundedCorners(15) rounds it with a 15-pixel
        // radius before it reaches iv_logo.
        Glide.with(this).load(R.mipmap.ic_launcher)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(15)))
            .into(findViewById<ImageView>(R.id.iv_logo))
        findViewById<TextView>(R.id.tv_app_version).text = "V1.2"
        findViewById<TextView>(R.id.tv_customer_service).text = "客服QQ: ${AppConfig.customerQq}"
        findViewById<TextView>(R.id.tv_service_des).text =
            "客服工作时间：工作日9:00-12:00,14:00-18:00。\n" +
                    "非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }
}
