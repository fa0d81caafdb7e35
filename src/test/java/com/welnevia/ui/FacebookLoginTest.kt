package com.welnevia.ui

import com.facebook.login.LoginManager
import com.unity3d.player.UnityPlayer
import com.welnevia.dev.AppDriver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Facebook login (J3) from the login menu of the app as the start command starts it, with the
 * setting that names the Facebook account: the game logs that account in once. A class of its
 * own, since the setting holds for the whole process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FacebookLoginTest {

    @Test
    fun facebookLoginWithTheAccountSettingLogsInOnce() {
        System.setProperty(LoginManager.ACCOUNT_SETTING, "7788:Dana")
        val driver = AppDriver()
        driver.waitUntil("the login menu", 15_000) { driver.screen().contains("nav=loginMainFragment").takeIf { it } }
        driver.click("login_main_fb")
        driver.waitUntil("login_success", 15_000) { (loginSuccesses() > 0).takeIf { it } }
        // a second login would follow within moments
        driver.waitFor(2000)
        assertEquals(1, driver.server.received().count { it.path == "/login/meta" })
        assertEquals("7788", driver.server.lastRequest("/login/meta")!!.param("userId"))
        assertEquals(1, loginSuccesses())
    }

    /** The account messages with the action login_success that reached Unity. */
    private fun loginSuccesses(): Int = synchronized(UnityPlayer.messages) { UnityPlayer.messages.toList() }.count { line ->
        val json = runCatching { JSONObject(line.substringAfter(' ')) }.getOrNull()
        json?.optString("moudle") == "account" && json.optJSONObject("data")?.optString("action") == "login_success"
    }

}
