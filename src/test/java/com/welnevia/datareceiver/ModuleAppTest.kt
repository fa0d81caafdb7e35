package com.welnevia.datareceiver

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.unity3d.player.UnityPlayer
import com.welnevia.dev.AppDriver
import com.welnevia.ui.NativeInterface
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as the start command does (AppDriver) and plays Unity's part: messages are
 * delivered to NativeInterface, and what the modules answer is read from the Unity stand-in.
 */
abstract class ModuleAppTest {

    protected lateinit var activity: FragmentActivity
    protected lateinit var driver: AppDriver

    protected fun startApp() {
        if (System.getProperty("modules.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        driver = AppDriver()
        activity = driver.activity
        idle(3000)
        UnityPlayer.messages.clear()
    }

    /** An intent (a link that was opened or shared) reaching the running app. */
    protected fun newIntent(intent: Intent) {
        driver.controller.newIntent(intent)
        idle(300)
    }

    protected fun deliver(module: String, json: String) {
        NativeInterface.nativeInterface.receiveData(module, json)
        idle(300)
    }

    protected fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** Every nativeCallback answer of [module] that reached Unity so far. */
    protected fun replies(module: String): List<JSONObject> {
        val lines = synchronized(UnityPlayer.messages) { UnityPlayer.messages.toList() }
        return lines.filter { it.startsWith("NativeInterface.nativeCallback ") }
            .map { JSONObject(it.substringAfter("nativeCallback ")) }
            .filter { it.optString("moudle") == module }
    }

    /** The data object of the first answer of [module] with [action], waiting up to [timeoutMs]. */
    protected fun awaitReply(module: String, action: String, timeoutMs: Long = 5000): JSONObject {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            replies(module).map { it.optJSONObject("data") ?: JSONObject() }
                .firstOrNull { it.optString("action") == action }?.let { return it }
            idle(50)
            Thread.sleep(20)
        }
        throw AssertionError("no $module/$action sent to Unity in ${UnityPlayer.messages}")
    }

    /** Lets background work finish and its answers arrive, then returns the answers of [module]. */
    protected fun settle(module: String, ms: Long = 600): List<JSONObject> {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            idle(50)
            Thread.sleep(20)
        }
        return replies(module)
    }
}
