/*
 * Resolves a URI to a file-system path. A content URI is queried for the media DATA column of the
 * first row, a file URI gives its path, and any other scheme yields null.
 */
package com.welnevia.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object UriUtils {
     fun getRealPathFromUri(context: Context, uri: Uri): String? {
        var filePath: String? = null
        if (uri.scheme == "content") {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // Throws if the provider's result lacks the DATA column.
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    filePath = cursor.getString(columnIndex)
                }
            }
        } else if (uri.scheme == "file") {
            filePath = uri.path
        }
        return filePath
    }
}
