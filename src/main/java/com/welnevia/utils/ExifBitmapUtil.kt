/*
 * Reads the EXIF orientation of the image behind a URI and converts it to clockwise degrees. It
 * can then rotate a bitmap by that angle so it shows upright.
 */
package com.welnevia.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import java.io.IOException

object ExifBitmapUtil {
    fun getExifRotationAngle(context: Context, uri: Uri): Int {
        // This stays 0 if reading fails, which maps to no rotation.
        var orientation = 0
        try {
            val inputStream = context.contentResolver.openInputStream(uri)
            inputStream.use {
                val exif = ExifInterface(it!!)
                orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Only the three plain rotations are mapped, and every other value, including flipped
        // orientations, gives 0.
        val rotationAngle = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        return rotationAngle
    }
    fun rotateBitmap(bitmap: Bitmap?, rotationAngle: Int): Bitmap? {
        if (rotationAngle == 0 || bitmap == null) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(rotationAngle.toFloat())
        // For 90 or 270 degrees, the new bitmap's width and height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
