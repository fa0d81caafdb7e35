/*
 * Exercises image_video_pick by writing its own gallery files and answering the picker itself.
 * Images are JPEGs exposed through the app's FileProvider and returned as ClipData. The module
 * must give one pick_result whose paths point at downsampled copies in cacheDir/select_image.
 * clear_cache must empty that folder but keep it. The video case picks through AppDriver and
 * GalleryProvider, then checks the copy's bytes, its mp4 extension and that it was read off the
 * main thread.
 */
package com.welnevia.datareceiver

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import androidx.core.content.FileProvider
import com.welnevia.dev.GalleryProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Module "image_video_pick": pick images or a video through the system photo picker, clear_cache. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageVideoPickModuleTest : ModuleAppTest() {

    /**
     * Writes a solid-color JPEG under the external take_photo folder and returns a content Uri for
     * it. The module then reads it as it would a picker result.
     */
    private fun galleryImage(name: String, width: Int, height: Int): android.net.Uri {
        val dir = File(activity.getExternalFilesDir(null), "take_photo").apply { mkdirs() }
        val file = File(dir, name)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(40, 120, 200))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The authority is the package name plus .fileprovider. getUriForFile throws if the file
        // lies outside the paths that provider declares.
        return FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
    }

    @Test
    fun pickTwoImagesAnswersDownsampledCopiesAndClearCacheEmptiesThem() {
        startApp()
        val first = galleryImage("a.jpg", 400, 300)
        val second = galleryImage("b.jpg", 200, 400)
        // imageSize 100 caps the longer side while keeping the ratio: 400x300 becomes 100x75 and
        // 200x400 becomes 50x100.
        deliver("image_video_pick", """{"action":"pick","data":{"type":"image","size":2,"imageSize":100}}""")
        val request = shadowOf(activity).nextStartedActivityForResult
        // The person picks two images in the picker.
        val result = Intent().apply {
            // The first Uri starts the ClipData and addItem appends the second, and the answer's
            // paths follow this order.
            clipData = ClipData.newRawUri("", first).apply { addItem(ClipData.Item(second)) }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        idle(300)
        val picked = awaitReply("image_video_pick", "pick_result").getJSONObject("data")
        // Two picked images yield a single answer, not one per image.
        assertEquals(1, replies("image_video_pick").size)
        assertEquals("image", picked.getString("type"))
        val paths = picked.getJSONArray("path")
        assertEquals(2, paths.length())
        val a = BitmapFactory.decodeFile(paths.getString(0))
        assertEquals(100, a.width)
        assertEquals(75, a.height)
        val b = BitmapFactory.decodeFile(paths.getString(1))
        assertEquals(50, b.width)
        assertEquals(100, b.height)
        val cache = File(activity.cacheDir, "select_image")
        // The copies sit in cacheDir/select_image, the folder clear_cache empties below.
        assertTrue(File(paths.getString(0)).parentFile == cache)

        deliver("image_video_pick", """{"action":"clear_cache"}""")
        // The folder itself survives clear_cache; only its files are removed.
        assertTrue(cache.exists())
        assertEquals(0, cache.listFiles()!!.size)
        assertFalse(File(paths.getString(1)).exists())
    }

    @Test
    fun pickAVideoAnswersItsCopyInTheCache() {
        startApp()
        // 4096 bytes counting upward give content that the copy must reproduce exactly.
        val video = File(activity.filesDir, "clip.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        deliver("image_video_pick", """{"action":"pick","data":{"type":"video","size":1}}""")
        // The person picks the video in the picker.
        driver.handle("pick ${video.path}")
        val picked = awaitReply("image_video_pick", "pick_result").getJSONObject("data")
        assertEquals("video", picked.getString("type"))
        // For video the path array holds objects with a videoUrl, unlike the plain strings
        // returned for images.
        val copy = File(picked.getJSONArray("path").getJSONObject(0).getString("videoUrl"))
        assertEquals(File(activity.cacheDir, "select_image"), copy.parentFile)
        assertEquals("mp4", copy.extension)
        // GalleryProvider records the thread that last read from it, so the next check proves the
        // copy ran off the main looper.
        assertTrue(video.readBytes().contentEquals(copy.readBytes()))
        // The copy is made off the main thread.
        assertNotEquals(Looper.getMainLooper().thread, GalleryProvider.lastReader)
    }
}
