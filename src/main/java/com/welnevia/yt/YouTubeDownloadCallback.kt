/*
 * Listener for audio and video progress in the download and upload phases, and for their
 * completion or failure; progress gives total size, then current size.
 */
package com.welnevia.yt

interface YouTubeDownloadCallback {
    fun downloadAudioProgress(fileSize: Long, currentSize: Long)
    fun downloadVideoProgress(fileSize: Long, currentSize: Long)
    fun uploadAudioProgress(fileSize: Long, currentSize: Long)
    fun uploadVideoProgress(fileSize: Long, currentSize: Long)
    fun videoDone(cosUrl: String)
    fun audioDone(cosUrl: String)
    fun videoFail(msg: String)
    fun audioFail(msg: String)
}
