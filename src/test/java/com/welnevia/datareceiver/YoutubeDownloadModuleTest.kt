package com.welnevia.datareceiver

import android.webkit.WebView
import com.unity3d.player.UnityPlayer
import com.welnevia.dev.AppDriver
import com.welnevia.gateway.GatewayManager
import com.welnevia.server.CosRoutes
import com.welnevia.server.YoutubeRoutes
import com.welnevia.yt.YTDownloadFragment
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Module "youtube_download" after a guest login, against the server stand-in: the download page
 * (from the config the storage host serves) hands over the media data, the audio and video are
 * downloaded, uploaded to the cloud bucket, and the game server is told the new URL; cancel and a
 * missing video. One test: the app's singletons live as long as the process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class YoutubeDownloadModuleTest {

    private lateinit var driver: AppDriver

    @Before
    fun loginAsGuest() {
        driver = AppDriver()
        until("the login menu") { driver.findView("login_main_guest_iv") != null }
        driver.handle("click login_main_guest_iv")
        until("the guest login") { GatewayManager.getInstance().massToken.isNotEmpty() }
        UnityPlayer.messages.clear()
    }

    private fun until(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("no $what; Unity got ${UnityPlayer.messages}")
            driver.waitFor(50)
        }
    }

    private fun replies(): List<JSONObject> = synchronized(UnityPlayer.messages) { UnityPlayer.messages.toList() }
        .filter { it.startsWith("NativeInterface.nativeCallback ") }
        .map { JSONObject(it.substringAfter("nativeCallback ")) }
        .filter { it.optString("moudle") == "youtube_download" }
        .map { it.getJSONObject("data") }

    private fun downloadPage(): YTDownloadFragment? =
        driver.activity.supportFragmentManager.fragments.filterIsInstance<YTDownloadFragment>().singleOrNull()

    /** Unity asks for the download; the page it opens loads and hands over. */
    private fun download(url: String) {
        driver.handle("""youtube_download {"action":"download","data":{"url":"$url","download_type":1}}""")
        until("the download page loading") {
            downloadPage()?.view?.findViewById<WebView>(com.welnevia.R.id.game_sdk_yt_webview)
                ?.let { shadowOf(it).lastLoadedUrl } != null
        }
        assertEquals("page https://${YoutubeRoutes.SITE_HOST}/watch?v=${url.substringAfter("v=")}: 1 bridge call(s)",
            driver.handle("page game_sdk_yt_webview"))
    }

    @Test
    fun downloadUploadsBothStreamsAndTellsTheServerCancelAndFail() {
        val url = "https://www.youtube.com/watch?v=abc123"
        download(url)
        until("done") { replies().any { it.optString("action") == "done" } }
        assertEquals(url, replies().single { it.optString("action") == "done" }.getString("origin_url"))
        val video = YoutubeRoutes.videos.getValue("abc123")
        assertTrue(replies().any { it.optString("action") == "download_progress" && it.optString("type") == "audio" && it.optLong("current_size") == video.audio.size.toLong() })
        assertTrue(replies().any { it.optString("action") == "upload_progress" && it.optString("type") == "video" && it.optLong("current_size") == video.video.size.toLong() })
        assertArrayEquals(video.audio, CosRoutes.`object`("youtube/audio/abc123.mp3"))
        assertArrayEquals(video.video, CosRoutes.`object`("youtube/video/abc123.mp4"))
        // download_type 1 reports the audio.
        assertEquals("https://${CosRoutes.BUCKET_HOST}/youtube/audio/abc123.mp3", YoutubeRoutes.finished[url])
        assertNull(downloadPage())

        // A download canceled while its page shows answers nothing.
        UnityPlayer.messages.clear()
        driver.handle("""youtube_download {"action":"download","data":{"url":"https://www.youtube.com/watch?v=abc123"}}""")
        assertTrue(downloadPage() != null)
        driver.handle("""youtube_download {"action":"cancel"}""")
        assertNull(downloadPage())
        driver.waitFor(300)
        assertTrue(replies().isEmpty())

        // A video whose streams the site lacks answers fail with the reason.
        val gone = "https://www.youtube.com/watch?v=gone404"
        download(gone)
        until("fail") { replies().any { it.optString("action") == "fail" } }
        assertEquals("HTTP 404", replies().single().getString("msg"))
        assertNull(YoutubeRoutes.finished[gone])
    }
}
