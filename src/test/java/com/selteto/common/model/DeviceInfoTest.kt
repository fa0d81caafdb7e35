package com.selteto.common.model

import android.content.Context
import com.welnevia.dev.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The device id is made once, after the agreement, saved where the next start takes it from, and
 * every request of the start carries that one id.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DeviceInfoTest {

    @Test
    fun deviceIdIsMadeOnceAndSaved() {
        val driver = AppDriver()
        driver.waitFor(3000)
        val id = driver.server.lastRequest("/gateway")!!.param("device_id")
        assertTrue(id, id.startsWith("android-"))
        assertEquals(id, driver.activity.getSharedPreferences("WelneVia", Context.MODE_PRIVATE).getString("uuid", null))
        val sent = driver.server.received().map { it.param("device_id") }.filter { it.isNotEmpty() }
        assertTrue(sent.size > 1)
        assertEquals(setOf(id), sent.toSet())
    }
}
