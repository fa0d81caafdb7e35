/*
 * Runs one chain of asynchronous steps per stream. parseData fetches the JSON and picks formats;
 * then, separately for audio and for video, fetch asks COS through TxCloudHelper, download writes
 * the file to disk with progress, and upload sends it to COS. Both chains start together and
 * report through their own callbacks, so one can finish while the other fails. The steps share the
 * OkHttp client, the list of live calls that cancel aborts, and the volatile canceled flag that
 * both download and upload check, as does each posted report. headObject is only asked after
 * TxCloudHelper's init has answered ok.
 */
package com.welnevia.yt

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * Takes the media data URL that the download page hands over, picks the best audio and the best
 * video stream from it, downloads each into dataDir/youtube and uploads it to Tencent COS
 * (youtube/audio/<vid>.mp3, youtube/video/<vid>.mp4). A stream that is already in COS is not
 * downloaded again. Every callback runs on the main thread.
 */
class YouTubeDownload(private val context: Context, private val callback: YouTubeDownloadCallback) {

    /**
     * readTimeout limits the wait between reads, not the whole transfer, so a long download keeps
     * running while bytes arrive.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Every enqueued call is added here so cancel can abort it; entries leave the list only when
     * cancel clears it.
     */
    private val calls = CopyOnWriteArrayList<Call>()

    /**
     * Written by cancel and read on OkHttp threads and on the main thread, hence volatile.
     */
    @Volatile
    private var canceled = false

