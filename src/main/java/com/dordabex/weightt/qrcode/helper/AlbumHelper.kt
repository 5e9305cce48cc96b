/*
 * Registers a one-time GetContent launcher per call, launches it for any image type and turns the
 * returned Uri into a path for the listener; the launcher unregisters itself in its own result
 * callback.
 */
package com.dordabex.weightt.qrcode.helper

import android.content.ContentResolver
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

/**
 * Picks an image through the activity's result registry and hands over its file path.
 */
object AlbumHelper {
    /**
     * Gives each registration its own key, e.g. album_pick_0 then album_pick_1.
     */
    private val nextKey = AtomicInteger()

    /**
     * Nothing picked means no call. A content Uri is copied to a cache file first.
     */
    fun pickImage(activity: ComponentActivity, listener: OnImagePickedListener) {
        // Declared first so the result callback can reach the launcher that register returns.
        var launcher: ActivityResultLauncher<String>? = null
        launcher = activity.activityResultRegistry.register(
            "album_pick_" + nextKey.getAndIncrement(),
            ActivityResultContracts.GetContent()
        ) { uri: Uri? ->
            launcher?.unregister()
            if (uri != null) {
                listener.onImagePicked(toPath(activity, uri))
            }
        }
        launcher.launch("image/*")
    }

    private fun toPath(activity: ComponentActivity, uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path
        }
        // Each copy reuses this one cache file, so a later pick overwrites the earlier path;
        // failures give null.
        val file = File(activity.cacheDir, "album_pick.img")
        return try {
            val input = activity.contentResolver.openInputStream(uri) ?: return null
            input.use { src -> file.outputStream().use { src.copyTo(it) } }
            file.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    interface OnImagePickedListener {
        fun onImagePicked(text: String?)
    }
}
