package com.welnevia.library

import com.welnevia.jni.MassNative
import com.welnevia.library.rtvt.RtvtClient
import com.welnevia.proto.CommonDataOuterClass

/**
 * Wraps the real-time voice translation client for Unity's "AudioTranslate" module. Each call
 * answers Unity over the native bridge with the action it served: arg1 is the code ("0" = ok),
 * arg2 the stream id or detail.
 */
class AudioTranslate {
    private var client: RtvtClient? = null
    private var streamId: Long = 0

    fun createClient(endpoint: String, projectId: Long) {
        client?.close()
        streamId = 0
        val newClient = RtvtClient(endpoint, projectId)
        val code = newClient.login()
        client = if (code == RtvtClient.OK) newClient else null
        answer("Login", code, "")
    }

    fun startTranslate(srcLanguage: String, destLanguage: String) {
        val current = client ?: return answer("StartTranslate", RtvtClient.ERROR_NOT_LOGGED_IN, "")
        // One stream at a time: a new start ends the previous stream.
        if (streamId != 0L) stopTranslate()
        val id = current.startTranslate(srcLanguage, destLanguage)
        if (id < 0) return answer("StartTranslate", (-id).toInt(), "")
        streamId = id
        answer("StartTranslate", RtvtClient.OK, id.toString())
    }

    fun stopTranslate() {
        val stream = client?.stopTranslate(streamId)
        streamId = 0
        if (stream == null) return answer("StopTranslate", RtvtClient.ERROR_NO_STREAM, "")
        // 16 kHz, 16-bit mono: 32 bytes a millisecond.
        answer("StopTranslate", RtvtClient.OK, stream.id.toString(), (stream.bytes / 32).toString())
    }

    fun closeRTVT() {
        client?.close()
        client = null
        streamId = 0
        answer("CloseTranslate", RtvtClient.OK, "")
    }

    fun sendVoice(streamId: Long, voice: ByteArray, seq: Long) {
        multiSendVoice(streamId, voice, seq, emptyList())
    }

    fun multiSendVoice(streamId: Long, voice: ByteArray, seq: Long, destLanguages: List<String>) {
        val code = client?.sendVoice(streamId, seq, voice, destLanguages) ?: RtvtClient.ERROR_NOT_LOGGED_IN
        // Chunks that were taken are not answered, only refused ones.
        if (code != RtvtClient.OK) answer("SendVoice", code, streamId.toString())
    }

    private fun answer(action: String, code: Int, detail: String, extra: String = "") {
        val data = CommonDataOuterClass.CommonData.newBuilder()
            .setArg1(code.toString())
            .setArg2(detail)
            .setArg3(extra)
            .build()
        MassNative.sendMessageToUnity("AudioTranslate", action, data.toByteArray())
    }
}
