/*
 * Plays gift videos: finds the payload, requires a gift_video_play event with a video URL, drops
 * quick repeats and hands the rest to GiftVideoOverlayController. The payload is taken from a data
 * object, then a data field holding a JSON string, then the top level. The repeat key lives in
 * companion-object fields shared by all instances.
 */
package com.welnevia.datareceiver

import android.os.SystemClock
import com.welnevia.ui.GiftVideoOverlayController
import com.selteto.common.SDKLog
import com.selteto.common.helper.JSONHelper

private const val MODULE_NAME = "gift_video"

private const val EVENT_PLAY = "gift_video_play"

private const val DEDUP_WINDOW_MS = 1500L

private const val TAG = "GiftVideoDataReceiver"

class GiftVideoDataReceiver : DataReceiver {

    companion object {
        @Volatile
        private var lastEventKey: String? = null

        @Volatile
        private var lastEventUptimeMs: Long = 0L
    }

    override fun moduleName(): String = MODULE_NAME

    override fun receiver(data: String) {
        SDKLog.i(TAG, "receiver raw=$data")
        val root = JSONHelper(data)
        val dataField = root.getJSONObject("data")
        val dataString = root.getString("data")
        val dataStringPayload = parseNestedStringPayload(dataString)
        // A source is chosen only if it is non-empty and has a non-empty event, otherwise the next
        // source is tried.
        val hasPayloadInDataField = dataField.notEmpty() && dataField.getString("event").isNotEmpty()
        val hasPayloadInDataStringField =
            dataStringPayload?.let { it.notEmpty() && it.getString("event").isNotEmpty() } ?: false

        val payload = when {
            hasPayloadInDataField -> dataField
            hasPayloadInDataStringField -> requireNotNull(dataStringPayload)
            else -> root
        }
        val payloadSource = when {
            hasPayloadInDataField -> "root.data"
            hasPayloadInDataStringField -> "root.data(string)"
            else -> "root"
        }
        SDKLog.i(TAG, "payload source=$payloadSource payload=$payload")
        val event = payload.getString("event")
        if (event != EVENT_PLAY) {
            SDKLog.i(TAG, "ignore event=$event expected=$EVENT_PLAY")
            return
        }
        // snake_case keys win, and the camelCase key is read only when the snake_case value is
        // empty.
        val videoUrl = payload.getString("video_url").ifEmpty { payload.getString("videoUrl") }
        // 屏幕方向参数，为空时使用原生默认横竖屏配置。
        val screenOrientation = payload.getString("screen_orientation").ifEmpty { payload.getString("screenOrientation") }
        if (videoUrl.isEmpty()) {
            SDKLog.e(TAG, "gift_video_play ignored: video_url is empty")
            return
        }
        if (screenOrientation.isEmpty()) {
            SDKLog.i(TAG, "screen_orientation is empty, will use native default orientation")
        }

        // Example: the same URL and orientation arriving at uptime 1000 ms and again at 2200 ms
        // gives 1200 < 1500, so the second is dropped, while at 2600 ms it plays. A different
        // orientation makes a new key and plays at once.
        val eventKey = "$event|$videoUrl|$screenOrientation"
        val now = SystemClock.uptimeMillis()
        if (eventKey == lastEventKey && now - lastEventUptimeMs < DEDUP_WINDOW_MS) {
            SDKLog.i(TAG, "ignore duplicate play event in dedup window key=$eventKey")
            return
        }
        // The window restarts only on a play that passes, so repeats dropped inside the window do
        // not extend it.
        lastEventKey = eventKey
        lastEventUptimeMs = now

        SDKLog.i(TAG, "receive play event, video_url=$videoUrl, screen_orientation=$screenOrientation")
        GiftVideoOverlayController.play(videoUrl = videoUrl, screenOrientation = screenOrientation)
    }

    /**
     * 兼容 root.data 为 JSON 字符串的场景，做二次解析。
     */
    private fun parseNestedStringPayload(rawDataField: String): JSONHelper? {
        val normalized = rawDataField.trim()
        // Only strings starting with { are parsed, and a parse error is logged and returns null,
        // so the caller falls back to the top-level object.
        if (normalized.isEmpty() || !normalized.startsWith("{")) {
            return null
        }
        return runCatching { JSONHelper(normalized) }
            .onFailure { throwable ->
                SDKLog.e(TAG, "failed to parse string data payload: ${throwable.message}")
            }
            .getOrNull()
    }
}
