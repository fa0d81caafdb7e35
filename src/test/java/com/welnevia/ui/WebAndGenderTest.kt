package com.welnevia.ui

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.mibelix.sdk.MainActivity
import com.welnevia.R
import com.welnevia.gateway.GatewayManager
import com.welnevia.server.GameServer
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The web view and gender choose screens, opened through their BambooFragmentManager entries.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WebAndGenderTest {

    private lateinit var activity: FragmentActivity

    @Before
    fun startApp() {
        GameServer.start()
        GatewayManager.getInstance().mRoleType = -1
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the start settles: splash, gateway, login menu
        val end = System.currentTimeMillis() + 15_000
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.bamboo_core_nav_view) as NavHostFragment
        while (navHost.navController.currentDestination?.id != R.id.loginMainFragment) {
            if (System.currentTimeMillis() > end) throw AssertionError("no login menu")
            Thread.sleep(20)
            idle(100)
        }
    }

    @Test
    fun webViewShowsThePageWithItsTitleAndBackCloses() {
        // in the game: the native screens are closed
        hideFragment(activity)
        idle(500)
        val url = "https://api.game-server.example/app/help.html"
        showWebViewFragment(activity, url, "Help")
        idle(500)
        val page = content() as WebViewFragment
        assertEquals("Help", page.requireView().findViewById<TextView>(R.id.game_sdk_web_title).text.toString())
        assertEquals(url, shadowOf(page.requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        page.requireView().findViewById<View>(R.id.game_sdk_webview_back).performClick()
        idle(500)
        assertTrue(content() !is WebViewFragment)
    }

    @Test
    fun genderChooseShowsBothChoicesAndThePickReachesTheLoading() {
        showGenderChooseFragment()
        idle(1000)
        val page = content() as GenderChooseFragment
        val pager = page.requireView().findViewById<BannerViewPager<Int>>(R.id.gender_choose_pager)
        assertEquals(1, pager.currentItem)
        page.requireView().findViewById<View>(R.id.gender_choose_male).performClick()
        idle(500)
        assertEquals(0, pager.currentItem)
        page.requireView().findViewById<View>(R.id.gender_choose_confirm).performClick()
        idle(500)
        assertEquals(1, GatewayManager.getRoleType())
        assertTrue(content() is UnityLoadingFragment)
    }

    private fun content(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_content)

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }
}