    /**
     * Once cancel has run, canceled stays true, so a later call still sends requests but reports
     * nothing.
     */
    fun parseData(url: String) {
        Log.i(TAG, "parseData: $url")
        val call = client.newCall(Request.Builder().url(url).build())
        calls.add(call)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                post { callback.videoFail(e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status or a missing body yields null, which is reported as an HTTP
                // error with the status code; response.use closes the body in every case.
                val body = try {
                    response.use {
                        if (!it.isSuccessful) null else it.body?.string()
                    }
                } catch (e: IOException) {
                    post { callback.videoFail(e.message ?: e.toString()) }
                    return
                }
                if (body == null) {
                    post { callback.videoFail("HTTP ${response.code}") }
                    return
                }
                val data = try {
                    JSONObject(body)
                } catch (e: Exception) {
                    post { callback.videoFail("invalid media data") }
                    return
                }
                // The id falls back from videoDetails.videoId to getVideoId on the URL, then to
                // the hex of the URL's hash code, so it is never empty and can name the COS
                // objects.
                val vid = data.optJSONObject("videoDetails")?.optString("videoId").orEmpty()
                    .ifEmpty { getVideoId(url) }
                    .ifEmpty { Integer.toHexString(url.hashCode()) }
                // The lists are tried in order: streamingData.adaptiveFormats, top-level
                // adaptiveFormats, then formats. If none exists, the empty array makes both picks
                // null and both failures are reported.
                val formats = data.optJSONObject("streamingData")?.optJSONArray("adaptiveFormats")
                    ?: data.optJSONArray("adaptiveFormats")
                    ?: data.optJSONArray("formats")
                    ?: JSONArray()
                val audio = bestFormat(formats, "audio/")
                val video = bestFormat(formats, "video/")
                if (audio == null) post { callback.audioFail("no audio stream") } else fetch(YT_TYPE_AUDIO, vid, audio)
                if (video == null) post { callback.videoFail("no video stream") } else fetch(YT_TYPE_VIDEO, vid, video)
            }
        })
    }

    fun cancel() {
        canceled = true
        calls.forEach { it.cancel() }
        calls.clear()
        TxCloudHelper.instance.cancel()
    }

    /**
     * The format with the highest bitrate whose mimeType starts with [kind] and has a url.
     */
    private fun bestFormat(formats: JSONArray, kind: String): JSONObject? {
        var best: JSONObject? = null
        for (i in 0 until formats.length()) {
            val format = formats.optJSONObject(i) ?: continue
            if (!format.optString("mimeType").startsWith(kind) || format.optString("url").isEmpty()) continue
            // Only a strictly higher bitrate replaces the current pick, so ties keep the earlier
            // format; a missing bitrate reads 0.
            if (best == null || format.optLong("bitrate") > best.optLong("bitrate")) best = format
        }
        return best
    }

    private fun cosPath(type: String, vid: String): String {
        // Any type other than audio maps to the video path. download takes the last segment as the
        // local file name, for example abc.mp3.
        return if (type == YT_TYPE_AUDIO) "youtube/audio/$vid.mp3" else "youtube/video/$vid.mp4"
    }

    private fun fetch(type: String, vid: String, format: JSONObject) {
        // init runs once per stream, and headObject is asked only when init reports ok.
        TxCloudHelper.instance.init(context) { ok ->
            if (!ok) {
                // The upload reports the credential failure itself.
                download(type, vid, format)
                return@init
            }
            // A non-null URL means the object is already in COS, so done is reported without
            // downloading.
            TxCloudHelper.instance.headObject(type, vid) { accessUrl ->
                if (accessUrl != null) {
                    post { done(type, accessUrl) }
                } else {
                    download(type, vid, format)
                }
            }
        }
    }

    private fun download(type: String, vid: String, format: JSONObject) {
        if (canceled) return
        val dir = File(context.dataDir, "youtube")
        dir.mkdirs()
        // A later run for the same vid and type overwrites this file.
        val file = File(dir, cosPath(type, vid).substringAfterLast('/'))
        val call = client.newCall(Request.Builder().url(format.getString("url")).build())
        calls.add(call)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                post { fail(type, e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        val body = it.body
                        if (!it.isSuccessful || body == null) {
                            post { fail(type, "HTTP ${it.code}") }
                            return
                        }
                        // The size comes from the Content-Length header, else from the format's
                        // contentLength, else it is -1.
                        val total = body.contentLength().takeIf { len -> len > 0 }
                            ?: format.optLong("contentLength", -1L)
                        var current = 0L
                        var reported = -1L
                        body.byteStream().use { input ->
                            file.outputStream().use { output ->
                                val buffer = ByteArray(64 * 1024)
                                while (true) {
                                    val n = input.read(buffer)
                                    if (n < 0) break
                                    output.write(buffer, 0, n)
                                    current += n
                                    // About one report per percent.
                                    if (total <= 0 || current - reported >= total / 100 || current == total) {
                                        reported = current
                                        // Copied to a val because the posted lambda runs later,
                                        // while current keeps growing.
                                        val size = current
                                        post { downloadProgress(type, total, size) }
                                    }
                                }
                            }
                        }
                        // Sends the final count when the last read did not trigger a report.
                        if (reported != current) {
                            val size = current
                            post { downloadProgress(type, total, size) }
                        }
                    }
                } catch (e: IOException) {
                    post { fail(type, e.message ?: e.toString()) }
                    return
                }
                // Runs on the OkHttp thread after both streams are closed. A cancel during
                // download aborts the call, so the read throws and the failure report is dropped.
                upload(type, vid, file)
            }
        })
    }

    private fun upload(type: String, vid: String, file: File) {
        if (canceled) return
        // Every ProgressCallback event goes through post, so the caller receives it on the main
        // thread.
        TxCloudHelper.instance.uploadYoutube(vid, file.absolutePath, cosPath(type, vid), object : ProgressCallback {
            override fun progress(fileSize: Long, currentSize: Long) {
                post {
                    if (type == YT_TYPE_AUDIO) {
                        callback.uploadAudioProgress(fileSize, currentSize)
                    } else {
                        callback.uploadVideoProgress(fileSize, currentSize)
                    }
                }
            }

            override fun done(path: String) {
                post { done(type, path) }
            }

            override fun fail(msg: String) {
                post { fail(type, msg) }
            }
        })
    }

    private fun downloadProgress(type: String, total: Long, current: Long) {
        if (type == YT_TYPE_AUDIO) {
            callback.downloadAudioProgress(total, current)
        } else {
            callback.downloadVideoProgress(total, current)
        }
    }

    private fun done(type: String, cosUrl: String) {
        if (type == YT_TYPE_AUDIO) callback.audioDone(cosUrl) else callback.videoDone(cosUrl)
    }

    private fun fail(type: String, msg: String) {
        if (type == YT_TYPE_AUDIO) callback.audioFail(msg) else callback.videoFail(msg)
    }

    /**
     * Nothing is reported once the download is canceled.
     */
    private fun post(block: () -> Unit) {
        // canceled is checked when the block runs, not when it is posted, so reports queued before
        // cancel are dropped as well.
        mainHandler.post {
            if (!canceled) block()
        }
    }

    companion object {
        private const val TAG = "YouTubeDownload"
    }
}
