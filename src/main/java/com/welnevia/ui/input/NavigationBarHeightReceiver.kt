/*
 * Answers a "GET_NAVIGATION_BAR_HEIGHT" request for the "NavigationBarHeight" module by sending
 * the current height back to Unity as a JSON string; any other action is ignored.
 */
package com.welnevia.ui.input

import com.welnevia.datareceiver.DataReceiver
import com.welnevia.ui.NativeInterface
import com.selteto.common.helper.JSONHelper

class NavigationBarHeightReceiver: DataReceiver {

    override fun moduleName(): String {
        return "NavigationBarHeight"
    }

    override fun receiver(data: String) {
        val jsonHelper = JSONHelper(data)
        val action = jsonHelper.getString("action")
        if("GET_NAVIGATION_BAR_HEIGHT" == action) {
            // The reply echoes the module and action and carries the pixel height under
            // data.data.height.
            val nativeString = "{\"moudle\": \"NavigationBarHeight\",\"data\": {\"action\":\"GET_NAVIGATION_BAR_HEIGHT\", \"data\": {\"height\": ${NavigationBarHeight.navigationBarHeight}}}}"
            NativeInterface.nativeInterface.sendDataToUnity(nativeString)

        }
    }
}
