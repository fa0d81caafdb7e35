// Stand-in for the real-time voice translation library (an RTVT cloud client, not on any registry).
// It keeps the client's state (login, languages, started) and counts the voice it is given; no
// service answers, so no translation comes back.
package com.welnevia.library

import android.util.Log

class AudioTranslate {
    var projectId: Long = 0
        private set
    var uid: String = ""
        private set
    var sourceLanguage: String = ""
        private set
    var targetLanguage: String = ""
        private set
    var isTranslating = false
        private set
    var isClosed = false
        private set
    var voiceBytes: Long = 0
        private set

    fun createClient(uid: String, projectId: Long) {
        this.uid = uid
        this.projectId = projectId
        Log.i(TAG, "createClient uid=$uid project=$projectId")
    }

    fun startTranslate(sourceLanguage: String, targetLanguage: String) {
        this.sourceLanguage = sourceLanguage
        this.targetLanguage = targetLanguage
        isTranslating = true
    }

    fun stopTranslate() {
        isTranslating = false
    }

    fun closeRTVT() {
        isTranslating = false
        isClosed = true
    }

    fun sendVoice(streamId: Long, voice: ByteArray, timestamp: Long) {
        if (isTranslating) voiceBytes += voice.size
    }

    fun multiSendVoice(streamId: Long, voice: ByteArray, timestamp: Long, languages: List<String>) {
        if (isTranslating) voiceBytes += voice.size
    }

    companion object {
        private const val TAG = "AudioTranslate"
    }
}
