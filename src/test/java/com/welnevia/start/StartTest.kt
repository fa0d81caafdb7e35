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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
    fun startShowsTheSplashOverTheUnityViewAndBackExits() {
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

        driver.back()
        // The press pops the splash off the navigation stack; the activity finishing shows it
        // went on to Sdk.exit, whose channel SDK finishes the activity.
        assertTrue(driver.activity.isFinishing)
    }
}
