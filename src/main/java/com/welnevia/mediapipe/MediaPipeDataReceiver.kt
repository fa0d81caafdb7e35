/*
 * Turns FaceCapture JSON messages into camera fragment changes. A "create" message requests camera
 * permission. If permission is granted, it shows a new fragment in fragment_content carrying the
 * "point" array; if not, it sends permission_denied back through NativeInterface. A "destroy"
 * message hides that container and removes the fragment. The cameraFragment field links the two
 * actions, so destroy removes the fragment made by the latest create.
 */
package com.welnevia.mediapipe

import android.Manifest
import android.os.Bundle
import android.view.View
import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.datareceiver.DataReceiver
import com.welnevia.permission.Permission
import com.welnevia.ui.NativeInterface
import com.selteto.common.helper.JSONHelper
import com.selteto.common.ui.removeFragment
import com.selteto.common.ui.setVisibility
import com.selteto.common.ui.showFragment
import org.json.JSONArray

/**
 * Handles "FaceCapture" module messages: shows or removes the camera fragment.
 */
class MediaPipeDataReceiver : DataReceiver
{
    // Holds the fragment built by create so a later destroy can remove it; it is null before any
    // create and after destroy.
    private var cameraFragment: MediaPipeCameraFragment? = null

    public override fun receiver(s: String, bs: ByteArray) {
        super.receiver(s, bs)
    }

    override fun moduleName(): String {
        return "FaceCapture"
    }

    // Actions other than create and destroy fall through with no effect.
    override fun receiver(data: String) {
        val jsonHelper = JSONHelper(data)
        val action = jsonHelper.getString("action")
        if ("create" == action) {
            val jsonArray = jsonHelper.getJSONArray("point")
            requestPermission(jsonArray)
        }
        else if ("destroy" == action) {
            val activity = Sdk.getInstance().fragmentActivity!!
            activity.setVisibility(R.id.fragment_content, View.GONE)
            removeFragment(cameraFragment)
            // Clearing the field means a repeated destroy passes null to removeFragment.
            cameraFragment = null
            System.gc()
        }
    }

    private fun requestPermission(jsonArray: JSONArray) {
        val activity = Sdk.getInstance().fragmentActivity!!
        val p = arrayOf<String>(Manifest.permission.CAMERA)
        val msg = activity.getString(R.string.bamboo_permission_camera_hint)
        Permission.getPermission().requestPermission(activity, p, msg){
            // The callback receives true when the camera permission is granted.
            if ( it ) {
                create(jsonArray)
            }
            else {
                sendDataToUnity("{\"moudle\":\"FaceCapture\",\"data\":{\"action\":\"permission_denied\"}}")
            }
        }
    }

    private fun create(pointJSON: JSONArray) {
        val activity = Sdk.getInstance().fragmentActivity
        cameraFragment = MediaPipeCameraFragment()
        val bundle = Bundle()
        // The point array is stored as its JSON text under the pointJSON key.
        bundle.putString("pointJSON", pointJSON.toString())
        cameraFragment?.arguments = bundle
        activity!!.showFragment(R.id.fragment_content, cameraFragment!!, true)
    }

    /**
     * 发送信息到 Unity
     */
    fun sendDataToUnity(dataJSON: String) {
        NativeInterface.nativeInterface.sendDataToUnity(dataJSON)
    }

}
