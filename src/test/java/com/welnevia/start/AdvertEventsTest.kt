/*
 * Checks that analytics and attribution data reach the right places. Events passed to the SDK's
 * taEvent must arrive at Facebook and Firebase under the names the advert module maps them to. A
 * guest login must set the Sensors Data login id and an account logout must clear it. A link's
 * deep_link_value must reach GatewayManager. Each test starts the app through AppDriver and reads
 * the events or state the analytics classes record.
 */
package com.welnevia.start

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.selteto.common.Common
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.welnevia.Sdk
import com.welnevia.dev.AppDriver
import com.welnevia.gateway.GatewayManager
import com.welnevia.ui.NativeInterface
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Analytics and attribution (J30): Sdk.taEvent reaches each configured service under the name the
 * advert module maps it to; the deep link value of a link that opens the app reaches GatewayManager.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AdvertEventsTest {

    @Test
    fun eventsReachFacebookAndFirebaseUnderTheirMappedNames() {
        // Starting the app runs the SDK setup; the event lists are cleared afterwards so that
        // anything logged during start does not count.
        AppDriver()
        AppEventsLogger.events.clear()
        val firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())
        firebase.events.clear()

        Sdk.getInstance().taEvent("bamboo_login_success", JSONObject().put("open_id", "u-42"))
        // single fails if the login event is forwarded zero times or more than once.
        val fb = AppEventsLogger.events.single { it.name == "fb_account_login" }
        assertEquals("u-42", fb.params.getString("open_id"))
        assertEquals("u-42", firebase.events.single { it.name == "login" }.params.getString("open_id"))

        // Purchases go to Facebook as its purchase event with value and currency.
        Sdk.getInstance().taEvent("bamboo_pay_success", JSONObject()
            .put("item_id", "gem_60").put("money", 499).put("currency", "USD").put("order_id", "o-1"))
        val purchase = AppEventsLogger.events.single { it.name == "fb_mobile_purchase" }
        assertEquals("gem_60", purchase.params.getString("fb_content_id"))
        // The money property of 499 arrives as Facebook's _valueToSum, read as a double.
        assertEquals(499.0, purchase.params.getDouble("_valueToSum"), 0.0)

        // An event with no mapping reaches neither; null properties are allowed.
        val fbCount = AppEventsLogger.events.size
        val firebaseCount = firebase.events.size
        // Counts are taken before and compared after, so an unmapped event with null properties
        // must neither throw nor add an event.
        Sdk.getInstance().taEvent("bamboo_settings_open", null)
        assertEquals(fbCount, AppEventsLogger.events.size)
        assertEquals(firebaseCount, firebase.events.size)
    }

    @Test
    fun aLoginAndALogoutReachTheAnalytics() {
        val driver = AppDriver()
        driver.waitFor(3000)
        driver.click("login_main_guest_iv")
        // Polls up to 300 times at 100 ms, about 30 seconds of simulated time, for the guest login
        // to fill in the user info.
        for (i in 0 until 300) {
            if (Common.get().userInfo != null) break
            driver.waitFor(100)
        }
        val openId = Common.get().userInfo.openId
        assertTrue(openId.isNotEmpty())
        assertEquals(openId, SensorsDataAPI.sharedInstance().loginId)
        // Delivers a logout the way Unity does, through NativeInterface, with the same moudle key
        // the other tests read from Unity messages.
        NativeInterface.nativeInterface.receiveData("account", """{"moudle":"account","data":{"action":"logout"}}""")
        driver.settle()
        assertEquals(null, SensorsDataAPI.sharedInstance().loginId)
    }

    @Test
    fun deepLinkValueOfALinkReachesGatewayManager() {
        val driver = AppDriver()
        driver.waitFor(3000)
        // The link command opens the running activity with a VIEW intent, and its deep_link_value
        // query parameter is what GatewayManager must keep.
        driver.handle("link welnevia://open?deep_link_value=spring_event")
        driver.waitFor(500)
        assertEquals("spring_event", GatewayManager.peekGoogleAdsDeepLinkValue())
    }
}
