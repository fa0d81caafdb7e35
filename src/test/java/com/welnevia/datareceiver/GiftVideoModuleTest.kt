package com.welnevia.datareceiver

import android.view.View
import android.view.ViewGroup
import androidx.media3.ui.PlayerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/** Module "gift_video": gift_video_play over the game, gift_video_closed when it is closed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GiftVideoModuleTest : ModuleAppTest() {

    // A clip host that takes the request and sends the clip slowly (nothing within the test), so
    // the player stays on it until it is closed.
    private val clipHost = ServerSocket(0, 5, InetAddress.getLoopbackAddress())

    init {
        thread(isDaemon = true) {
            runCatching { while (true) clipHost.accept() }
        }
    }

    @After
    fun stopHost() = clipHost.close()

    private fun overlays(): List<ViewGroup> {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map { content.getChildAt(it) }
            .filterIsInstance<ViewGroup>()
            .filter { it.childCount == 2 && it.getChildAt(0) is PlayerView }
    }

    @Test
    fun playShowsTheOverlayOnceAndCloseAnswersClosed() {
        startApp()
        val url = "http://localhost:${clipHost.localPort}/gift.mp4"
        val play = """{"moudle":"gift_video","data":{"event":"gift_video_play","video_url":"$url","screen_orientation":"portrait"}}"""
        deliver("gift_video", play)
        assertEquals(1, overlays().size)
        // The same request again within 1.5 s is dropped: still one overlay, nothing answered.
        deliver("gift_video", play)
        assertEquals(1, overlays().size)
        assertEquals(0, replies("gift_video").size)
        val close = overlays()[0].getChildAt(1)
        assertEquals("gift_video_close", close.contentDescription)
        close.performClick()
        idle(300)
        assertEquals(0, overlays().size)
        val closed = settle("gift_video").map { it.getJSONObject("data").optString("event") }
        assertEquals(listOf("gift_video_closed"), closed)
        assertEquals(View.VISIBLE, activity.findViewById<View>(android.R.id.content).visibility)
    }
}
