package com.dordabex.weightt.qrcode.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import com.dordabex.weightt.qrcode.App
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object QrImageUtils {
    /**
     * Draws the view into a bitmap of its size.
     */
    fun captureView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Writes the bitmap as a PNG into the record folder; null when it can't be written.
     */
    fun saveBitmap(context: Context, bitmap: Bitmap): Uri? {
        val file = File(App.getContext().getRecordDir(), "${System.currentTimeMillis()}.png")
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            Uri.fromFile(file)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
