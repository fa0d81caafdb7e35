package com.welnevia.start

import com.welnevia.dev.AppDriver
import com.welnevia.jni.MassNative
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Unity's HideStartupVideo over the native bridge ends the splash video.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OtherStartTest {

    @Test
    fun hideStartupVideoOverTheNativeBridgeSkipsTheSplash() {
        val driver = AppDriver()
        assertTrue(driver.screen(), driver.screen().contains("nav=startupFragment"))
        MassNative.receiveFromUnity("other", "HideStartupVideo", ByteArray(0))
        driver.settle()
        // The video is skipped: the loading cover goes up over the splash at once.
        assertTrue(driver.screen(), driver.screen().contains("content=UnityLoadingFragment"))
    }
}
