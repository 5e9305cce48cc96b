package com.dordabex.weightt.qrcode.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.dordabex.weightt.qrcode.R
import com.google.zxing.BarcodeFormat
import com.king.zxing.util.CodeUtils

/**
 * The code being made, shared by the generate, edit, colour and template screens.
 */
object ContentHolder {
    var content: String? = null
    var bitmap: Bitmap? = null
    var bgColor: Int = Color.WHITE
    var fgColor: Int = Color.BLACK
    // -1 means a plain bgColor; otherwise the template's background resource
    var bgResource: Int = -1
    // Tile icon of the chosen template
    var selectedModel: Int = R.mipmap.ic_code_model_n

    // Where the code sits on each template background: left, top, right, bottom (dp), rotation
    private val templateMargins = mapOf(
        R.mipmap.ic_code_m01 to intArrayOf(40, 40, 40, 40, 0),
        R.mipmap.ic_code_m02 to intArrayOf(50, 70, 50, 30, 0),
        R.mipmap.ic_code_m03 to intArrayOf(50, 30, 50, 70, 0),
        R.mipmap.ic_code_m04 to intArrayOf(60, 60, 60, 60, 0),
        R.mipmap.ic_code_m05 to intArrayOf(45, 45, 45, 45, -8),
        R.mipmap.ic_code_m06 to intArrayOf(45, 45, 45, 45, 8),
        R.mipmap.ic_code_m07 to intArrayOf(70, 50, 30, 50, 0),
        R.mipmap.ic_code_m08 to intArrayOf(30, 50, 70, 50, 0),
        R.mipmap.ic_code_m09 to intArrayOf(55, 80, 55, 30, 0),
        R.mipmap.ic_code_m10 to intArrayOf(55, 30, 55, 80, 0)
    )

    /**
     * Square QR code of content in fgColor.
     */
    fun generateBitmap(size: Int) {
        bitmap = CodeUtils.createQRCode(content, size, fgColor)
    }

    /**
     * CODE_128 barcode of content in fgColor.
     */
    fun generateBitmap(width: Int, height: Int) {
        bitmap = CodeUtils.createBarCode(content, BarcodeFormat.CODE_128, width, height, false, fgColor)
    }

    /**
     * Left, top, right and bottom margins in px and the rotation in degrees for the selected
     * template; all zeros for a plain background.
     */
    fun getMargins(context: Context): IntArray {
        val dp = templateMargins[bgResource] ?: return intArrayOf(0, 0, 0, 0, 0)
        val density = context.resources.displayMetrics.density
        return intArrayOf(
            (dp[0] * density).toInt(),
            (dp[1] * density).toInt(),
            (dp[2] * density).toInt(),
            (dp[3] * density).toInt(),
            dp[4]
        )
    }

    fun clear() {
        content = null
        bitmap = null
        bgColor = Color.WHITE
        fgColor = Color.BLACK
        bgResource = -1
        selectedModel = R.mipmap.ic_code_model_n
    }
}
