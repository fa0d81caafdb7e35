/*
 * Shows a camera preview, runs face landmark detection on each analysis frame and forwards a
 * chosen subset of landmarks plus blendshape scores to Unity. onCreateView reads the landmark
 * indices from the "pointJSON" argument. onViewCreated creates one single-thread executor, which
 * builds the helper, runs setup and clear on resume and pause, and runs every frame analysis, so
 * these steps never overlap. The helper reports back through onResults, which packs floats either
 * into a Base64 string for UnitySendMessage or into protobuf bytes for MassNative.
 */
package com.welnevia.mediapipe

import android.content.res.Configuration
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.welnevia.R
import com.welnevia.proto.MediaPipeUpdateOuterClass
import com.welnevia.ui.NativeInterface
import com.welnevia.jni.MassNative
import com.google.mediapipe.tasks.components.containers.Category
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarkerResult
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.launch
import org.json.JSONArray
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class MediaPipeCameraFragment : Fragment(),
    FaceLandmarkerHelper.LandmarkerListener {

    companion object {
        private const val TAG = "Face Landmarker"
    }

    /**
     * Fixed at 52 slots. This caps how many blendshape scores are written and matches the 52
     * floats reserved at the end of the toJSON buffer.
     */
    private var categories: MutableList<Category?> = MutableList(52) { null }

    /**
     * Holds the wall-clock millis after each result is packed, set by both toJSON and
     * buildProtobuf.
     */
    private var lastResult: Long = 0

    /**
     * Starts false, so onResults takes the toJSON path unless this is changed.
     */
    private var useProtobuf: Boolean = false
    private lateinit var faceLandmarkerHelper: FaceLandmarkerHelper
    private lateinit var backgroundExecutor: ExecutorService
    /**
     * Landmark indices in output order; each one adds three floats (x, y, z) to every message.
     */
    private lateinit var validPoint: IntArray

    /**
     * Also decides the isFrontCamera flag passed with each frame.
     */
    private var cameraFacing = CameraSelector.LENS_FACING_FRONT
    private lateinit var previewView: PreviewView

    private var preview: Preview? = null
    private var imageAnalyzer: ImageAnalysis? = null
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Read at each send, so the fragment can be created before Unity has named its gameObject.
     */
    private val gameObject: String? get() = NativeInterface.nativeInterface.gameObject

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_camera_mediapipe, container, false)
        previewView = view.findViewById(R.id.view_finder)
        // Expects a JSON array of ints; for example "[1,33,263]" gives a validPoint of size 3.
        val pointJsonArr = JSONArray(arguments?.getString("pointJSON"))
        validPoint = IntArray(pointJsonArr.length())
        for (i in 0 until pointJsonArr.length()) {
            validPoint[i] = pointJsonArr.getInt(i)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backgroundExecutor = Executors.newSingleThreadExecutor()

        // Deferred until the view is attached, so previewView.display, read for the target
        // rotation in bindCameraUseCases, is available.
        previewView.post {
            setUpCamera()
        }

        // Queued before any analyzer task can exist, and the executor runs tasks in order, so
        // detectFace and onResume always see an assigned helper.
        backgroundExecutor.execute {
            faceLandmarkerHelper = FaceLandmarkerHelper(
                0.5f,
                0.5f,
                0.5f,
                1,
                1,
                RunningMode.LIVE_STREAM,
                requireContext(),
                this
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs after the construction task on the same thread, and rebuilds the landmarker if
        // onPause cleared it.
        backgroundExecutor.execute {
            if (faceLandmarkerHelper.isClose()) {
                faceLandmarkerHelper.setupFaceLandmarker()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Checked on the main thread while the helper is assigned on the executor, so it may still
        // be unset here.
        if (this::faceLandmarkerHelper.isInitialized) {
            // Close the Face Landmarker and release resources
            backgroundExecutor.execute {
                faceLandmarkerHelper.clearFaceLandmarker()
            }
        }
    }

    // Shut down our background executor
    override fun onDestroyView() {
        super.onDestroyView()

        // Blocks the main thread until queued frame and clear tasks finish, so none run after the
        // view is gone.
        backgroundExecutor.shutdown()
        backgroundExecutor.awaitTermination(
            Long.MAX_VALUE, TimeUnit.NANOSECONDS
        )
    }

    private fun setUpCamera() {
        val cameraProviderFuture =
            ProcessCameraProvider.getInstance(requireContext())
        // The listener runs on the main executor, so binding happens on the main thread.
        cameraProviderFuture.addListener(
            {
                // CameraProvider
                cameraProvider = cameraProviderFuture.get()

                // Build and bind the camera use cases
                bindCameraUseCases()
            }, ContextCompat.getMainExecutor(requireContext())
        )

    }

    private fun bindCameraUseCases() {

        // CameraProvider
        val cameraProvider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")

        // CameraSelector for the configured lens facing
        val cameraSelector =
            CameraSelector.Builder().requireLensFacing(cameraFacing).build()

        // Preview. Using the 4:3 ratio
        preview = Preview.Builder()
            .setTargetAspectRatio(AspectRatio.RATIO_4_3)
            .setTargetRotation(previewView.display.rotation)
            .build()

        // ImageAnalysis. Using RGBA 8888 output
        imageAnalyzer =
            ImageAnalysis.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .setTargetRotation(previewView.display.rotation)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                .build()
                // The analyzer can then be assigned to the instance
                .also {
                    // Frames are analysed on the same executor as helper setup, and
                    // KEEP_ONLY_LATEST drops frames that arrive while one is still being
                    // processed.
                    it.setAnalyzer(backgroundExecutor) { image ->
                        detectFace(image)
                    }
                }
        
        // Must unbind the use-cases before rebinding them
        cameraProvider.unbindAll()

        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            camera = cameraProvider.bindToLifecycle(
                this, cameraSelector, preview, imageAnalyzer
            )

            // Attach the viewfinder's surface provider to preview use case
            preview?.setSurfaceProvider(previewView.surfaceProvider)
        } catch (exc: Exception) {
            // Only logged; camera stays null and no frames reach the helper.
            Log.e(TAG, "Use case binding failed", exc)
        }
    }

    private fun detectFace(imageProxy: ImageProxy) {
        // Results arrive later through onResults, not as a return value.
        faceLandmarkerHelper.detectLiveStream(
            imageProxy = imageProxy,
            isFrontCamera = cameraFacing == CameraSelector.LENS_FACING_FRONT
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the analyzer's rotation follows the new display rotation; the preview keeps the
        // rotation set at bind time.
        imageAnalyzer?.targetRotation = previewView.display.rotation
    }

    // Forward the detection result to Unity
    override fun onResults(
        result: FaceLandmarkerResult,
    ) {
        // Chooses between the Base64 buffer path and the protobuf path; both use the same index
        // order.
        if (useProtobuf) {
            buildProtobuf(result)
        } else {
            toJSON(result)
        }
    }

    /**
     * Nothing is sent, so Unity keeps the last data it got.
     */
    override fun onEmpty() {

    }

    override fun onError(errorStr: String, errorCode: Int) {
    }

    /**
     * Layout is big-endian floats, validPoint.size × 3 landmark floats followed by 52 score slots.
     * For 3 points the buffer is 3×12 + 52×4 = 244 bytes.
     */
    private fun toJSON(faceLandmarkerResults: FaceLandmarkerResult) {

        System.currentTimeMillis()

        val buffer = ByteBuffer.allocate(validPoint.size * (Float.SIZE_BYTES * 3) + (Float.SIZE_BYTES * 52))

        // Only the first face, index 0, is read.
        faceLandmarkerResults.faceLandmarks()[0].let {
            for (idx in validPoint){
                // A null landmark still writes three zeros, keeping every later float at its fixed
                // offset.
                it[idx].let { e ->
                    if (e == null) {
                        buffer.putFloat(0f)
                        buffer.putFloat(0f)
                        buffer.putFloat(0f)
                    } else {
                        buffer.putFloat(e.x())
                        buffer.putFloat(e.y())
                        buffer.putFloat(e.z())
                    }
                }
            }
        }
        // If blendshapes are absent or fewer than 52, the rest of the tail stays zero, because
        // allocate zero-fills and the whole backing array is encoded.
        if (faceLandmarkerResults.faceBlendshapes().isPresent) {
            val faceBlendshapesScores =
                faceLandmarkerResults.faceBlendshapes().get()[0]

            // Stops at the shorter of the result's list and the 52 slots, so extra scores are
            // ignored.
            for (i in 0 until minOf(faceBlendshapesScores.size, categories.size)) {
                categories[i] = faceBlendshapesScores[i]
                if (categories[i] != null) {
                    buffer.putFloat(categories[i]!!.score())
                } else {
                    buffer.putFloat(0f)
                }
            }
        }

        // Base64.DEFAULT inserts line breaks, so the receiver must accept wrapped text.
        val data = toBase64(buffer)

        lastResult = System.currentTimeMillis()

        sendDataToUnity(data)
    }



    /**
     * Writes the same landmark order into a repeated float field, sends scores in a separate field
     * and ships raw bytes with no Base64 step.
     */
    private fun buildProtobuf(faceLandmarkerResults: FaceLandmarkerResult) {

        System.currentTimeMillis()

        val builder = MediaPipeUpdateOuterClass.MediaPipeUpdate.newBuilder()

        // As in toJSON, only face 0 is read and a null landmark adds three zeros.
        faceLandmarkerResults.faceLandmarks()[0].let {
            for (idx in validPoint){
                it[idx].let { e ->
                    if (e == null) {
                        builder.addFaceLandmarks(0f)
                        builder.addFaceLandmarks(0f)
                        builder.addFaceLandmarks(0f)
                    } else {
                        builder.addFaceLandmarks(e.x())
                        builder.addFaceLandmarks(e.y())
                        builder.addFaceLandmarks(e.z())
                    }
                }
            }
        }

        if (faceLandmarkerResults.faceBlendshapes().isPresent) {
            val faceBlendshapesScores =
                faceLandmarkerResults.faceBlendshapes().get()[0]

            // Scores beyond 52 are ignored, as in toJSON.
            for (i in 0 until minOf(faceBlendshapesScores.size, categories.size)) {
                categories[i] = faceBlendshapesScores[i]
                if (categories[i] != null) {
                    builder.addFaceBlendShapes(categories[i]!!.score())
                } else {
                    builder.addFaceLandmarks(0f)
                }
            }
        }


        builder.build().toByteString()

        val proto =  builder.build()

        val data = proto.toByteArray()

        lastResult = System.currentTimeMillis()

        // Sent under the "MediaPipe" channel with action "Update".
        sendDataToNative("Update", data)
    }

    private fun sendDataToUnity(str: String){
        // lifecycleScope runs this on the main thread and is cancelled once the fragment is
        // destroyed, so late results are dropped.
        lifecycleScope.launch {
            // gameObject is read at send time, not when the fragment is created.
            UnityPlayer.UnitySendMessage(gameObject, "ReceivedFaceData", str);
        }
    }

    private fun sendDataToNative(action: String, byteArr: ByteArray){
        lifecycleScope.launch {
            MassNative.sendMessageToUnity("MediaPipe",action,  byteArr)
        }
    }

    /**
     * Encodes buffer.array() in full, ignoring position, so unwritten bytes are sent as zeros.
     */
    private fun toBase64(buffer: ByteBuffer): String {
        return Base64.encode(buffer.array(), Base64.DEFAULT)
            .toString(Charsets.UTF_8)
    }

    /**
     * Same encoding for a plain byte array.
     */
    private fun toBase64(bytes: ByteArray): String {
        return Base64.encode(bytes, Base64.DEFAULT)
            .toString(Charsets.UTF_8)
    }
}
