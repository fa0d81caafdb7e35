/*
 * Each test posts through HttpBuilder to a LoopbackHttps server, or to a bare socket that drops
 * every connection, and turns what HttpCallback reports into one string. The assertions read that
 * string as soon as callHttp(false) returns, so they depend on the callback having run by then.
 * The server property is shared with tearDown, which stops whichever server a test started even
 * when an assertion fails.
 */
package com.selteto.common.net

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.HttpsURLConnection
import kotlin.concurrent.thread

/**
 * The rules of the selteto HTTP path: a request succeeds only on "code":0 (or a "success" body),
 * and a failed connection is tried again up to three times.
 */
@RunWith(RobolectricTestRunner::class)
class HttpRulesTest {
    private var server: LoopbackHttps? = null

    @After
    fun tearDown() {
        // Stopping also puts back the default SSL socket factory that the server replaced when it
        // was built.
        server?.stop()
    }

    /**
     * Sends one form argument, a=1, and returns "ok BODY" or "fail CODE MSG", or an empty string
     * if neither callback ran.
     */
    private fun post(url: String): String {
        var result = ""
        HttpBuilder.newBuilder().setUrl(url).putArgs("a", 1).doPost(object : HttpCallback {
            override fun onSuccess(body: String) {
                result = "ok $body"
            }

            override fun onFail(code: Int, msg: String?) {
                result = "fail $code $msg"
            }
        }).callHttp(false)
        return result
    }

    @Test
    fun successOnlyOnCodeZero() {
        // The local val is not yet in scope inside its own initializer, so the also block assigns
        // the property that tearDown reads.
        val server = LoopbackHttps { path, _ ->
            when (path) {
                "/ok" -> """{"code":0,"data":{"id":1}}"""
                "/plain" -> "success"
                else -> """{"code":7,"msg":"not allowed"}"""
            }
        }.also { server = it }

        assertEquals("""ok {"code":0,"data":{"id":1}}""", post(server.url + "/ok"))
        assertEquals("ok success", post(server.url + "/plain"))
        assertEquals("fail 7 not allowed", post(server.url + "/refused"))
        // The server records the body as "a=1", which shows that putArgs arguments are sent
        // form-encoded.
        assertEquals("/ok a=1", server.requests[0])
    }

    @Test
    fun redirectIsFollowedAndReportedOnce() {
        // The handler needs the server's own URL, which is known only after construction; it reads
        // base only when a request arrives, after base has been set.
        lateinit var base: String
        val server = LoopbackHttps { path, _ ->
            if (path == "/old") "redirect:$base/new" else """{"code":0,"at":"$path"}"""
        }.also { server = it }
        base = server.url
        val results = mutableListOf<String>()
        HttpBuilder.newBuilder().setUrl(server.url + "/old").putArgs("a", 1).doPost(object : HttpCallback {
            override fun onSuccess(body: String) {
                results.add("ok $body")
            }

            override fun onFail(code: Int, msg: String?) {
                results.add("fail $code")
            }
        }).callHttp(false)

        // A list, rather than a single string, shows that the 302 hop and the final answer produce
        // just one callback.
        assertEquals(listOf("""ok {"code":0,"at":"/new"}"""), results)
    }

    @Test
    fun failedConnectionIsTriedFourTimesThen4001() {
        val accepts = AtomicInteger()
        // Port 0 gives a free loopback port; each connection is accepted and closed at once, so
        // every attempt fails and accepts counts the attempts.
        val socket = ServerSocket(0, 10, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                runCatching { socket.accept().close(); accepts.incrementAndGet() }
            }
        }
        val previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        // The previous factory is restored in finally, so later tests see it unchanged.
        HttpsURLConnection.setDefaultSSLSocketFactory(LoopbackHttps.sslContext.socketFactory)

        val result = try {
            post("https://localhost:${socket.localPort}/x")
        } finally {
            socket.close()
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory)
        }

        assertTrue(result, result.startsWith("fail 4001"))
        // Four accepts are the first try plus three retries.
        assertEquals(4, accepts.get())
    }
}
