/*
 * Takes one photo with the system camera, reports the outcome to Unity as JSON and then removes
 * itself. On first creation it asks for CAMERA through Permission. On a grant it creates an empty
 * JPEG file under the app's external files directory, shares it through FileProvider as the
 * capture output, and launches the camera. path holds that file and is saved in the instance
 * state, so a recreated fragment skips the permission step and waits for cameraLauncher. RESULT_OK
 * sends take_photo with the path; any other result sends take_photo_faile.
 */
package com.welnevia.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.permission.Permission
import com.selteto.common.ui.removeFragment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CameraFragment : Fragment() {

    private var photoUri: Uri? = null
    private var path = ""

    /**
     * Registered while the fragment is constructed, as registerForActivityResult requires; every
     * result, success or not, ends by removing the fragment.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            Log.d("Camera", "照片保存路径: $path")
            sendSuccess(path)
        } else {
            sendFail()
        }
        removeFragment(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved path wins; on first creation the bundle is null and path stays empty, so the
        // permission flow runs.
        path = savedInstanceState?.getString(KEY_PATH) ?: path
        // Recreated while the camera was open: its result still comes to cameraLauncher.
        if (path.isNotEmpty()) return
        Permission.getPermission()
            .requestPermission(
                Sdk.getInstance().fragmentActivity!!,
                arrayOf(Manifest.permission.CAMERA),
                getString(R.string.camera_premission_fail)
            ) {
                if (it) {
                    // The camera opens only while the fragment still has a context; if detached,
                    // neither success nor failure is sent.
                    context?.let { context ->
                        openCamera(context)
                    }
                } else {
                    sendFail()
                    removeFragment(this)
                }
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving path lets onCreate tell a recreation during capture apart from a first start.
        outState.putString(KEY_PATH, path)
    }

    private fun openCamera(context: Context) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val file = createImageFile(context)
        // The authority is the package name plus .fileprovider, which must match a FileProvider
        // declared for the app.
        photoUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        cameraLauncher.launch(intent)
    }

    private fun createImageFile(context: Context): File {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // getExternalFilesDir can return null when storage is unavailable, and the !! then throws.
        val storageDir: File = File(context.getExternalFilesDir(null)!!, "/take_photo")
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }

        // createTempFile adds a unique part after the prefix, so two photos taken in the same
        // second still get different files.
        val image = File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        )

        // Stored before launch because the camera writes into this file and the result handler
        // reads the path from here.
        path = image.absolutePath
        return image
    }

    private fun sendFail() {
        NativeInterface.nativeInterface.sendDataToUnity(
            """
            {
              "moudle": "camera_pick",
              "data": {
                "action": "take_photo_faile"
              }
            }
        """.trimIndent()
        )
    }

    private fun sendSuccess(path: String) {
        NativeInterface.nativeInterface.sendDataToUnity(
            """
            {
              "moudle": "camera_pick",
              "data": {
                "action": "take_photo",
                "data": {
                  "type": "image",
                  "path": "$path"
                }
              }
            }
        """.trimIndent()
        )
    }

    private companion object {
        const val KEY_PATH = "path"
    }
}
