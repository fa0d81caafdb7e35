package com.welnevia.ui

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.welnevia.R
import com.welnevia.gateway.GatewayManager
import com.welnevia.ui.post.GuestApp
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The web view and gender choose screens in the app as the start command starts it, opened by the
 * game's scripts through their public BambooFragmentManager calls (the start command's `call`).
 * One test: Unity's receivers and the login live as long as the process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WebAndGenderTest {

    @Test
    fun webViewThenGenderChoose() {
        val app = GuestApp()
        // in the game: the native screens are closed
        app.handle("call com.welnevia.ui.BambooFragmentManagerKt.hideFragment(activity)")
        val url = "https://api.game-server.example/app/help.html"
        app.handle("call com.welnevia.ui.BambooFragmentManagerKt.showWebViewFragment(activity, \"$url\", \"Help\")")
        val page = app.waitFor("the web view") { content(app) as? WebViewFragment }.requireView()
        assertEquals("Help", page.findViewById<TextView>(R.id.game_sdk_web_title).text.toString())
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        app.handle("click game_sdk_webview_back")
        app.driver.waitFor(500)
        assertTrue(content(app) !is WebViewFragment)

        // Gender choose: female first, male picked; confirm keeps role type 1 and shows loading.
        app.handle("call com.welnevia.ui.BambooFragmentManagerKt.showGenderChooseFragment()")
        val pager = app.waitFor("gender choose") { content(app) as? GenderChooseFragment }.requireView()
            .findViewById<BannerViewPager<Int>>(R.id.gender_choose_pager)
        app.driver.waitFor(500)
        assertEquals(1, pager.currentItem)
        app.handle("click gender_choose_male")
        assertEquals(0, pager.currentItem)
        app.handle("click gender_choose_confirm")
        assertEquals(1, GatewayManager.getRoleType())
        assertTrue(content(app) is UnityLoadingFragment)
    }

    private fun content(app: GuestApp) = app.activity.supportFragmentManager.findFragmentById(R.id.fragment_content)
}
