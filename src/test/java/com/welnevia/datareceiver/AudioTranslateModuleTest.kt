package com.welnevia.datareceiver

import com.welnevia.jni.MassNative
import com.welnevia.proto.CommonDataOuterClass.CommonData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Module "AudioTranslate" over the native bridge: the client session and its answers. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AudioTranslateModuleTest : ModuleAppTest() {

    private fun send(action: String, vararg args: String) {
        val data = CommonData.newBuilder()
        args.getOrNull(0)?.let { data.arg1 = it }
        args.getOrNull(1)?.let { data.arg2 = it }
        args.getOrNull(2)?.let { data.arg3 = it }
        args.getOrNull(3)?.let { data.arg4 = it }
        MassNative.receiveFromUnity("AudioTranslate", action, data.build().toByteArray())
        idle(100)
    }

    @Test
    fun loginStartSendStopCloseAnswerInOrder() {
        startApp()
        MassNative.sent.clear()
        // Voice before any login is refused.
        send("SendVoice", "1", "pcm", "1")
        send("Login", "rtvt.endpoint", "1001")
        send("StartTranslate", "zh", "en")
        // The client's first stream is 1: its voice is taken without an answer.
        send("SendVoice", "1", "pcm-frame", "1")
        send("MultiSendVoice", "1", "pcm-frame", "2", "en,ja")
        // Voice for a stream that is not open is refused.
        send("SendVoice", "2", "pcm-frame", "3")
        send("StopTranslate")
        send("CloseTranslate")
        assertEquals(
            listOf("AudioTranslate.SendVoice", "AudioTranslate.Login", "AudioTranslate.StartTranslate",
                "AudioTranslate.SendVoice",
                "AudioTranslate.StopTranslate", "AudioTranslate.CloseTranslate"),
            MassNative.sent.toList()
        )
    }
}
