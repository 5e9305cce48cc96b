package com.dordabex.weightt.qrcode.helper

import android.content.Context
import android.provider.MediaStore

object RecordStorage {
    /**
     * Removes the media-store entry of a deleted record image.
     */
    fun removeRecord(context: Context, path: String) {
        context.contentResolver.delete(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Images.Media.DATA + "=?",
            arrayOf(path)
        )
    }
}
