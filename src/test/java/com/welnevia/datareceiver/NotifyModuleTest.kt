package com.welnevia.datareceiver

import com.welnevia.ui.NativeInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Module "notify": what arrives before Unity registers is held, then sent. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NotifyModuleTest : ModuleAppTest() {

    @Test
    fun notificationAndTokenReachUnityAfterRegister() {
        startApp()
        val notify = NativeInterface.nativeInterface.getDataReceiver("notify") as NotifyDataReceiver
        notify.setData("NotifyData", """{"id":"9","title":"Build done"}""")
        notify.setData("token", "push-token-1")
        assertTrue(settle("notify").isEmpty())
        deliver("notify", """{"action":"register"}""")
        val sent = settle("notify")
        val clicked = sent.single { it.has("data") }.getJSONObject("data")
        assertEquals("new_notify", clicked.getString("action"))
        assertEquals("Build done", clicked.getJSONObject("data").getString("title"))
        val token = sent.single { it.has("token") }.getJSONObject("token")
        assertEquals("token_update", token.getString("action"))
        assertEquals("push-token-1", token.getString("data"))
    }
}
