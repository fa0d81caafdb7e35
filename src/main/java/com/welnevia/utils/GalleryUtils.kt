package com.welnevia.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.IOException

/**
 * Adds one MediaStore image named [displayName] and writes the bitmap into it as JPEG at quality
 * 100. Throws IOException when the row or its stream can't be opened; the caller catches.
 */
fun Context.saveBitmapToGallery(bitmap: Bitmap, displayName: String) {
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
    }
    val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        ?: throw IOException("MediaStore insert failed: $displayName")
    val os = contentResolver.openOutputStream(uri) ?: throw IOException("no stream for $uri")
    os.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
}
