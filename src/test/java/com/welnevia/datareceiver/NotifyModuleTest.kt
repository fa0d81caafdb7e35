package com.welnevia.datareceiver

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Module "notify": a notification tapped before Unity registers is held, then sent. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NotifyModuleTest : ModuleAppTest() {

    @Test
    fun notificationTappedBeforeRegisterReachesUnityAtRegister() {
        startApp()
        // The game's script schedules a local notification due now; its alarm goes off and the
        // player taps it before Unity has registered for notify.
        driver.handle("""call com.welnevia.Sdk.getInstance().getBambooNotification().notification(activity, 9, 0, @drawable/notify_small_icon, "", false, "Build done", "Your house is ready")""")
        driver.handle("notifications")
        assertTrue(driver.handle("tap 9").startsWith("tapped"))
        assertTrue(settle("notify").isEmpty())
        deliver("notify", """{"action":"register"}""")
        val clicked = awaitReply("notify", "new_notify").getJSONObject("data")
        assertEquals("9", clicked.getString("notify_id"))
    }
}
