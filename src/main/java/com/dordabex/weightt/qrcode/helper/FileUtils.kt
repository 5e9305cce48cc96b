/*
 * scanFile hands a uri's path to the media scanner as image/png and does nothing for a null uri;
 * deleteFile returns whether removal worked.
 */
package com.dordabex.weightt.qrcode.helper

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import java.io.File

object FileUtils {
    /**
     * Tells the media store of a saved file.
     */
    fun scanFile(context: Context, uri: Uri?) {
        val path = uri?.path ?: return
        MediaScannerConnection.scanFile(context, arrayOf(path), arrayOf("image/png"), null)
    }

    fun deleteFile(path: String): Boolean = File(path).delete()
}
