package com.welnevia.dev

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.webkit.MimeTypeMap
import java.io.File

/**
 * The media the Photo Picker hands back on the shell's device: a `pick FILE...` line puts the
 * files here and the app reads them by content URI (type by the file's extension), read only.
 */
class GalleryProvider : ContentProvider() {
    companion object {
        const val AUTHORITY = "com.welnevia.dev.gallery"
        private val files = mutableListOf<File>()

        /** The thread that last opened one of the files. */
        @Volatile var lastReader: Thread? = null

        fun uriOf(file: File): Uri = synchronized(files) {
            files.add(file.absoluteFile)
            Uri.parse("content://$AUTHORITY/${files.size - 1}/${Uri.encode(file.name)}")
        }

        fun typeOf(file: File): String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
    }

    private fun file(uri: Uri): File = synchronized(files) { files[uri.pathSegments[0].toInt()] }

    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String? = typeOf(file(uri))

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        lastReader = Thread.currentThread()
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
