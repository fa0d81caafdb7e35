/*
 * Handles JSON string messages for the camera_pick module: a take_photo action shows a
 * CameraFragment in the activity's unity_mass_content container, while other actions and binary
 * messages are ignored.
 */
package com.welnevia.datareceiver

import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.ui.CameraFragment
import com.selteto.common.helper.JSONHelper
import com.selteto.common.ui.showFragment

class CameraDataReceiver : DataReceiver {
    override fun moduleName(): String {
        return "camera_pick"
    }

    override fun receiver(data: String) {
        val jsonHelper = JSONHelper(data)
        val action = jsonHelper.getString("action")
        if (action == "take_photo") {
            Sdk.getInstance().fragmentActivity.showFragment(R.id.unity_mass_content, CameraFragment(), false, false)
        }
    }

    override fun receiver(action: String, protoByteArr: ByteArray) {

    }

}
