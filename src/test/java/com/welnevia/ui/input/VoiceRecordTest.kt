package com.welnevia.ui.input

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.unity3d.player.UnityPlayer
import com.welnevia.R
import com.welnevia.dev.AppDriver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The chat panel's voice record (J15) from the start command: Unity creates the panel with voice
 * on, the player switches to voice and holds the voice area; Voice_Record reaches Unity.
 * One test: the SDK's activity tracker follows the first app of the process only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class VoiceRecordTest {

    private lateinit var driver: AppDriver

    @Test
    fun holdAsksForTheMicrophoneThenRecordsSendsOrCancels() {
        driver = AppDriver()
        driver.handle("""InputPanel {"action":"CREATE_EDIT","data":{"panel_type":"horizontal","show_voice":true,"core_button":[{"tag":"send","image":"xx_icon_fasong1"}]}}""")
        driver.handle("click input_panel_voice")
        val voiceArea: View = driver.activity.findViewById(R.id.input_voice_parent)
        assertEquals(View.VISIBLE, voiceArea.visibility)

        // The first press asks for the microphone (the host grants it); nothing is recorded.
        UnityPlayer.messages.clear()
        driver.handle("hold input_voice_parent 1500")
        assertTrue(shadowOf(driver.activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.RECORD_AUDIO))
        assertEquals(emptyList<String>(), records())

        // Held over a second and lifted where it was: sent. Unity's voice SDK reports ready while
        // the finger is down, which ends the record view's loading sign.
        val at = IntArray(2).also { voiceArea.getLocationInWindow(it) }
        val x = at[0] + voiceArea.width / 2f
        val y = at[1] + voiceArea.height / 2f
        val down = SystemClock.uptimeMillis()
        touch(down, MotionEvent.ACTION_DOWN, x, y)
        val loading: View = driver.activity.findViewById(R.id.voice_send_loading)
        assertEquals(View.VISIBLE, loading.visibility)
        driver.handle("""InputPanel {"action":"Voice_SDKPerpared"}""")
        assertEquals(View.INVISIBLE, loading.visibility)
        driver.waitFor(1100)
        touch(down, MotionEvent.ACTION_UP, x, y)
        assertEquals(listOf("StartRecord", "DoneRecord"), records(2))

        // Under a second, or slid out of the voice area before lifting: cancelled.
        UnityPlayer.messages.clear()
        driver.handle("hold input_voice_parent 300")
        assertEquals(listOf("StartRecord", "CancelRecord"), records(2))
        UnityPlayer.messages.clear()
        driver.handle("hold input_voice_parent 1500 out")
        assertEquals(listOf("StartRecord", "CancelRecord"), records(2))

        // A gesture the system cancels is cancelled toward Unity, and the input comes back.
        UnityPlayer.messages.clear()
        val cancelled = SystemClock.uptimeMillis()
        touch(cancelled, MotionEvent.ACTION_DOWN, x, y)
        touch(cancelled, MotionEvent.ACTION_CANCEL, x, y)
        assertEquals(listOf("StartRecord", "CancelRecord"), records(2))
        assertEquals(View.VISIBLE, driver.activity.findViewById<View>(R.id.input_panel_input).visibility)
    }

    private fun touch(downTime: Long, action: Int, x: Float, y: Float) {
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
        driver.activity.window.decorView.dispatchTouchEvent(event)
        event.recycle()
        driver.settle()
    }

    /** The Voice_Record options sent to Unity since the last clear, waiting until [count] have come. */
    private fun records(count: Int = 0): List<String> {
        var options = emptyList<String>()
        repeat(60) {
            options = synchronized(UnityPlayer.messages) { UnityPlayer.messages.toList() }
                .mapNotNull { runCatching { JSONObject(it.substringAfter(' ')).getJSONObject("data") }.getOrNull() }
                .filter { it.optString("action") == "Voice_Record" }
                .map { it.getJSONObject("data").getString("option") }
            if (options.size >= count && count > 0) return options
            driver.waitFor(50)
        }
        return options
    }
}
