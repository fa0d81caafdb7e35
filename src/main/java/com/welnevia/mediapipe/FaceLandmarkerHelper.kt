/*
 * Builds a MediaPipe face landmarker, on CPU or GPU, from the settings given to the constructor.
 * In live-stream mode it turns each camera frame into an upright bitmap and submits it
 * asynchronously, stamped with the uptime clock. MediaPipe's callbacks hand each result back as
 * results, empty or error through the listener. The landmarker is built on construction;
 * clearFaceLandmarker closes it, and setupFaceLandmarker rebuilds it after the settings change.
 */
package com.welnevia.mediapipe

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.SystemClock
import android.util.Log
import androidx.camera.core.ImageProxy
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.core.Delegate
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarkerResult

/**
 * Runs the MediaPipe face landmarker over camera frames and reports each result to the listener.
 */
class FaceLandmarkerHelper(
    var minFaceDetectionConfidence: Float = DEFAULT_FACE_DETECTION_CONFIDENCE,
    var minFaceTrackingConfidence: Float = DEFAULT_FACE_TRACKING_CONFIDENCE,
    var minFacePresenceConfidence: Float = DEFAULT_FACE_PRESENCE_CONFIDENCE,
    var maxNumFaces: Int = DEFAULT_NUM_FACES,
    var currentDelegate: Int = DELEGATE_CPU,
    var runningMode: RunningMode = RunningMode.IMAGE,
    val context: Context,
    // this listener is only used when running in RunningMode.LIVE_STREAM
    val faceLandmarkerHelperListener: LandmarkerListener? = null
) {

    /**
     * The field is null before a successful setup, after a failed first setup, and after
     * clearFaceLandmarker. isClose reports exactly this.
     */
    private var faceLandmarker: FaceLandmarker? = null

    init {
        setupFaceLandmarker()
    }

    /**
     * After this, submitted frames are dropped until setupFaceLandmarker runs again.
     */
    fun clearFaceLandmarker() {
        faceLandmarker?.close()
        faceLandmarker = null
    }

    fun isClose(): Boolean {
        return faceLandmarker == null
    }

    /**
     * Builds the landmarker from the current settings. Errors go to the listener.
     */
    fun setupFaceLandmarker() {
        val baseOptionBuilder = BaseOptions.builder()

        // A delegate value other than 0 or 1 leaves the builder's default delegate.
        when (currentDelegate) {
            DELEGATE_CPU -> {
                baseOptionBuilder.setDelegate(Delegate.CPU)
            }
            DELEGATE_GPU -> {
                baseOptionBuilder.setDelegate(Delegate.GPU)
            }
        }

        baseOptionBuilder.setModelAssetPath(MP_FACE_LANDMARKER_TASK)

        // A live stream needs a listener to hand its results to.
        when (runningMode) {
            RunningMode.LIVE_STREAM -> {
                // This check is outside the try, so the exception reaches the constructor's or
                // setup's caller, not the listener.
                if (faceLandmarkerHelperListener == null) {
                    throw IllegalStateException(
                        "faceLandmarkerHelperListener must be set when runningMode is LIVE_STREAM."
                    )
                }
            }
            else -> {
            }
        }

        // A failure leaves faceLandmarker as it was. IllegalStateException is reported with the
        // default OTHER_ERROR code; any other RuntimeException is reported with GPU_ERROR.
        try {
            val baseOptions = baseOptionBuilder.build()
            val optionsBuilder =
                FaceLandmarker.FaceLandmarkerOptions.builder()
                    .setBaseOptions(baseOptions)
                    .setMinFaceDetectionConfidence(minFaceDetectionConfidence)
                    .setMinTrackingConfidence(minFaceTrackingConfidence)
                    .setMinFacePresenceConfidence(minFacePresenceConfidence)
                    .setNumFaces(maxNumFaces)
                    .setOutputFaceBlendshapes(true)
                    .setRunningMode(runningMode)

            if (runningMode == RunningMode.LIVE_STREAM) {
                optionsBuilder
                    .setResultListener(this::returnLivestreamResult)
                    .setErrorListener(this::returnLivestreamError)
            }

            val options = optionsBuilder.build()
            faceLandmarker =
                FaceLandmarker.createFromOptions(context, options)
        } catch (e: IllegalStateException) {
            faceLandmarkerHelperListener?.onError(
                "Face Landmarker failed to initialize. See error logs for details"
            )
            Log.e(TAG, "MediaPipe failed to load the task with error: " + e.message)
        } catch (e: RuntimeException) {
            faceLandmarkerHelperListener?.onError(
                "Face Landmarker failed to initialize. See error logs for details", GPU_ERROR
            )
            Log.e(TAG, "Face Landmarker failed to load model with error: " + e.message)
        }
    }

    /**
     * Copies the RGBA frame into a bitmap, turns it upright (and mirrors it for the front camera),
     * then hands it to the landmarker. The frame is closed here.
     */
    fun detectLiveStream(
        imageProxy: ImageProxy,
        isFrontCamera: Boolean
    ) {
        // Only live-stream mode has a listener for results, so other modes are refused.
        if (runningMode != RunningMode.LIVE_STREAM) {
            throw IllegalArgumentException(
                "Attempting to call detectLiveStream" +
                        " while not using RunningMode.LIVE_STREAM"
            )
        }
        // Uptime milliseconds give the increasing timestamps that asynchronous detection needs.
        val frameTime = SystemClock.uptimeMillis()

        // The bitmap is sized from the frame and filled from the first plane only. This matches a
        // single RGBA plane of width × height × 4 bytes; for example, 640×480 needs 1,228,800
        // bytes.
        val bitmapBuffer =
            Bitmap.createBitmap(
                imageProxy.width,
                imageProxy.height,
                Bitmap.Config.ARGB_8888
            )

        imageProxy.use { bitmapBuffer.copyPixelsFromBuffer(imageProxy.planes[0].buffer) }
        imageProxy.close()

        val matrix = Matrix().apply {
            // The rotation comes before the horizontal flip, so the front-camera image is mirrored
            // in its upright orientation.
            postRotate(imageProxy.imageInfo.rotationDegrees.toFloat())

            // flip image if user use front camera
            if (isFrontCamera) {
                postScale(
                    -1f,
                    1f,
                    imageProxy.width.toFloat(),
                    imageProxy.height.toFloat()
                )
            }
        }
        // The output takes the transformed size, so a 90° rotation turns 640×480 into 480×640.
        val rotatedBitmap = Bitmap.createBitmap(
            bitmapBuffer, 0, 0, bitmapBuffer.width, bitmapBuffer.height,
            matrix, true
        )

        val mpImage = BitmapImageBuilder(rotatedBitmap).build()

        detectAsync(mpImage, frameTime)
    }

    /**
     * With no landmarker the frame is dropped without a callback.
     */
    private fun detectAsync(mpImage: MPImage, frameTime: Long) {
        faceLandmarker?.detectAsync(mpImage, frameTime)
        // The result arrives in returnLivestreamResult.
    }

    private fun returnLivestreamResult(
        result: FaceLandmarkerResult,
        input: MPImage
    ) {
        // A result with zero faces goes to onEmpty, which does nothing unless the listener
        // overrides it. The input image is not used.
        if (result.faceLandmarks().size > 0) {
            faceLandmarkerHelperListener?.onResults(result)
        } else {
            faceLandmarkerHelperListener?.onEmpty()
        }
    }

    private fun returnLivestreamError(error: RuntimeException) {
        faceLandmarkerHelperListener?.onError(
            error.message ?: "An unknown error has occurred"
        )
    }

    companion object {
        const val TAG = "FaceLandmarkerHelper"
        private const val MP_FACE_LANDMARKER_TASK = "face_landmarker.task"

        const val DELEGATE_CPU = 0
        const val DELEGATE_GPU = 1
        const val DEFAULT_FACE_DETECTION_CONFIDENCE = 0.5F
        const val DEFAULT_FACE_TRACKING_CONFIDENCE = 0.5F
        const val DEFAULT_FACE_PRESENCE_CONFIDENCE = 0.5F
        const val DEFAULT_NUM_FACES = 1
        const val OTHER_ERROR = 0
        const val GPU_ERROR = 1
    }

    /**
     * onError's code defaults to OTHER_ERROR; only a failed setup passes GPU_ERROR.
     */
    interface LandmarkerListener {
        fun onError(errorStr: String, errorCode: Int = OTHER_ERROR)
        fun onResults(result: FaceLandmarkerResult)

        fun onEmpty() {}
    }
}
