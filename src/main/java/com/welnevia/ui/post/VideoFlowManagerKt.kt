/*
 * Outbound bridges: unitySendMessage logs and passes text to sendDataToUnity, and
 * sendDataToOtherModule forwards a module and data with an empty byte array.
 */
@file:JvmName("VideoFlowManagerKt")

package com.welnevia.ui.post

import android.util.Log
import com.welnevia.ui.NativeInterface

private const val TAG = "VideoFlowManager"

fun unitySendMessage(data: String) {
    Log.e(TAG, "unitySendMessage: $data")
    NativeInterface.nativeInterface.sendDataToUnity(data)
}

/**
 * Sends data to another module
 */
fun sendDataToOtherModule(module: String, data: String) {
    NativeInterface.nativeInterface.receiveData(module, data, byteArrayOf())
}
