package com.welnevia.ui.post

import androidx.fragment.app.Fragment
import com.unity3d.player.UnityPlayer
import com.welnevia.dev.AppDriver
import com.welnevia.gateway.GatewayManager
import org.json.JSONObject

/**
 * The app as the start command starts it (AppDriver: the Application and launcher activity from
 * the manifest, the server stand-in), logged in as a player logs in: the login menu's guest
 * button. One a test class: the app's singletons (the login, Unity's receivers) live as long as
 * the process, and a process is one test class.
 */
class GuestApp {
    val driver = AppDriver()
    val activity get() = driver.activity

    /** The guest's user id. */
    val me: String

    init {
        waitFor("the login menu") { driver.findView("login_main_guest_iv") }
        driver.handle("click login_main_guest_iv")
        me = waitFor("the guest login") { GatewayManager.getInstance().mMassUserInfo?.userId }
        UnityPlayer.messages.clear()
    }

    /** A line of the start command: Unity's `MODULE JSON`, or click, back, ... */
    fun handle(line: String): String = driver.handle(line)

    /** The app is closed as the player leaves it. */
    fun close() {
        driver.controller.close()
    }

    inline fun <reified T : Fragment> fragment(): T? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    /** Lets the app run until the value is there (AppDriver.waitUntil). */
    fun <T> waitFor(what: String, value: () -> T?): T = driver.waitUntil(what, value = value)

    /** The data object of the first message of this action that reached Unity. */
    fun sentToUnity(action: String): JSONObject = waitFor("$action to Unity") {
        synchronized(UnityPlayer.messages) { UnityPlayer.messages.toList() }
            .mapNotNull { runCatching { JSONObject(it.substringAfter(' ')).optJSONObject("data") }.getOrNull() }
            .firstOrNull { it.optString("action") == action }
    }
}
