package com.calvebex.httplibrary

import android.app.Application
import com.selteto.common.net.LoopbackHttps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * J32: the game's scripts call HttpLibraryClient; GET and POST answers and failures come back to
 * the listener with the caller's key.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpLibraryClientTest {

    @Test
    fun getPostAndBadUrlReachTheListener() {
        val server = LoopbackHttps { path, body -> "$path:$body" }
        val heard = CopyOnWriteArrayList<String>()
        val done = CountDownLatch(4)
        HttpLibraryClient.setReceiverListener(object : AndroidHttpReceiverListener {
            override fun onHttpGetSuccessDataReceive(api: String, data: String) { heard.add("get ok $api $data"); done.countDown() }
            override fun onHttpGetFailureDataReceive(api: String, data: String?) { heard.add("get fail $api"); done.countDown() }
            override fun onHttpPostSuccessDataReceive(api: String, data: String) { heard.add("post ok $api $data"); done.countDown() }
            override fun onHttpPostFailureDataReceive(api: String, data: String?) { heard.add("post fail $api"); done.countDown() }
        })
        try {
            HttpLibraryClient.httpGet("news", server.url + "/news")
            // Values are form-encoded, so an ampersand, equals sign or space stays in its value.
            HttpLibraryClient.httpPost("rank", server.url + "/rank", """{"page":"2","q":"a&b=c d"}""")
            // An empty parameter object posts an empty body.
            HttpLibraryClient.httpPost("empty", server.url + "/empty", "{}")
            HttpLibraryClient.httpGet("broken", "not a url")
            assertTrue(done.await(10, TimeUnit.SECONDS))
        } finally {
            server.stop()
        }
        assertEquals(setOf("get ok news /news:", "post ok rank /rank:page=2&q=a%26b%3Dc+d", "post ok empty /empty:", "get fail broken"), heard.toSet())
    }
}
