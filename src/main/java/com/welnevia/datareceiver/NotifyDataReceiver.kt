/*
 * Buffers notification data and the push token in a map and forwards them to Unity once Unity
 * sends the register action. setData and the register action both post their work to the main
 * looper, so the buffering and the flush happen on one thread. setData stores a value and flushes
 * if registration has already happened, and register flushes whatever was buffered before it.
 */
package com.welnevia.datareceiver

import android.os.Handler
import android.os.Looper
import com.welnevia.ui.NativeInterface
import com.selteto.common.helper.JSONHelper
import org.json.JSONException
import org.json.JSONObject

/**
 * Notify数据接受处理器
 */
class NotifyDataReceiver : DataReceiver {
    var isRegister = false
    private val handler = Handler(Looper.getMainLooper())
    override fun moduleName(): String {
        return "notify"
    }

    override fun receiver(data: String) {
        val helper = JSONHelper(data)
        when (helper.getString("action")) {
            "register" -> {
                handler.post {
                    isRegister = true
                    sendData()
                }
            }
        }
    }

    /**
     * Keyed by NotifyData or token; a second setData with the same key before a flush replaces the
     * first, so only the latest value per key is sent.
     */
    val map = HashMap<String, String>()
    fun setData( key: String, data: String) {
        handler.post {
            map[key] = data
            if (isRegister) {
                sendData()
            }
        }
    }

    private fun sendData() {
        val iterator = map.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            val key = next.key
            val value = next.value
            if (key == "NotifyData") {
                try {
                    val data = JSONObject()
                    data.put("action", "new_notify")
                    // A value that isn't a JSON object throws JSONException, which is printed and
                    // skips only that entry.
                    data.put("data", JSONObject(value))
                    val result = JSONObject()
                    result.put("moudle", "notify")
                    result.put("data", data)
                    NativeInterface.nativeInterface.sendDataToUnity(result.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (key == "token") {
                try {
                    val data = JSONObject()
                    data.put("action", "token_update")
                    data.put("data", value)
                    val result = JSONObject()
                    result.put("moudle", "notify")
                    result.put("token", data)
                    NativeInterface.nativeInterface.sendDataToUnity(result.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        // Cleared after each flush so a later setData sends only its own entry; keys other than
        // NotifyData and token are dropped here without being sent.
        map.clear()
    }
}
