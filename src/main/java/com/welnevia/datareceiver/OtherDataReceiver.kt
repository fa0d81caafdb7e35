/*
 * Handles the other module. The byte-array receiver skips a resumed startup video, and the string
 * receiver switches on the action field to run device and platform tasks. Some actions answer
 * Unity at once through NativeInterface with a JSON string in the moudle/data/action layout, while
 * others only trigger work such as loading a native library, vibrating or showing a toast on the
 * main thread.
 */
package com.welnevia.datareceiver

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.mibelix.game.BamBooUnityPlayerProxyActivity
import com.mibelix.sdk.playFeatureDeliveryStatus
import com.mibelix.sdk.startInstallFeatureDelivery
import com.welnevia.OppoChannel
import com.welnevia.Sdk
import com.welnevia.load.loadSO
import com.welnevia.ui.NativeInterface
import com.welnevia.ui.StartupFragment
import com.welnevia.utils.vibratorOneShot
import com.welnevia.utils.vibratorRhythm
import com.selteto.common.AppConfig
import com.selteto.common.Common
import com.selteto.common.helper.JSONHelper
import com.selteto.common.helper.PackageHelper

/**
 * 其它数据处理接收器
 */
class OtherDataReceiver : DataReceiver {
    /**
     * Created on first use and only used to post the toast onto the main thread.
     */
    val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun moduleName(): String {
        return "other"
    }

    override fun receiver(action: String, protoByteArr: ByteArray) {
        super.receiver(action, protoByteArr)
        if (action == "HideStartupVideo") {
            val fragmentActivity = Sdk.getInstance().fragmentActivity
            // The splash is a destination of the nav host, so it is among the host's child fragments.
            fragmentActivity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.forEach { fr ->
                if (fr is StartupFragment && fr.isResumed) {
                    // Only resumed splash fragments are told to skip, so a paused or stopped one
                    // is left alone.
                    fr.skipVideo()
                }
            }
        }
    }

    override fun receiver(data: String) {
        val helper = JSONHelper(data)
        val action = helper.getString("action")
        when (action) {
            "oppo_get_region" -> {
                // The region query runs only on the Oppo channel; on other channels the action is
                // ignored and nothing is sent back.
                if (PackageHelper.isOppoChannel()) {
                    OppoChannel.doGetRegion()
                }
            }
            "play_feature_delivery_status" -> {
                NativeInterface.nativeInterface.sendDataToUnity(playFeatureDeliveryStatus())
            }
            "download_feature_delivery" -> {
                val activity = Sdk.getInstance().fragmentActivity
                startInstallFeatureDelivery(activity)
            }
            "load_so" -> {
                val data = helper.getJSONObject("data")
                val name = data.getString("name")
                try {
                    loadSO(name!!, Common.get().context)
                } catch (e: Error) {
                    e.printStackTrace()
                }
            }
            "safeArea" -> {
                val activity = Sdk.getInstance().fragmentActivity
                // For any other activity type this action sends no reply.
                if (activity is BamBooUnityPlayerProxyActivity) {
                    val safeArea = activity.notch
                    val message_safe_area = """
                        {
                          "moudle": "other",
                          "data": {
                            "action": "safeArea",
                            "data": {
                              "top": ${safeArea.top},
                              "bottom": ${safeArea.bottom},
                              "left": ${safeArea.left},
                              "right": ${safeArea.right}
                            }
                          }
                        }
                    """.trimIndent()
                    NativeInterface.nativeInterface.sendDataToUnity(message_safe_area)
                }
            }
            "vibrator" -> {
                val data = helper.getJSONObject("data")
                val name = data.getString("name")
                //这里参数比较特殊 先构造出LongArray
                val timeList: MutableList<Long> = ArrayList()
                val time = data.getJSONArray("time")
                val count = time.length()
                for (i in 0 until count) timeList.add(time.getLong(i))
                // vibratorOneShot uses only the first duration, so "time":[200,50] gives one pulse
                // of 200; any other name passes the whole list as a rhythm pattern.
                if (name == "vibratorOneShot") {
                    vibratorOneShot(timeList[0])
                } else {
                    vibratorRhythm(timeList.toLongArray())
                }
            }
            "show_hint" -> {
                // msg is read at the top level of the payload, not from data as in the other
                // actions.
                val msg = helper.getString("msg")
                handler.post {
                    Toast.makeText(Common.get().context, msg, Toast.LENGTH_SHORT).show()
                }
            }
            "current_chanel" -> {
                val data =  """
                        {
                          "moudle": "other",
                          "data": {
                            "action": "current_chanel",
                            "data": {
                              "channel": "${AppConfig.getInstance().sdkChannel}"
                            }
                          }
                        }
                    """.trimIndent()
                NativeInterface.nativeInterface.sendDataToUnity(data)
            }
        }
    }
}
