/*
 * Lets the user pick images or videos with the system photo picker, copies each choice into a
 * select_image folder in the app cache, and reports the saved results to Unity as one JSON message
 * through NativeInterface. onCreate reads the fragment arguments, then registers a single or
 * multiple picker and launches it immediately. The picker callback calls receiverResult, which
 * handles every uri on an IO thread: images go through scaleImage and videos through
 * getVideoMateInfo. The fragment removes itself after the message is sent, or right away when
 * nothing was picked.
 */
package com.welnevia.datareceiver

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.welnevia.ui.NativeInterface
import com.welnevia.utils.ExifBitmapUtil
import com.selteto.common.helper.JSONHelper
import com.selteto.common.helper.createFile
import com.selteto.common.helper.getBitmapWidthHeight
import com.selteto.common.helper.saveBitmapToFile
import com.selteto.common.ui.removeFragment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class ImageVideoFragment : Fragment() {

    /**
     * Set in onCreate to either the single or the multiple picker launcher, then launched once
     * there.
     */
    private var pickMultipleMedia: ActivityResultLauncher<PickVisualMediaRequest>? = null

    /**
     * Lazy because requireContext only works once the fragment is attached; this is the same
     * folder that the clear_cache action in ImageVideoPick empties.
     */
    private val imagePath: File by lazy {
        File(requireContext().cacheDir.absolutePath + "/select_image")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to 0 for both size limits, image for the type and one item;
        // the keys match those written by showImageVideoFragment.
        val maxWidth = arguments?.getInt("max_width") ?: 0
        val maxHeight = arguments?.getInt("max_height") ?: 0
        val type = arguments?.getString("type") ?: "image"
        val size = arguments?.getInt("size") ?: 1

        // A size of 1 uses the single picker, whose callback gets a nullable uri; any other size
        // uses the multiple picker limited to size items, whose callback gets a list that
        // receiverResult checks for emptiness.
        if (size == 1) {
            pickMultipleMedia = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
                if (uri != null) {
                    lifecycleScope.launch {
                        receiverResult(arrayListOf(uri), type, maxWidth, maxHeight)
                    }
                } else {
                    // On cancel (null uri) receiverResult is never called, which removes it otherwise.
                    removeFragment(this)
                }
            }
        } else {
            ActivityResultContracts.PickMultipleVisualMedia(size)
            pickMultipleMedia = registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(size)) { uris ->
                lifecycleScope.launch {
                    receiverResult(uris, type, maxWidth, maxHeight)
                }
            }
        }

        // Any type other than video restricts the picker to images, while receiverResult treats
        // any type other than image as video.
        val mediaType = if (type == "video") {
            ActivityResultContracts.PickVisualMedia.VideoOnly
        } else {
            ActivityResultContracts.PickVisualMedia.ImageOnly
        }
        // Launching here means that adding the fragment is what opens the picker.
        pickMultipleMedia?.launch(PickVisualMediaRequest(mediaType))
    }

    /**
     * One coroutine saves every uri into the same jsonArray off the main thread, then sends them
     * in one message and removes this fragment, whose context the copies need until then.
     */
    internal fun receiverResult(uris: List<Uri>, type: String, width: Int, height: Int) {
        // An empty list, as the multiple picker returns on cancel, skips all work and removes the
        // fragment.
        if (uris.isNotEmpty()) {
            val dataJson = JSONHelper()
            val jsonArray = JSONArray()
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { for (uri in uris) {
                    if (!imagePath.exists()) {
                        imagePath.mkdirs()
                    }
                    if (type == "image") {
                        // An image that cannot be opened or decoded still adds an empty string, so
                        // the array keeps one entry per picked image.
                        val path = scaleImage(uri, width, height)
                        jsonArray.put(path)
                    } else {
                        // A video whose metadata read or copy fails yields null and is left out,
                        // so the array can be shorter than the uri list.
                        val json = getVideoMateInfo(uri)
                        if (json != null){
                            jsonArray.put(json.jsonObject())
                        }
                    }
                } }

                    // The message nests as moudle image_video_pick, then data with action
                    // pick_result, then data with type and path, where path holds image path
                    // strings or video objects.
                    val data = JSONHelper()
                    data.put("type", type)
                    data.put("path", jsonArray)

                    dataJson.put("action","pick_result")
                    dataJson.put("data",data.jsonObject())

                    val messageJson = JSONHelper()
                    messageJson.put("moudle","image_video_pick")
                    messageJson.put("data",dataJson.jsonObject())

                    NativeInterface.nativeInterface.sendDataToUnity(messageJson.toString())
                    removeFragment(this@ImageVideoFragment)
            }
        } else {
            Log.d("PhotoPicker", "No media selected")
            removeFragment(this)
        }
    }

    /**
     * Copies the video into the cache and returns its path, duration in milliseconds, width,
     * height and an optional preview frame; missing metadata falls back to 0, and any exception is
     * printed and gives null.
     */
    private fun getVideoMateInfo(srcUri: Uri): JSONHelper?{
        var metaRetriever: MediaMetadataRetriever? = null
        try {
            metaRetriever = MediaMetadataRetriever()
            metaRetriever.setDataSource(requireContext(), srcUri)
            val duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
            val width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
            val height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
            // The frame is requested at 1000 microseconds, about one millisecond in, and may be
            // null, in which case no preview key is written.
            val bitmap = metaRetriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST)
            val mimeType = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            val fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            // The video copy and its preview share this base name and differ only in extension;
            // the video's extension comes from its MIME type.
            val fileName = (System.currentTimeMillis() + Random.nextInt()).toString()
            val selectFile = File(imagePath, "$fileName.$fileExtension")
            if (!selectFile.exists()) {
                selectFile.createNewFile()
            }
            // If openInputStream returns null nothing is copied, and the empty file created above
            // is still reported.
            requireContext().contentResolver.openInputStream(srcUri)?.use { inputStream ->
                FileOutputStream(selectFile).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
            val jsonHelper = JSONHelper()
            if (bitmap != null){
                val preview = createFile(imagePath, "$fileName.jpg")
                bitmap.saveBitmapToFile(preview)
                jsonHelper.put("preview", preview.absolutePath)
            }
            jsonHelper.put("videoUrl", selectFile.absolutePath)
            jsonHelper.put("duration", duration)
            jsonHelper.put("width",width)
            jsonHelper.put("height",height)
            return jsonHelper
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on both success and failure, so the retriever is released either way.
            metaRetriever?.release()
        }
        return null
    }

    /**
     * Decodes the image downsampled toward the requested size, applies the EXIF rotation, saves it
     * into the cache and returns the file path, or an empty string when the uri cannot be opened
     * or decoded.
     */
    private fun scaleImage(uri: Uri, requiredWidth: Int, requiredHeight: Int): String {
        val rotationAngle = ExifBitmapUtil.getExifRotationAngle(requireContext(), uri)
        val contentResolver = requireContext().contentResolver
        // An IOException while opening is printed and treated as no stream, which leads to the
        // empty-string result.
        val inputStream = contentResolver?.let { uri.let { it1 ->
            try {
                it.openInputStream(it1)
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        } }

        inputStream?.use { stream ->
            val options = BitmapFactory.Options()

            // The bounds read consumes this stream, so the pixels are decoded later from a second
            // stream opened on the same uri.
            val (imageWidth, imageHeight) = stream.getBitmapWidthHeight(options)

            stream.close()

            // Integer division gives the sample size. A 4000 by 3000 image with 1080 by 1080
            // limits gives 3 and 2, so scaleFactor is 3. A 1000 by 800 image gives 0, which
            // BitmapFactory treats as 1, so it is not downsampled.
            val widthScale = imageWidth / requiredWidth
            val heightScale = imageHeight / requiredHeight
            val scaleFactor = maxOf(widthScale, heightScale)

            // Cleared so the second decode returns pixels rather than only bounds.
            options.inJustDecodeBounds = false
            options.inSampleSize = scaleFactor

            val bitmap = contentResolver?.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }

            val rotatedBitmap = ExifBitmapUtil.rotateBitmap(bitmap, rotationAngle)

            val mimeType = requireContext().contentResolver.getType(uri)
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            val fileName = "${System.currentTimeMillis() + Random.nextInt()}.$extension"

            val file = createFile(imagePath, fileName)
            if (rotatedBitmap != null) {
                rotatedBitmap.saveBitmapToFile(file)
                return file.absolutePath
            }
        }
        return ""
    }

}
