package com.welnevia.ui

import android.view.View
import android.widget.TextView
import com.unity3d.player.UnityPlayer
import com.welnevia.R
import com.welnevia.gateway.GatewayManager
import com.welnevia.server.AccountRoutes
import com.welnevia.ui.post.GuestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A stored login (J2): the player logged in before and opens the app again (the start command's
 * `restart`); the login is resumed behind the loading screen, which shows Unity's progress until
 * Unity closes the splash in the game. A class of its own: the login stays for the process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StoredLoginTest {

    @Test
    fun storedLoginGoesThroughLoadingIntoTheGame() {
        val app = GuestApp()
        app.waitFor("the role choose guide") { app.fragment<RoleChooseWelcomeFragment>() }
        app.driver.waitFor(1000)
        // the player has made a role in the game, so no role choose comes
        AccountRoutes.accountByToken(GatewayManager.getInstance().massToken)!!.mouldId = "m1"
        UnityPlayer.messages.clear()
        app.handle("restart")
        app.waitFor("the loading screen") { content(app) as? UnityLoadingFragment }
        val success = app.sentToUnity("login_success")
        assertEquals("Token", success.getString("type"))
        assertEquals(app.me, AccountRoutes.accountByToken(success.getJSONObject("data").getString("token"))!!.userId)
        assertNotNull(app.driver.server.lastRequest("/app/login/token"))

        app.handle("""account {"moudle":"account","data":{"action":"loading_progress","progress":50,"text":"Scene"}}""")
        app.waitFor("Unity's progress text") {
            content(app)?.view?.findViewById<TextView>(R.id.bamboo_core_splash_detail)?.text?.toString()?.takeIf { it == "Scene" }
        }
        app.handle("""account {"moudle":"account","data":{"action":"close_splash"}}""")
        app.waitFor("the game") { true.takeIf { content(app) == null } }
        assertEquals(View.GONE, app.activity.findViewById<View>(R.id.fragment_content).visibility)
    }

    private fun content(app: GuestApp) = app.activity.supportFragmentManager.findFragmentById(R.id.fragment_content)
}
