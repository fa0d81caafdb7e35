package com.welnevia.start

import android.content.Context
import android.os.Vibrator
import com.unity3d.player.UnityPlayer
import com.welnevia.dev.AppDriver
import com.welnevia.jni.MassNative
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Unity's messages from the start command reach their receivers; replies go out through the
 * Unity player.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OtherStartTest {

    @Test
    fun vibratorMessageReachesTheDevice() {
        val driver = AppDriver()
        driver.handle("""other {"action":"vibrator","data":{"name":"vibratorOneShot","time":[120]}}""")
        val vibrator = RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        assertTrue(shadowOf(vibrator).isVibrating)
        assertEquals(120L, shadowOf(vibrator).milliseconds)
    }

    @Test
    fun hideStartupVideoOverTheNativeBridgeSkipsTheSplash() {
        val driver = AppDriver()
        assertTrue(driver.screen(), driver.screen().contains("nav=startupFragment"))
        MassNative.receiveFromUnity("other", "HideStartupVideo", ByteArray(0))
        driver.settle()
        // The video is skipped: the loading cover goes up over the splash at once.
        assertTrue(driver.screen(), driver.screen().contains("content=UnityLoadingFragment"))
    }

    @Test
    fun currentChannelIsAnsweredThroughTheUnityPlayer() {
        val driver = AppDriver()
        UnityPlayer.messages.clear()
        driver.handle("""other {"action":"current_chanel"}""")
        driver.waitFor(200)
        val reply = UnityPlayer.messages.firstOrNull { it.contains("current_chanel") }
        assertTrue("replies: ${UnityPlayer.messages}", reply != null && reply.startsWith("NativeInterface.nativeCallback "))
        assertTrue(reply!!.contains("renralix"))
    }
}
