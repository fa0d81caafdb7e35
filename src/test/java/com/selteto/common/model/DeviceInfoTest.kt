package com.selteto.common.model

import android.app.Application
import com.selteto.common.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The device id is made once, after the agreement, and the next start takes the saved one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceInfoTest {

    private fun newStart() {
        DeviceInfo::class.java.getDeclaredField("mDeviceId").apply { isAccessible = true }.set(null, "")
        DeviceInfo.initDeviceInfo()
    }

    @Test
    fun deviceIdIsKeptAcrossStarts() {
        Common.get().onApplicationCreate(RuntimeEnvironment.getApplication())
        newStart()
        assertEquals("", DeviceInfo.getDeviceId())

        DeviceInfo.initDeviceIds()
        val first = DeviceInfo.getDeviceId()
        assertTrue(first.startsWith("android-"))

        newStart()
        assertEquals(first, DeviceInfo.getDeviceId())
        DeviceInfo.initDeviceIds()
        assertEquals(first, DeviceInfo.getDeviceId())
    }
}
