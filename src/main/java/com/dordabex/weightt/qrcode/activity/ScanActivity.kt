package com.dordabex.weightt.qrcode.activity

import androidx.camera.view.PreviewView
import com.king.zxing.k_2
import com.king.zxing.n
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.ViewIds
import com.dordabex.weightt.qrcode.ads.AdBaseActivity
import com.dordabex.weightt.qrcode.helper.AlbumHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.b
import f.c.d.r
import org.jetbrains.anko.startActivity

/**
 * Scans a code from the camera preview or from an album image, then passes the decoded text to
 * ScanResultActivity.
 */
class ScanActivity : AdBaseActivity() {

    private var scanner: k_2? = null
    override fun initData() {
        this.findViewById<QMUITopBarLayout>(ViewIds.top_bar).u("扫描")
        this.findViewById<QMUITopBarLayout>(ViewIds.top_bar).q().setOnClickListener {
            finish()
        }
        this.findViewById<QMUITopBarLayout>(ViewIds.top_bar).s("相册", R.id.top_bar_right_image).setOnClickListener {
            AlbumHelper.pickImage(this@ScanActivity, object : AlbumHelper.OnImagePickedListener {
                override fun onImagePicked(text: String?) {
                    val scanResult = com.king.zxing.t.a.d(text)
                    // A null or empty decode shows a dialog and returns without finishing, so this
                    // screen stays open.
                    if (scanResult == null || scanResult.isEmpty()) {
                        val builder =
                            b.c(this@ScanActivity)
                        builder.u("扫描失败")
                        builder.B("无条码/二维码，或条码/二维码太小，或条码/二维码上logo过大！")
                        builder.c(
                            "知道了"
                        ) { dialog, index -> dialog.dismiss() }
                        builder.v()
                        return
                    }
                    openResultPage(scanResult)
                    // The album path closes this screen after opening the result page, while the
                    // camera callback below leaves it open.
                    finish()
                }

            })
        }
        scanner = n(this, this.findViewById<PreviewView>(ViewIds.preview_view))
        scanner!!.d(object : k_2.a {
            override fun a(result: r): Boolean {
                openResultPage(result.f())
                return false
            }

        })
        scanner?.a()
        showPendingAd()
    }

    private fun openResultPage(scanResult: String) {
        println("result=$scanResult")
        // The "ScanResult" key must match the extra that ScanResultActivity reads.
        startActivity<ScanResultActivity>("ScanResult" to scanResult)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan
    }
}
