/*
 * Runs a live camera barcode/QR scan and an album-image scan, and hands any decoded text to
 * ScanResultActivity under the "ScanResult" extra. initData first wires the top bar. It then
 * creates the CameraScan on the preview view, registers its result callback, and only after that
 * starts the camera, so a listener is in place before any frame is read. The album path decodes
 * the picked image itself and shows an error dialog when nothing is found.
 */
package com.dordabex.weightt.qrcode.activity

import androidx.camera.view.PreviewView
import com.king.zxing.CameraScan
import com.king.zxing.DefaultCameraScan
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.ads.AdBaseActivity
import com.dordabex.weightt.qrcode.helper.AlbumHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.google.zxing.Result
import org.jetbrains.anko.startActivity
import com.king.zxing.util.CodeUtils

class ScanActivity : AdBaseActivity() {

    private var scanner: CameraScan? = null
    override fun initData() {
        this.findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("扫描")
        this.findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        this.findViewById<QMUITopBarLayout>(R.id.top_bar).addRightTextButton("相册", R.id.top_bar_right_image).setOnClickListener {
            AlbumHelper.pickImage(this@ScanActivity, object : AlbumHelper.OnImagePickedListener {
                override fun onImagePicked(text: String?) {
                    // The picker callback delivers a String that CodeUtils decodes. A null or
                    // empty result keeps the user on this screen with an explanatory dialog
                    // instead of opening an empty result page.
                    val scanResult = CodeUtils.parseCode(text)
                    if (scanResult == null || scanResult.isEmpty()) {
                        QMUIDialog.MessageDialogBuilder(this@ScanActivity)
                            .setTitle("扫描失败")
                            .setMessage("无条码/二维码，或条码/二维码太小，或条码/二维码上logo过大！")
                            .addAction("知道了") { dialog, index -> dialog.dismiss() }
                            .show()
                        return
                    }
                    openResultPage(scanResult)
                    finish()
                }

            })
        }
        scanner = DefaultCameraScan(this, this.findViewById<PreviewView>(R.id.preview_view))
        scanner!!.setOnScanResultCallback(object : CameraScan.OnScanResultCallback {
            override fun onScanResultCallback(result: Result): Boolean {
                openResultPage(result.text)
                // The Boolean is returned to the CameraScan, which uses it to decide how to
                // continue after this result.
                return false
            }

        })
        scanner?.startCamera()
        showPendingAd()
    }

    private fun openResultPage(scanResult: String) {
        println("result=$scanResult")
        startActivity<ScanResultActivity>("ScanResult" to scanResult)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan
    }
}
