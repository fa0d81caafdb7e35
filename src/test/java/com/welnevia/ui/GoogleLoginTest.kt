package com.welnevia.ui

import com.renralix.gamesdk.ShadowCredentialManager
import com.unity3d.player.UnityPlayer
import com.welnevia.dev.AppDriver
import com.welnevia.gateway.GatewayManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Google login from the login menu (J3) in the app as the start command starts it, the setting
 * naming the device's Google account: the sign-in sheet answers its id token, the platform logs it
 * in once and the game's login reaches Unity once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GoogleLoginTest {

    @After
    fun clearSetting() {
        System.clearProperty(ShadowCredentialManager.ACCOUNT_SETTING)
    }

    @Test
    fun googleLoginFromTheLoginMenu() {
        System.setProperty(ShadowCredentialManager.ACCOUNT_SETTING, "g-42:Ana")
        val driver = AppDriver()
        driver.waitUntil("the login menu", 15_000) { driver.findView("login_main_google") }
        driver.handle("click login_main_google")
        driver.waitUntil("login_success", 15_000) { loginSuccesses().isNotEmpty().takeIf { it } }
        driver.waitFor(1000)

        val logins = driver.server.received().filter { it.path == "/login/google" }
        assertEquals(1, logins.size)
        assertEquals("google-id-token-g-42", logins[0].param("idToken"))
        val success = loginSuccesses().single()
        assertEquals("Google", success.getString("type"))
        assertEquals(GatewayManager.getInstance().massToken, success.getJSONObject("data").getString("token"))
    }

    /** The account messages with action login_success that reached Unity. */
    private fun loginSuccesses(): List<JSONObject> =
        synchronized(UnityPlayer.messages) { UnityPlayer.messages.toList() }
            .map { JSONObject(it.substringAfter(' ')) }
            .filter { it.optString("moudle") == "account" }
            .mapNotNull { it.optJSONObject("data") }
            .filter { it.optString("action") == "login_success" }

}
