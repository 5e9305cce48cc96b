package com.dordabex.weightt.qrcode.helper

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore

object RecordStorage {
    /**
     * Removes the media-store entry of a deleted record image, each through its own uri: a media
     * store may refuse a delete by selection over the whole collection when nothing matches.
     */
    fun removeRecord(context: Context, path: String) {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.query(
            uri,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=?",
            arrayOf(path),
            null
        )?.use {
            while (it.moveToNext()) {
                context.contentResolver.delete(ContentUris.withAppendedId(uri, it.getLong(0)), null, null)
            }
        }
    }
}
