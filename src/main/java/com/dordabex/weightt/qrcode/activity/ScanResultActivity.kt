/*
 * Shows the decoded text passed in the "ScanResult" extra and lets the user copy it to the system
 * clipboard. The screen closes at once when the extra is missing or empty.
 */
package com.dordabex.weightt.qrcode.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import android.widget.Toast
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.ads.AdBaseActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class ScanResultActivity : AdBaseActivity() {
    override fun initData() {
        this.findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("扫描结果")
        this.findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        val scanResult = intent.getStringExtra("ScanResult")
        // The early return skips wiring the copy button and skips showPendingAd, so an empty
        // result never shows an ad or a copy action.
        if (scanResult.isNullOrEmpty()) {
            Toast.makeText(this,"识别失败！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        this.findViewById<TextView>(R.id.tv_scan_result).text = scanResult
        this.findViewById<QMUIAlphaImageButton>(R.id.btn_copy).setOnClickListener {
            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The text is stored as a plain-text clip labelled "ScanResult", and the confirmation
            // tip is anchored to the top bar view.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("ScanResult", scanResult))
            showSuccessTip(this.findViewById<QMUITopBarLayout>(R.id.top_bar),"复制成功！")
        }
        showPendingAd()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_result
    }
}
