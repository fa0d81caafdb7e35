package com.welnevia.start

import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import com.mibelix.game.BamBooUnityPlayerProxyActivity
import com.unity3d.player.UnityPlayer
import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.WelneViaApplication
import com.welnevia.dev.AppDriver
import com.welnevia.ui.NativeInterface
import com.welnevia.ui.showWebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The start (J1) as the start command does it: the Application and launcher from the manifest.
 * One test: the shell starts once per process (GatewayManager), and a process is one test class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {

    @Test
    fun startShowsTheSplashThenTheLoginMenuAndBackExits() {
        val driver = AppDriver()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is com.mibelix.sdk.GameApplication)
        assertSame(app, WelneViaApplication.instance)
        // The activity handed itself to the SDK.
        assertSame(driver.activity, Sdk.getInstance().fragmentActivity)
        assertNotNull(Sdk.getInstance().gameWindowManager)
        assertNotNull(Sdk.getInstance().advertAdapter)
        assertEquals(BamBooUnityPlayerProxyActivity.UNITY_GAME_OBJECT, NativeInterface.nativeInterface.gameObject)
        val unityContent = driver.activity.findViewById<ViewGroup>(R.id.unity_content)
        assertTrue(unityContent.getChildAt(0) is UnityPlayer)
        // First screen: the splash in the navigation host.
        val navHost = driver.activity.supportFragmentManager.findFragmentById(R.id.bamboo_core_nav_view) as NavHostFragment
        assertEquals(R.id.startupFragment, navHost.navController.currentDestination!!.id)

        // With no stored login, the login menu follows the splash once the gateway has answered.
        var waited = 0
        while (navHost.navController.currentDestination!!.id != R.id.loginMainFragment && waited < 15_000) {
            driver.waitFor(250)
            waited += 250
        }
        assertEquals(R.id.loginMainFragment, navHost.navController.currentDestination!!.id)
        assertTrue(driver.server.lastRequest("/gateway") != null)

        // A back press that closes a native screen leaves the game running.
        showWebViewFragment(driver.activity, "https://example.net/terms", "Terms")
        driver.settle()
        assertEquals("back", driver.back())
        assertNull(driver.findView("webview"))
        // With nothing left to close the press finishes the activity; Sdk.exit then ends the SDK
        // once, without the exception a second end gave.
        assertEquals("back: activity finishing", driver.back())
    }
}
