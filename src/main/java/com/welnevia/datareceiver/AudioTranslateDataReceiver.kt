/*
 * Routes protobuf-encoded commands for the audio translation module to one AudioTranslate
 * instance, created on the first command and kept between calls so Login, StartTranslate,
 * SendVoice and the rest share it. Each call parses the bytes as CommonData and picks a method by
 * action name, converting the string fields arg1 to arg4 as each method needs.
 */
package com.welnevia.datareceiver

import com.welnevia.library.AudioTranslate
import com.welnevia.proto.CommonDataOuterClass

class AudioTranslateDataReceiver : DataReceiver {
    private var audioTranslate: AudioTranslate? = null

    override fun moduleName(): String {
        return "AudioTranslate"
    }

    override fun receiver(data: String) {

    }

    override fun receiver(action: String, protoByteArr: ByteArray) {
        if (audioTranslate == null) {
            audioTranslate = AudioTranslate()
        }
        val protoData = CommonDataOuterClass.CommonData.parseFrom(protoByteArr)
        when (action) {
            "Login" -> {
                audioTranslate?.createClient(
                    protoData.arg1,
                    protoData.arg2.toLong()
                )
            }
            "StartTranslate" -> {
                audioTranslate?.startTranslate(protoData.arg1, protoData.arg2)
            }
            "StopTranslate" -> {

                audioTranslate?.stopTranslate()
            }
            "CloseTranslate" -> {
                audioTranslate?.closeRTVT()
                // Clearing the field after closing means the next command, of any kind, builds a
                // new AudioTranslate before it is dispatched.
                audioTranslate = null

            }
            "SendVoice" -> {
                audioTranslate?.sendVoice(
                    protoData.arg1.toLong(),
                    protoData.arg2.toByteArray(),
                    protoData.arg3.toLong()
                )
            }
            "MultiSendVoice" -> {
                // arg4 is a comma-separated list, so "a,b" becomes ["a", "b"], and an empty arg4
                // gives a list holding one empty string.
                val list = protoData.arg4.split(",")
                audioTranslate?.multiSendVoice(
                    protoData.arg1.toLong(),
                    protoData.arg2.toByteArray(),
                    protoData.arg3.toLong(),
                    list
                )
            }
        }

    }

}
