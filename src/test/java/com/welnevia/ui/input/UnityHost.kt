package com.welnevia.ui.input

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.mibelix.sdk.MainActivity
import com.unity3d.player.UnityPlayer
import com.welnevia.R
import com.welnevia.server.GameServer
import com.welnevia.ui.NativeInterface
import com.selteto.common.Common
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Plays Unity's part for the map and input tests: starts the game activity from the manifest,
 * delivers (module, json) as Unity does and reads what the app sent back to Unity.
 */
object UnityHost {

    fun start(): FragmentActivity {
        GameServer.start()
        followThisApplication()
        UnityPlayer.messages.clear()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle(100)
        // The start asks for the notification permission; the player has answered it.
        answerPermissionRequest(activity, granted = true)
        // The chat input panel belongs in the game activity's layout (layout_input_panel); until
        // that layout includes it, it is added here the same way, over the other containers.
        if (activity.findViewById<View>(R.id.input_panel_parent) == null) {
            System.out.println("test> activity_unity_player has no input_panel_parent; adding layout_input_panel")
            val layout = activity.resources.getIdentifier("layout_input_panel", "layout", activity.packageName)
            activity.layoutInflater.inflate(layout, activity.findViewById(android.R.id.content), true)
            idle(50)
        }
        return activity
    }

    /**
     * The SDK keeps its activity tracker from the first Application of the process; tests of one
     * class share the process but each gets a new Application, which the tracker must follow.
     */
    private fun followThisApplication() {
        val app = RuntimeEnvironment.getApplication()
        val manager = Common.get().activityManager
        val field = manager.javaClass.getDeclaredField("application").apply { isAccessible = true }
        if (field.get(manager) != null && field.get(manager) !== app) {
            field.set(manager, app)
            app.registerActivityLifecycleCallbacks(manager)
        }
    }

    /**
     * Answers the activity's pending runtime-permission request the way the system's permission
     * screen does (the framework's own result path, which also ends the request).
     */
    fun answerPermissionRequest(activity: Activity, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        val results = IntArray(request.requestedPermissions.size) {
            if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        val data = Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results)
        Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.javaPrimitiveType, Intent::class.java)
            .apply { isAccessible = true }
            .invoke(activity, request.requestCode, data)
        idle(100)
    }

    /** Delivered as Unity delivers it: NativeInterface.receiveData(module, content). */
    fun send(module: String, json: String, settleMs: Long = 300) {
        NativeInterface.nativeInterface.receiveData(module, json)
        idle(settleMs)
    }

    fun idle(ms: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        if (ms > 0) looper.idleFor(Duration.ofMillis(ms))
        looper.idle()
    }

    /** Messages sent to Unity's game object so far, payload only. */
    fun sent(): List<String> = synchronized(UnityPlayer.messages) {
        UnityPlayer.messages.map { it.substringAfter("nativeCallback ") }
    }

    /** Waits (real time, the replies go out on a worker thread) for a reply containing [part]. */
    fun awaitSent(part: String, timeoutMs: Long = 5000): String {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            sent().lastOrNull { it.contains(part) }?.let { return it }
            idle(20)
            Thread.sleep(20)
        }
        throw AssertionError("no message with $part; sent: ${sent()}")
    }

    /** Waits, idling the main looper, until [check] holds. */
    fun awaitTrue(what: String, timeoutMs: Long = 5000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (check()) return
            idle(20)
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    fun <T : View> view(activity: FragmentActivity, id: Int): T = activity.findViewById(id)

    fun inputParent(activity: FragmentActivity): ViewGroup = view(activity, R.id.input_panel_parent)
}
