/*
 * Shows one of three bundled HTML pages in a WebView with a matching title, chosen by the "type"
 * extra that Launcher.start puts in the intent. Each time a page finishes loading, JavaScript
 * calls fill in app-specific text, and the VIP page gets two extra calls.
 */
package com.dordabex.weightt.qrcode.activity

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.base.BaseActivity
import com.dordabex.weightt.qrcode.config.AppConfig

import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity

class PrivacyActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_privacy

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // A missing extra falls back to the privacy policy, and any value other than 0 or 2 shows
        // the user agreement.
        val type = intent.getIntExtra("type", TYPE_PRIVACY)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.webViewClient = object:WebViewClient(){
            // The page's script functions exist only once it has loaded, so the values are
            // injected here; the callbacks ignore the returned values.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                webView.evaluateJavascript("setCompany('${getString(R.string.companyname)}')"){

                }
                webView.evaluateJavascript("textModify('${getString(R.string.app_name)}')"){

                }
                webView.evaluateJavascript("setQQ('support@qrcode.example')"){

                }
                // Only the VIP page receives the benefit text and the customer contact.
                if (type == TYPE_VIP){
                    webView.evaluateJavascript("setVipContent('二维码生成、条形码生成、个性模版、无广告打扰')"){

                    }
                    webView.evaluateJavascript("setqq('${AppConfig.customerQq}')"){

                    }
                }
            }
        }
        when(type){
            TYPE_PRIVACY -> {
                topBar.setTitle("隐私政策")
                webView.loadUrl("file:///android_asset/privacy_policy.html")
            }
            TYPE_VIP -> {
                topBar.setTitle("购买须知")
                webView.loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    companion object Launcher{
        const val TYPE_PRIVACY = 0
        const val TYPE_VIP = 2

        @JvmStatic
        fun start(context: Context?,type: Int) {
            if (context == null){
                return
            }
            context.startActivity<PrivacyActivity>(
                "type" to type
            )
        }
    }

}
