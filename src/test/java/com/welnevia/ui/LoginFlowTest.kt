package com.welnevia.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.mibelix.sdk.MainActivity
import com.unity3d.player.UnityPlayer
import com.welnevia.R
import com.welnevia.config.HttpConfig
import com.welnevia.gateway.GatewayManager
import com.welnevia.server.AccountRoutes
import com.welnevia.server.GameServer
import com.welnevia.ui.viewmodel.BambooViewModel
import com.selteto.common.net.HttpCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The gateway and login jobs through the running app: the activity starts against the server
 * stand-in, the login screens are driven by clicks and typing, and the results are read from the
 * screens, the stand-in's state and what reached Unity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LoginFlowTest {

    private lateinit var activity: FragmentActivity
    private lateinit var server: GameServer

    @Before
    fun startApp() {
        server = GameServer.start()
        GatewayManager.getInstance().apply {
            mMassUserInfo = null
            massToken = ""
            mRoleType = -1
        }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        UnityPlayer.messages.clear()
        // splash (first-frame timeout), loading, then the login menu once the gateway answered
        waitFor("the login menu") { navDestination() == R.id.loginMainFragment }
    }

    @Test
    fun gatewayFillsTheServerAddresses() {
        val gateway = server.lastRequest("/gateway")
        assertNotNull(gateway)
        assertEquals("android", gateway!!.param("sys"))
        assertEquals("US", gateway.param("area"))
        assertEquals("https://api.game-server.example/app/", HttpConfig.API_URL_APP)
        assertEquals("https://api.game-server.example/go/", HttpConfig.BASE_URL_GO)
        assertTrue(GatewayManager.getGatewayJson().contains("api_url_app"))
    }

    @Test
    fun guestLoginLeadsIntoTheRoleChooseGuide() {
        clickNav(R.id.login_main_guest_iv)
        waitFor("login complete") { viewModel().isLoginComplete.value == true }
        assertNotNull(server.lastRequest("/login/visitor"))
        assertNotNull(server.lastRequest("/app/login/channel"))
        val user = GatewayManager.getInstance().mMassUserInfo
        assertNotNull(user)
        assertEquals("https://cdn.game-server.example", HttpConfig.CND_URL)
        // a new player has no mould yet: the guided role choose comes first
        waitFor("role choose") { content() is RoleChooseWelcomeFragment }
        assertTrue(sentToUnity("login_success").getString("token").isNotEmpty())
        // Unity has loaded the scene: closing the splash keeps the role choose guide showing
        NativeInterface.nativeInterface.receiveData("account", """{"moudle":"account","data":{"action":"close_splash"}}""")
        idle(1000)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fragment_content).visibility)
        assertTrue(content() is RoleChooseWelcomeFragment)
    }

    @Test
    fun logoutFromTheRoleChooseGuideGoesBackToTheLoginMenu() {
        clickNav(R.id.login_main_guest_iv)
        waitFor("role choose") { content() is RoleChooseWelcomeFragment }
        idle(1000)
        NativeInterface.nativeInterface.receiveData("account", """{"moudle":"account","data":{"action":"logout"}}""")
        waitFor("the login menu") { navDestination() == R.id.loginMainFragment && content() == null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fragment_content).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bamboo_core_nav_view).visibility)
        assertEquals(null, GatewayManager.getInstance().mMassUserInfo)
    }

    @Test
    fun emailRegisterWithTheMailedCodeThenLogIn() {
        val email = "reg${System.nanoTime()}@example.com"
        clickNav(R.id.login_main_email_reg)
        assertTrue(navFragment() is EmailRegisterFragment)
        type(R.id.bamboo_core_email_reg_et, email)
        clickNav(R.id.bamboo_core_email_reg_get_code)
        val code = waitForValue("the mailed code") { AccountRoutes.mailedCode(email) }
        typeInPassword(R.id.bamboo_core_email_reg_password, "secret12")
        type(R.id.bamboo_core_email_reg_code_et, code)
        clickNav(R.id.bamboo_core_email_reg_btn)
        waitFor("the e-mail login screen") { navDestination() == R.id.emailLoginFragment }
        assertEquals(activity.getString(R.string.bamboo_core_register_success), ShadowToast.getTextOfLatestToast())
        assertNotNull(AccountRoutes.accountByEmail(email))

        type(R.id.bamboo_core_email_et, email)
        typeInPassword(R.id.bamboo_core_email_password, "secret12")
        clickNav(R.id.bamboo_core_email_login_btn)
        waitFor("login complete") { viewModel().isLoginComplete.value == true }
        assertEquals(AccountRoutes.accountByEmail(email)!!.userId, GatewayManager.getInstance().mMassUserInfo.userId)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val email = registerByApi("secret12")
        clickNav(R.id.login_main_email_login)
        type(R.id.bamboo_core_email_et, email)
        typeInPassword(R.id.bamboo_core_email_password, "wrong999")
        clickNav(R.id.bamboo_core_email_login_btn)
        waitFor("the refusal") { server.lastRequest("/app/login/email") != null && ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Incorrect e-mail or password ${AccountRoutes.CODE_WRONG_PASSWORD}", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, navFragment()!!.requireView().findViewById<View>(R.id.bamboo_core_email_loading_shade).visibility)
        assertTrue(viewModel().isLoginComplete.value != true)
    }

    @Test
    fun emptyEmailShowsTheCheckMessage() {
        clickNav(R.id.login_main_email_login)
        typeInPassword(R.id.bamboo_core_email_password, "secret12")
        clickNav(R.id.bamboo_core_email_login_btn)
        assertEquals(activity.getString(R.string.LP_Please_enter_a_valid_email_address), ShadowToast.getTextOfLatestToast())
        assertNull(server.lastRequest("/app/login/email"))
    }

    @Test
    fun forgetPasswordResetsIt() {
        val email = registerByApi("oldpass1")
        clickNav(R.id.login_main_email_login)
        clickNav(R.id.bamboo_core_email_forget_tv)
        assertTrue(navFragment() is ForgetPasswordFragment)
        type(R.id.bamboo_core_forget_email_et, email)
        val registerCode = AccountRoutes.mailedCode(email)
        clickNav(R.id.bamboo_core_forget_get_code)
        val code = waitForValue("the mailed code") { AccountRoutes.mailedCode(email)?.takeIf { it != registerCode } }
        type(R.id.bamboo_core_forget_code_et, code)
        typeInPassword(R.id.bamboo_core_forget_pw_ll, "newpass2")
        clickNav(R.id.bamboo_core_forget_btn)
        waitFor("the e-mail login screen") { navDestination() == R.id.emailLoginFragment }
        assertEquals(activity.getString(R.string.bamboo_core_password_changed_succ), ShadowToast.getTextOfLatestToast())
        assertEquals("newpass2", AccountRoutes.accountByEmail(email)!!.password)
    }

    @Test
    fun accountModuleAnswersTheLoginInfo() {
        clickNav(R.id.login_main_guest_iv)
        waitFor("login complete") { viewModel().isLoginComplete.value == true }
        NativeInterface.nativeInterface.receiveData("account", """{"moudle":"account","data":{"action":"get_login_info"}}""")
        idle(200)
        val info = sentToUnity("get_login_info")
        assertEquals(GatewayManager.getInstance().massToken, info.getString("token"))
    }

    @Test
    fun storedLoginGoesThroughLoadingIntoTheGame() {
        val email = registerByApi("secret12")
        AccountRoutes.accountByEmail(email)!!.mouldId = "m1"
        clickNav(R.id.login_main_email_login)
        type(R.id.bamboo_core_email_et, email)
        typeInPassword(R.id.bamboo_core_email_password, "secret12")
        clickNav(R.id.bamboo_core_email_login_btn)
        waitFor("login complete") { viewModel().isLoginComplete.value == true }

        // the app is opened again: the stored login is resumed behind the loading screen
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the loading screen") { content() is UnityLoadingFragment }
        waitFor("the stored login") { viewModel().isLoginComplete.value == true }
        assertNotNull(server.lastRequest("/app/login/token"))
        NativeInterface.nativeInterface.receiveData("account", """{"moudle":"account","data":{"action":"loading_progress","progress":50,"text":"Scene"}}""")
        idle(300)
        assertEquals("Scene", content()!!.requireView().findViewById<TextView>(R.id.bamboo_core_splash_detail).text.toString())
        NativeInterface.nativeInterface.receiveData("account", """{"moudle":"account","data":{"action":"close_splash"}}""")
        idle(1000)
        assertNull(content())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fragment_content).visibility)
    }

    /** An account made through the app's own calls, the code read from the stand-in's outbox. */
    private fun registerByApi(password: String): String {
        val email = "acc${System.nanoTime()}@example.com"
        var done = false
        GatewayManager.getInstance().sendEmailCode(email, object : HttpCallback {
            override fun onSuccess(json: String?) {
                done = true
            }

            override fun onFail(code: Int, msg: String?) {
                done = true
            }
        })
        waitFor("the code request") { done }
        done = false
        GatewayManager.getInstance().emailRegister(email, AccountRoutes.mailedCode(email), password, object : HttpCallback {
            override fun onSuccess(json: String?) {
                done = true
            }

            override fun onFail(code: Int, msg: String?) {
                done = true
            }
        })
        waitFor("the register request") { done }
        assertNotNull(AccountRoutes.accountByEmail(email))
        return email
    }

    private fun viewModel() = ViewModelProvider(activity)[BambooViewModel::class.java]

    private fun content(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_content)

    private fun navHost() = activity.supportFragmentManager.findFragmentById(R.id.bamboo_core_nav_view) as NavHostFragment

    private fun navDestination(): Int? = navHost().navController.currentDestination?.id

    private fun navFragment(): Fragment? = navHost().childFragmentManager.primaryNavigationFragment

    private fun clickNav(id: Int) {
        navFragment()!!.requireView().findViewById<View>(id).performClick()
        idle(500)
    }

    private fun type(id: Int, text: String) {
        navFragment()!!.requireView().findViewById<EditText>(id).setText(text)
    }

    private fun typeInPassword(layoutId: Int, text: String) {
        navFragment()!!.requireView().findViewById<View>(layoutId).findViewById<EditText>(R.id.bamboo_core_pw_et).setText(text)
    }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** Requests run on the SDK's threads; the main looper is stepped while waiting for them. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; nav=${navDestination()?.let { activity.resources.getResourceEntryName(it) }} content=${content()} toast=${ShadowToast.getTextOfLatestToast()}")
            Thread.sleep(20)
            idle(100)
        }
    }

    private fun <T> waitForValue(what: String, value: () -> T?): T {
        var result: T? = null
        waitFor(what) { value().also { result = it } != null }
        return result!!
    }

    /** The data of the first account message with this action that reached Unity. */
    private fun sentToUnity(action: String): JSONObject {
        var found: JSONObject? = null
        waitFor("$action sent to Unity") {
            synchronized(UnityPlayer.messages) { UnityPlayer.messages.toList() }.forEach { line ->
                val json = JSONObject(line.substringAfter(' '))
                val data = json.optJSONObject("data")
                if (json.optString("moudle") == "account" && data?.optString("action") == action) found = data.optJSONObject("data")
            }
            found != null
        }
        return found!!
    }
}
