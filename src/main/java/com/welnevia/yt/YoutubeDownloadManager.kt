/*
 * Runs one download request at a time for the Unity side and keeps all its state in a single
 * shared instance. download() reads the JSON request, stores the source URL and type, and adds a
 * fragment to the activity. startDownload() builds a YouTubeDownload wired to the shared callback
 * object. That callback relays progress and failures to Unity as JSON messages. Once both audio
 * and video report done, it calls notifyService, which reports one uploaded URL to the server and
 * trims the local cache; cancel() clears the per-request state.
 */
package com.welnevia.yt

import android.net.Uri
import android.util.Log
import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.net.videoYoutubeDownloadFinish
import com.welnevia.ui.NativeInterface
import com.selteto.common.Common
import com.selteto.common.helper.JSONHelper
import com.selteto.common.model.BaseData
import com.selteto.common.ui.removeFragment
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val TAG = "YoutubeDownloadManager"
class YoutubeDownloadManager {

    companion object {
        /**
         * Created on first access under a lock; the receiver and the download callbacks all use
         * this one instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { YoutubeDownloadManager() }
    }

    var ytDownloadFragment: YTDownloadFragment? = null
    private var youTubeDownload: YouTubeDownload? = null

    var downloadChannelIndex = 0

    private var youTubeDownloadCallback: YouTubeDownloadCallback? = null

    /**
     * Completion flags for the two streams; whichever finishes second triggers notifyService,
     * which clears both.
     */
    private var isAudioDone = false
    private var isVideoDone = false

    /**
     * Progress and failure events go straight to Unity, while the two done events are paired
     * through the flags above.
     */
    private val downloadCallback = object : YouTubeDownloadCallback {

        // Each uploaded URL is held here until the other stream finishes, then both are passed to
        // notifyService.
        var audioUrl = ""
        var videoUrl = ""

        override fun audioDone(cosUrl: String) {
            Log.e(TAG,"audioDone: ${isVideoDone}")
            isAudioDone = true
            audioUrl = cosUrl
            if (isVideoDone) {
                notifyService(audioUrl, videoUrl,originUrl)
            }
        }

        override fun videoDone(cosUrl: String) {
            Log.e(TAG,"videoDone: ${isAudioDone}")
            isVideoDone = true
            videoUrl = cosUrl
            if (isAudioDone) {
                notifyService(audioUrl, videoUrl,originUrl)
            }
        }

        // A failure on either stream cancels the whole download and tells Unity which stream
        // failed.
        override fun audioFail(msg: String) {
            youTubeDownload?.cancel()
            sendStated("fail", "audio", msg = msg)
        }

        override fun videoFail(msg: String) {
            youTubeDownload?.cancel()
            sendStated("fail", "video", msg = msg)
        }

        override fun downloadAudioProgress(fileSize: Long, currentSize: Long) {
            sendProgress("download_progress", "audio", fileSize, currentSize)
        }

        override fun downloadVideoProgress(fileSize: Long, currentSize: Long) {
            sendProgress("download_progress", "video", fileSize, currentSize)
        }

        override fun uploadAudioProgress(fileSize: Long, currentSize: Long) {
            sendProgress("upload_progress", "audio", fileSize, currentSize)
        }

        override fun uploadVideoProgress(fileSize: Long, currentSize: Long) {
            sendProgress("upload_progress", "video", fileSize, currentSize)
        }
    }

    /**
     * Sent with every message as origin_url so Unity can match events to its request.
     */
    private var originUrl = ""
    /**
     * A value of 1 makes notifyService report the audio URL; any other value makes it report the
     * video URL.
     */
    private var downloadType = 1

    /**
     * Expects JSON shaped like {"data":{"url":...,"download_type":2}}; download_type falls back to
     * 1 when it is absent.
     */
    fun download(data: String) {
        val params = JSONHelper(data)
        val jsonObject = params.getJSONObject("data")
        val url = jsonObject.getString("url")
        downloadType = jsonObject.getInt("download_type",1)
        originUrl = url

        ytDownloadFragment = createYTDownloadFragment(url,downloadType)

        val activity = Sdk.getInstance()
            .fragmentActivity
            .supportFragmentManager

        // The fragment goes into the content container and is not added to the back stack.
        activity.beginTransaction()
            .add(R.id.unity_mass_content, ytDownloadFragment!!)
            .commit()
    }

    fun cancel() {
        ytDownloadFragment?.let { removeFragment(it); ytDownloadFragment = null }
        youTubeDownload?.cancel()
        isAudioDone = false
        isVideoDone = false
        originUrl = ""
    }

    //开始下载
    fun startDownload(url: String) {
        // Each call creates a fresh YouTubeDownload, replacing the reference that cancel() and the
        // failure handlers act on.
        youTubeDownload = YouTubeDownload(Sdk.getInstance().fragmentActivity.applicationContext,downloadCallback)
        youTubeDownload?.parseData(url)
    }

    private fun setDownloadCallback(callback: YouTubeDownloadCallback) {
        youTubeDownloadCallback = callback
    }

    private fun sendStated(action: String, type: String, msg: String = "") {
        val jsonHelper = JSONHelper()
        jsonHelper.put("action", action)
        jsonHelper.put("msg", msg)
        jsonHelper.put("type", type)
        jsonHelper.put("origin_url", originUrl)
        sendDataToUnity(jsonHelper)
    }

    private fun sendProgress(action: String, type: String, totalSize: Long, currentSize: Long) {
        val jsonHelper = JSONHelper()
        jsonHelper.put("action", action)
        jsonHelper.put("type", type)
        jsonHelper.put("total_size", totalSize)
        jsonHelper.put("current_size", currentSize)
        jsonHelper.put("origin_url", originUrl)
        sendDataToUnity(jsonHelper)
    }

    /**
     * Wraps the payload as {"moudle":"youtube_download","data":{...}} before passing the string to
     * NativeInterface.
     */
    fun sendDataToUnity(dataJson: JSONHelper) {
        val result = JSONHelper()
        result.put("moudle", "youtube_download")
        result.put("data", dataJson.jsonObject())
        NativeInterface.nativeInterface.sendDataToUnity(result.toString())
    }

    private fun notifyService(audioUrl:String, videoUrl:String,originUrl:String) {
        // Flags are cleared first so the next pair of done events starts from zero.
        isAudioDone = false
        isVideoDone = false

        // For example, download_type 2 reports videoUrl, and download_type 1 reports audioUrl.
        videoYoutubeDownloadFinish(if (downloadType != 1) videoUrl else audioUrl,originUrl).enqueue(object :
            Callback<BaseData> {
            override fun onResponse(call: Call<BaseData>, response: Response<BaseData>) {
                // Unity gets "done" only on an HTTP success whose body code is 0; every other
                // outcome sends "fail" with an empty type and the server or transport message.
                if (response.isSuccessful) {
                    val base = response.body()
                    if (base?.code == 0) {
                        sendStated("done", "")
                    } else {
                        sendStated("fail", "", msg = "${base?.message}")
                    }
                } else {
                    sendStated("fail", "", msg = response.message())
                }
            }

            override fun onFailure(call: Call<BaseData>, t: Throwable) {
                sendStated("fail", "", msg = t.message.toString())
            }

        })
        // This runs right after enqueueing, without waiting for the response. When the files under
        // dataDir/youtube total more than 150 MiB (157,286,400 bytes), every entry in that folder
        // is deleted.
        val fileDir = Common.get().context.dataDir.toString()
        val file = File("$fileDir/youtube")
        if (file.walkTopDown().filter { it.isFile }.sumOf { it.length() } > 150 * 1024 * 1024) {
            file.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}

/**
 * Shorts links such as .../shorts/ID return the last path segment; other links return the v query
 * parameter, or "" when it is missing.
 */
fun getVideoId(youtubeUrl: String): String {
    if (youtubeUrl.contains("www.youtube.com/shorts")) {
         return youtubeUrl.split("/").last()
    } else {
        val uri = Uri.parse(youtubeUrl)
        return uri.getQueryParameter("v") ?: ""
    }

}
