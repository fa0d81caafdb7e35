package com.welnevia.ui

import android.view.View
import com.unity3d.player.UnityPlayer
import com.welnevia.R
import com.welnevia.config.HttpConfig
import com.welnevia.gateway.GatewayManager
import com.welnevia.server.AccountRoutes
import com.welnevia.ui.post.GuestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The gateway and login jobs in the app as the start command starts it: the guest button, then the
 * login menu's e-mail screens driven by clicks and typing, and Unity's account messages; results
 * are read from the screens, the server stand-in and what reached Unity. One test: the app's login
 * and Unity's receivers live as long as the process, and a process is one test class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LoginFlowTest {

    @Test
    fun theLoginMenusPaths() {
        val app = GuestApp()
        val server = app.driver.server
        val gateway = server.lastRequest("/gateway")!!
        assertEquals("android", gateway.param("sys"))
        assertEquals("US", gateway.param("area"))
        assertEquals("https://api.game-server.example/app/", HttpConfig.API_URL_APP)
        assertEquals("https://api.game-server.example/go/", HttpConfig.BASE_URL_GO)
        assertTrue(GatewayManager.getGatewayJson().contains("api_url_app"))

        // The guest button: the platform's visitor login, then the game's; a new player has no
        // mould yet, so the guided role choose comes first and stays when Unity closes the splash.
        assertNotNull(server.lastRequest("/login/visitor"))
        assertNotNull(server.lastRequest("/app/login/channel"))
        assertEquals("https://cdn.game-server.example", HttpConfig.CND_URL)
        app.waitFor("role choose") { app.fragment<RoleChooseWelcomeFragment>() }
        app.handle("""account {"moudle":"account","data":{"action":"close_splash"}}""")
        app.driver.waitFor(1000)
        assertEquals(View.VISIBLE, app.activity.findViewById<View>(R.id.fragment_content).visibility)
        assertTrue(content(app) is RoleChooseWelcomeFragment)

        // Unity logs out: back to the login menu.
        app.handle("""account {"moudle":"account","data":{"action":"logout"}}""")
        app.waitFor("the login menu") { app.driver.findView("login_main_email_reg") }
        assertNull(content(app))
        assertEquals(View.GONE, app.activity.findViewById<View>(R.id.fragment_content).visibility)
        assertNull(GatewayManager.getInstance().mMassUserInfo)

        // E-mail register with the mailed code.
        val email = "reg${System.nanoTime()}@example.com"
        app.handle("click login_main_email_reg")
        app.handle("type bamboo_core_email_reg_et $email")
        app.handle("click bamboo_core_email_reg_get_code")
        val code = app.waitFor("the mailed code") { AccountRoutes.mailedCode(email) }
        app.handle("type bamboo_core_pw_et secret12")
        app.handle("type bamboo_core_email_reg_code_et $code")
        app.handle("click bamboo_core_email_reg_btn")
        app.waitFor("the e-mail login screen") { app.driver.findView("bamboo_core_email_forget_tv") }
        assertEquals(app.activity.getString(R.string.bamboo_core_register_success), ShadowToast.getTextOfLatestToast())
        assertNotNull(AccountRoutes.accountByEmail(email))

        // No e-mail: the screen's check, no request.
        app.handle("type bamboo_core_email_et")
        app.handle("type bamboo_core_pw_et secret12")
        app.handle("click bamboo_core_email_login_btn")
        val check = app.activity.getString(R.string.LP_Please_enter_a_valid_email_address)
        assertEquals(check, ShadowToast.getTextOfLatestToast())
        assertNull(server.lastRequest("/app/login/email"))

        // A wrong password: the server's message, the screen stays.
        app.handle("type bamboo_core_email_et $email")
        app.handle("type bamboo_core_pw_et wrong999")
        UnityPlayer.messages.clear()
        app.handle("click bamboo_core_email_login_btn")
        app.waitFor("the refusal") { ShadowToast.getTextOfLatestToast().takeIf { it != check } }
        assertEquals("Incorrect e-mail or password ${AccountRoutes.CODE_WRONG_PASSWORD}", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, app.activity.findViewById<View>(R.id.bamboo_core_email_loading_shade).visibility)
        assertTrue(UnityPlayer.messages.none { it.contains("login_success") })

        // Forget password: a new mailed code resets it.
        app.handle("click bamboo_core_email_forget_tv")
        app.handle("type bamboo_core_forget_email_et $email")
        app.handle("click bamboo_core_forget_get_code")
        val resetCode = app.waitFor("the second mailed code") { AccountRoutes.mailedCode(email)?.takeIf { it != code } }
        app.handle("type bamboo_core_forget_code_et $resetCode")
        app.handle("type bamboo_core_pw_et newpass2")
        app.handle("click bamboo_core_forget_btn")
        app.waitFor("the e-mail login screen") { app.driver.findView("bamboo_core_email_forget_tv") }
        assertEquals(app.activity.getString(R.string.bamboo_core_password_changed_succ), ShadowToast.getTextOfLatestToast())
        assertEquals("newpass2", AccountRoutes.accountByEmail(email)!!.password)

        // The e-mail login reaches Unity; the account module answers its login info.
        app.handle("type bamboo_core_email_et $email")
        app.handle("type bamboo_core_pw_et newpass2")
        app.handle("click bamboo_core_email_login_btn")
        val token = app.sentToUnity("login_success").getJSONObject("data").getString("token")
        assertEquals(AccountRoutes.accountByEmail(email)!!.userId, GatewayManager.getInstance().mMassUserInfo.userId)
        assertEquals(AccountRoutes.accountByEmail(email)!!.userId, AccountRoutes.accountByToken(token)!!.userId)
        app.handle("""account {"moudle":"account","data":{"action":"get_login_info"}}""")
        assertEquals(token, app.sentToUnity("get_login_info").getJSONObject("data").getString("token"))
    }

    private fun content(app: GuestApp) = app.activity.supportFragmentManager.findFragmentById(R.id.fragment_content)
}
