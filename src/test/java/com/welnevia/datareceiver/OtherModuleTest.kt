/*
 * Sends four actions of the other module in one started app. Each effect is checked through
 * Robolectric: the vibrator shadow, the latest toast, and two answers read back from the replies.
 */
package com.welnevia.datareceiver

import android.content.Context
import android.os.Vibrator
import android.widget.Toast
import com.selteto.common.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Module "other": vibration, hint, channel, feature delivery status. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OtherModuleTest : ModuleAppTest() {

    @Test
    fun vibratorHintChannelAndDeliveryStatusAnswerAsTheCodeSays() {
        startApp()
        // time is an array, and a one-shot vibration uses its single value, 80 ms.
        deliver("other", """{"action":"vibrator","data":{"name":"vibratorOneShot","time":[80]}}""")
        val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        assertEquals(80L, shadowOf(vibrator).milliseconds)

        deliver("other", """{"action":"show_hint","msg":"Saved"}""")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        // show_hint must use the short toast duration.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)

        deliver("other", """{"action":"current_chanel"}""")
        // The answered channel must equal the sdkChannel that AppConfig holds.
        assertEquals(AppConfig.getInstance().sdkChannel,
            awaitReply("other", "current_chanel").getJSONObject("data").getString("channel"))

        // No feature download was asked for: the status is 0 (unknown), no error.
        deliver("other", """{"action":"play_feature_delivery_status"}""")
        assertEquals(0, awaitReply("other", "play_feature_delivery_status").getJSONObject("data").getInt("status"))
    }
}
