/*
 * Shows the code built from ContentHolder, lets the user change its colors or template in child
 * screens, and saves the framed result as an image. start passes the code type as "Type"; initData
 * sets the matching title and builds the bitmap, and the type is forwarded to the color screen.
 * Each child screen writes its choices into ContentHolder and reports RESULT_OK, and the launchers
 * then redraw from that shared state. Saving goes through the storage permission and
 * showAdOrLogin, and the capture itself runs in onAdClosed; onDestroy clears ContentHolder.
 */
package com.dordabex.weightt.qrcode.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.ads.AdBaseActivity
import com.dordabex.weightt.qrcode.helper.ContentHolder
import com.dordabex.weightt.qrcode.helper.FileUtils
import com.dordabex.weightt.qrcode.helper.QrImageUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.startActivity

class CodeEditActivity : AdBaseActivity() {

    /**
     * With no "Type" extra it stays 1; a value outside 1–8 leaves the title unchanged.
     */
    private var codeType = 1

    // Result launchers have to be registered before the activity is started.
    private val colorLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), object : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                // CodeColorActivity has already rebuilt ContentHolder.bitmap, so this only copies
                // it and the background color onto iv_code; a cancelled result leaves the view as
                // it was.
                if (result.resultCode == Activity.RESULT_OK) {
                    findViewById<ImageView>(R.id.iv_code)
                        .setImageBitmap(ContentHolder.bitmap)
                    findViewById<ImageView>(R.id.iv_code)
                        .backgroundColor = ContentHolder.bgColor
                }
            }

        })

    private val modelLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), object : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                if (result.resultCode == Activity.RESULT_OK) {
                    val ivCode = findViewById<ImageView>(R.id.iv_code)
                    val params = ivCode.layoutParams as FrameLayout.LayoutParams
                    // A bgResource of -1 means there is no template image, so the frame falls back
                    // to the plain background color.
                    if (ContentHolder.bgResource == -1) {
                        findViewById<FrameLayout>(R.id.fl_code).setBackgroundColor(ContentHolder.bgColor)
                    } else {
                        findViewById<FrameLayout>(R.id.fl_code).setBackgroundResource(
                            ContentHolder.bgResource
                        )
                    }
                    // The array is read at indexes 0 to 4. The first four are iv_code's left, top,
                    // right and bottom margins inside the frame, in setMargins order, and the
                    // fifth is its rotation in degrees.
                    val tempMargins = ContentHolder.getMargins(this@CodeEditActivity)
                    params.setMargins(
                        tempMargins[0],
                        tempMargins[1],
                        tempMargins[2],
                        tempMargins[3]
                    )
                    ivCode.layoutParams = params
                    ivCode.rotation = tempMargins[4].toFloat()
                }
            }
        })

    override fun getLayoutId(): Int {
        return R.layout.activity_code_edit
    }

    /**
     * Captures the whole fl_code frame, so template background, margins and rotation are in the
     * saved image. The work runs on a new thread behind a loading dialog, and the toast and the
     * media scan of the returned uri are posted back to the UI thread.
     */
    private fun save() {
        showLoadingDialog("")
        Thread {
            val bitmap = QrImageUtils.captureView(findViewById<FrameLayout>(R.id.fl_code))
            val uri = QrImageUtils.saveBitmap(this, bitmap)
            runOnUiThread {
                dismissLoadingDialog()
                Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show()
                FileUtils.scanFile(this, uri)
            }
        }.start()
    }

    /**
     * A denial and a partial grant both end in the same failure toast; only a full grant goes on
     * to showAdOrLogin.
     */
    private fun handleSave() {
        XXPermissions.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(object : OnPermissionCallback {
            override fun onDenied(denied: MutableList<String>?, never: Boolean) {
                Toast.makeText(this@CodeEditActivity, "无法访问本地存储，保存失败！", Toast.LENGTH_SHORT).show()
            }

            override fun onGranted(granted: MutableList<String>?, all: Boolean) {
                if (all) {
                    showAdOrLogin(true, true)
                } else {
                    Toast.makeText(this@CodeEditActivity, "无法访问本地存储，保存失败！", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * In this class save has no other caller, so an image is written only when this callback
     * fires.
     */
    override fun onAdClosed() {
        save()
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("生成结果")
        findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // The caller must fill ContentHolder before start; with no content the screen closes at
        // once.
        if (ContentHolder.content.isNullOrEmpty()) {
            Toast.makeText(this, "二维码错误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        println("codeContent=${ContentHolder.content}")

        codeType = intent.getIntExtra("Type", codeType)
        when (codeType) {
            1 -> {
                findViewById<TextView>(R.id.tv_title).text = "文本二维码"
            }
            2 -> {
                findViewById<TextView>(R.id.tv_title).text = "电话二维码"
            }
            3 -> {
                findViewById<TextView>(R.id.tv_title).text = "WIFI二维码"
            }
            4 -> {
                findViewById<TextView>(R.id.tv_title).text = "网址二维码"
            }
            5 -> {
                findViewById<TextView>(R.id.tv_title).text = "邮箱二维码"
            }
            6 -> {
                findViewById<TextView>(R.id.tv_title).text = "名片二维码"
            }
            7 -> {
                findViewById<TextView>(R.id.tv_title).text = "位置二维码"
            }
            8 -> {
                findViewById<TextView>(R.id.tv_title).text = "条形码"
            }
        }

        // Uses the same size rule as CodeColorActivity.refreshView, so a given type yields the
        // same dimensions on both screens.
        if (codeType != 8) {
            ContentHolder.generateBitmap(QMUIDisplayHelper.dp2px(this, 280))
        } else {
            ContentHolder.generateBitmap(QMUIDisplayHelper.dp2px(this, 280), QMUIDisplayHelper.dp2px(this, 140))
        }
        findViewById<ImageView>(R.id.iv_code_preview).setImageBitmap(ContentHolder.bitmap)
        findViewById<ImageView>(R.id.iv_code).setImageBitmap(ContentHolder.bitmap)
        showPendingAd()
    }

    @SuppressLint("ResourceType")
    fun onBtnClick(v: View) {
        // View equality is identity, so only btn_save, btn_color and btn_model do anything here;
        // any other view is ignored.
        when (v) {
            findViewById<QMUIAlphaTextView>(R.id.btn_save) -> {
                handleSave()
            }
            findViewById<QMUIAlphaTextView>(R.id.btn_color) -> {
                val intent = Intent(this, CodeColorActivity::class.java)
                // The color screen needs the type to rebuild the bitmap at the same size.
                intent.putExtra("Type", codeType)
                colorLauncher.launch(intent)
            }
            findViewById<QMUIAlphaTextView>(R.id.btn_model) -> {
                modelLauncher.launch(
                    Intent(
                        this,
                        CodeModelActivity::class.java
                    )
                )
            }
        }
    }
    /**
     * Content, colors and template do not carry over to the next code. The child screens run on
     * top of this one, so they still see the data while they are open.
     */
    override fun onDestroy() {
        super.onDestroy()
        ContentHolder.clear()
    }

    companion object {
        /**
         * The caller fills ContentHolder first; this only passes the type as the "Type" extra that
         * initData reads.
         */
        fun start(context: Context, codeType: Int) {
            context.startActivity<CodeEditActivity>("Type" to codeType)
        }
    }
}
