package com.selteto.common.net

import android.app.Application
import com.selteto.common.AppConfig
import com.selteto.common.Common
import com.selteto.common.exception.DefaultUncaughtExceptionHandler
import com.selteto.common.exception.ErrorReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * The rules of the selteto HTTP path: a request succeeds only on "code":0 (or a "success" body),
 * a failed connection is tried again up to three times, and error reports reach the log server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpRulesTest {
    private var server: LoopbackHttps? = null

    @Before
    fun setUp() {
        Common.get().onApplicationCreate(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        server?.stop()
    }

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
        assertEquals("/ok a=1", server.requests[0])
    }

    @Test
    fun redirectIsFollowedAndReportedOnce() {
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

        assertEquals(listOf("""ok {"code":0,"at":"/new"}"""), results)
    }

    @Test
    fun failedConnectionIsTriedFourTimesThen4001() {
        val accepts = AtomicInteger()
        val socket = ServerSocket(0, 10, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                runCatching { socket.accept().close(); accepts.incrementAndGet() }
            }
        }
        LoopbackHttps.sslContext.let { javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(it.socketFactory) }

        val result = post("https://localhost:${socket.localPort}/x")
        socket.close()

        assertTrue(result, result.startsWith("fail 4001"))
        assertEquals(4, accepts.get())
    }

    @Test
    fun errorReportAndCrashReachTheLogServer() {
        val received = CountDownLatch(2)
        val server = LoopbackHttps { _, _ -> received.countDown(); """{"code":1}""" }.also { server = it }
        AppConfig::class.java.getDeclaredField("logUrl").apply { isAccessible = true }
            .set(AppConfig.getInstance(), server.url)
        AppConfig::class.java.getDeclaredField("isDev").apply { isAccessible = true }
            .set(AppConfig.getInstance(), false)

        ErrorReporter.reportError("pay", "order", "order lost")
        var handedOn: Throwable? = null
        DefaultUncaughtExceptionHandler { _, e -> handedOn = e }
            .uncaughtException(Thread.currentThread(), IllegalStateException("boom"))

        assertTrue(received.await(10, TimeUnit.SECONDS))
        assertEquals("boom", handedOn?.message)
        assertTrue(server.requests.all { it.startsWith("/log-data/create content=") })
        assertTrue(server.requests.any { it.endsWith("content=order+lost") })
        assertTrue(server.requests.any { it.contains("IllegalStateException%3A+boom") })
    }
}
