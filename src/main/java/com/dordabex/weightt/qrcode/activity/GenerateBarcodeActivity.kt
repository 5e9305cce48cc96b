/*
 * Takes text to encode as a barcode, with a scan shortcut. Generate rejects empty input by showing
 * the field's hint as a toast. Otherwise it stores the text in the shared ContentHolder.content
 * and hands over to CodeEditActivity.start with 8. Scan first asks for the camera permission
 * through XXPermissions and opens ScanActivity only when it is granted.
 */
package com.dordabex.weightt.qrcode.activity

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.ads.AdBaseActivity
import com.dordabex.weightt.qrcode.helper.ContentHolder
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import org.jetbrains.anko.startActivity

class GenerateBarcodeActivity : AdBaseActivity() {
    // Looked-up views, cached by id
    private var viewCache: HashMap<Int, View?>? = null

    private val topBar: QMUITopBarLayout
        get() = findCachedViewById(R.id.topBar) as QMUITopBarLayout

    private val scanButton: QMUIAlphaTextView
        get() = findCachedViewById(R.id.scanButton) as QMUIAlphaTextView

    private val generateButton: QMUIAlphaImageButton
        get() = findCachedViewById(R.id.generateButton) as QMUIAlphaImageButton

    private val barcodeTextInput: EditText
        get() = findCachedViewById(R.id.barcodeTextInput) as EditText

    override fun getLayoutId(): Int = R.layout.activity_generate_barcode

    /**
     * Both failure paths show the same toast: onDenied, and onGranted with all false, which means
     * not every requested permission was given.
     */
    private fun requestCamera() {
        XXPermissions.with(this).permission(Manifest.permission.CAMERA).request(object : OnPermissionCallback {
            override fun onDenied(denied: List<String>?, never: Boolean) {
                Toast.makeText(this@GenerateBarcodeActivity, "访问相机失败，无法进行扫描！", Toast.LENGTH_SHORT).show()
            }

            override fun onGranted(granted: List<String>?, all: Boolean) {
                if (all) {
                    startActivity<ScanActivity>()
                } else {
                    Toast.makeText(this@GenerateBarcodeActivity, "访问相机失败，无法进行扫描！", Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    override fun initData() {
        topBar.setTitle("条形码生成")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        scanButton.setOnClickListener {
            requestCamera()
        }

        generateButton.setOnClickListener {
            val barcodeText = barcodeTextInput.text.toString()
            // Only an empty string is refused; whitespace-only text passes through.
            if (barcodeText.isEmpty()) {
                Toast.makeText(this, barcodeTextInput.hint, Toast.LENGTH_SHORT).show()
            } else {
                // The text goes into shared state before the editor starts, rather than being
                // passed through the call.
                ContentHolder.content = barcodeText
                CodeEditActivity.start(this, 8)
            }
        }
        showPendingAd()
    }

    /**
     * Same lazy id cache as the other screens: misses are retried, and the property getters throw
     * if a view is absent.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
