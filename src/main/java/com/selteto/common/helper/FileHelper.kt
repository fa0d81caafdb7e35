package com.selteto.common.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * A new, empty file [name] in [dir]; the directory is made when missing and an old file is
 * replaced.
 */
fun createFile(dir: File, name: String): File {
    if (!dir.exists()) dir.mkdirs()
    val file = File(dir, name)
    if (file.exists()) file.delete()
    file.createNewFile()
    return file
}

/**
 * Writes the bitmap to [file] as JPEG.
 */
fun Bitmap.saveBitmapToFile(file: File) {
    FileOutputStream(file).use { out ->
        compress(Bitmap.CompressFormat.JPEG, 100, out)
        out.flush()
    }
}

/**
 * Reads only the image bounds (width to height) from the stream into [options].
 */
fun InputStream.getBitmapWidthHeight(options: BitmapFactory.Options): Pair<Int, Int> {
    options.inJustDecodeBounds = true
    BitmapFactory.decodeStream(this, null, options)
    return options.outWidth to options.outHeight
}
