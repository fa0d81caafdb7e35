package com.welnevia.datareceiver

import android.webkit.WebView
import com.selteto.common.helper.SPHelper
import com.tencent.cos.xml.CosXmlSimpleService
import com.welnevia.R
import com.welnevia.config.HttpConfig
import com.welnevia.yt.YTDownloadFragment
import com.welnevia.yt.YoutubeDownloadManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Module "youtube_download": the download page (played here through its script bridge) hands over
 * the media data, the audio and video are downloaded, uploaded to cloud storage, and the server is
 * told the new URL.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class YoutubeDownloadModuleTest : ModuleAppTest() {

    private val server = MockWebServer()
    private val finished = CopyOnWriteArrayList<String>()
    private val audio = ByteArray(3000) { (it % 251).toByte() }
    private val video = ByteArray(5000) { (it % 241).toByte() }
    private var audioStatus = 200

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path.orEmpty()
                return when {
                    path.endsWith("/media.json") -> MockResponse().setBody(JSONObject()
                        .put("videoDetails", JSONObject().put("videoId", "abc123"))
                        .put("streamingData", JSONObject().put("adaptiveFormats", JSONArray()
                            .put(JSONObject().put("mimeType", "audio/mp4").put("bitrate", 128000).put("url", server.url("/a.m4a").toString()))
                            .put(JSONObject().put("mimeType", "video/mp4").put("bitrate", 800000).put("url", server.url("/v.mp4").toString()))))
                        .toString())
                    path.endsWith("/a.m4a") -> if (audioStatus == 200) MockResponse().setBody(Buffer().write(audio)) else MockResponse().setResponseCode(audioStatus)
                    path.endsWith("/v.mp4") -> MockResponse().setBody(Buffer().write(video))
                    path.endsWith("/upload/uploadCosEmpower") -> {
                        val now = System.currentTimeMillis() / 1000
                        MockResponse().setBody(JSONObject().put("code", 0).put("cos_power", JSONObject()
                            .put("startTime", now).put("expiredTime", now + 1800)
                            .put("bucket", "mass-test").put("region", "ap-singapore")
                            .put("credentials", JSONObject().put("tmpSecretId", "id").put("tmpSecretKey", "key").put("sessionToken", "token")))
                            .toString())
                    }
                    path.endsWith("/video/videoYoutubeDownloadFinish") -> {
                        finished.add(request.body.readUtf8())
                        MockResponse().setBody("""{"code":0,"message":"ok"}""")
                    }
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        HttpConfig.BASE_URL_PHP = server.url("/").toString()
        startApp()
        // The page config as the app keeps it from its last fetch.
        SPHelper.save("youtube_config", JSONArray().put(JSONObject()
            .put("load_url", server.url("/page?v=").toString()).put("intercept_url", "intercept.invalid")
            .put("handler_js", "").put("pre_js", "").put("url_end", "%v")).toString())
    }

    @After
    fun stop() {
        YoutubeDownloadManager.instance.cancel()
        server.shutdown()
    }

    /** The page's script hands the media data URL to the app. */
    private fun pageHandsOver(url: String) {
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<YTDownloadFragment>().single()
        val webView = fragment.requireView().findViewById<WebView>(R.id.game_sdk_yt_webview)
        val bridge = shadowOf(webView).getJavascriptInterface("WebViewInterface")
        bridge.javaClass.getMethod("receiverUrl", Int::class.java, String::class.java).apply { isAccessible = true }
            .invoke(bridge, 1, url)
        idle(100)
    }

    @Test
    fun downloadUploadsBothStreamsAndTellsTheServer() {
        deliver("youtube_download", """{"action":"download","data":{"url":"https://www.youtube.com/watch?v=abc123","download_type":1}}""")
        pageHandsOver(server.url("/media.json").toString())
        val done = awaitReply("youtube_download", "done", 10000)
        assertEquals("https://www.youtube.com/watch?v=abc123", done.getString("origin_url"))
        val progress = replies("youtube_download").map { it.getJSONObject("data") }
        assertTrue(progress.any { it.optString("action") == "download_progress" && it.optString("type") == "audio" && it.optLong("current_size") == 3000L })
        assertTrue(progress.any { it.optString("action") == "upload_progress" && it.optString("type") == "video" && it.optLong("current_size") == 5000L })
        assertArrayEquals(audio, CosXmlSimpleService.getObject("mass-test", "youtube/audio/abc123.mp3"))
        assertArrayEquals(video, CosXmlSimpleService.getObject("mass-test", "youtube/video/abc123.mp4"))
        val form = URLDecoder.decode(finished.single(), "UTF-8")
        assertTrue(form, form.contains("new_url=https://mass-test.cos.ap-singapore.myqcloud.com/youtube/audio/abc123.mp3"))
        assertTrue(form, form.contains("origi_url=https://www.youtube.com/watch?v=abc123"))
        assertTrue(activity.supportFragmentManager.fragments.none { it is YTDownloadFragment })
    }

    @Test
    fun failingMediaAnswersFailWithTheReason() {
        audioStatus = 404
        deliver("youtube_download", """{"action":"download","data":{"url":"https://www.youtube.com/watch?v=abc123"}}""")
        pageHandsOver(server.url("/media.json").toString())
        val fail = awaitReply("youtube_download", "fail", 10000)
        assertEquals("audio", fail.getString("type"))
        assertEquals("HTTP 404", fail.getString("msg"))
        assertTrue(finished.isEmpty())
    }

    @Test
    fun cancelRemovesThePageAndStopsTheDownload() {
        deliver("youtube_download", """{"action":"download","data":{"url":"https://www.youtube.com/watch?v=abc123"}}""")
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is YTDownloadFragment })
        deliver("youtube_download", """{"action":"cancel"}""")
        assertTrue(activity.supportFragmentManager.fragments.none { it is YTDownloadFragment })
        assertTrue(settle("youtube_download").isEmpty())
    }
}
