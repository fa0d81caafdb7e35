package com.welnevia.ui.map

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.MapView
import com.selteto.common.helper.SPHelper
import com.selteto.common.model.MassUserInfo
import com.welnevia.config.HttpConfig
import com.welnevia.config.setMassUserToken
import com.welnevia.gateway.GatewayManager
import com.welnevia.server.AccountRoutes
import com.welnevia.server.MapRoutes
import com.welnevia.ui.R
import com.welnevia.ui.input.UnityHost
import com.welnevia.ui.input.UnityHost.awaitSent
import com.welnevia.ui.input.UnityHost.awaitTrue
import com.welnevia.ui.input.UnityHost.idle
import com.welnevia.ui.input.UnityHost.send
import com.welnevia.datareceiver.DataReceiver
import com.welnevia.ui.NativeInterface
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The map module: Unity's map messages, the map screen, its markers and its settings panel. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MapModuleTest {

    private lateinit var activity: FragmentActivity
    private val here = MapRoutes.HOME_LAT to MapRoutes.HOME_LON
    private val token = "map-test-token"

    @Before
    fun setUp() {
        MapRoutes.places.clear()
        MapRoutes.positions.clear()
        MapRoutes.places += MapRoutes.Place(1, "u1", "Ann", "", here.first + 0.0004, here.second)
        MapRoutes.places += MapRoutes.Place(2, "r1", "Cafe", "", here.first - 0.0004, here.second + 0.0004)
        MapRoutes.places += MapRoutes.Place(3, "p1", "", "", here.first, here.second - 0.0004)
        MapRoutes.places += MapRoutes.Place(1, "far", "Faraway", "", here.first + 1.0, here.second)
        activity = UnityHost.start()
        HttpConfig.BASE_URL_GO = "https://${AccountRoutes.API_HOST}/go/"
        setMassUserToken(token)
        GatewayManager.getInstance().mMassUserInfo =
            MassUserInfo("me", "Me", "", "", "", "", "", "", 0, 0, 0, "", 0L, "", "", "")
    }

    @After
    fun tearDown() {
        send("map", """{"action":"destroy"}""")
    }

    private fun grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private fun locationManager() = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun placeHost() {
        val lm = shadowOf(locationManager())
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = here.first
            longitude = here.second
            accuracy = 5f
            time = System.currentTimeMillis()
        })
    }

    private fun mapFragment(): MapFragment? =
        activity.supportFragmentManager.fragments.filterIsInstance<MapFragment>().firstOrNull()

    private fun mapView(): MapView = activity.findViewById(R.id.map_view)

    /** The marker icon views the map shows, by their name ("posts" for a posts marker, "me" for the own one). */
    private fun markerViews(): Map<String, View> {
        val map = mapView()
        return (0 until map.childCount).map { map.getChildAt(it) }.associateBy { v ->
            v.findViewById<TextView>(R.id.map_marker_user_name)?.text?.toString()
                ?: v.findViewById<TextView>(R.id.map_marker_room_name)?.text?.toString()
                ?: if (v.findViewById<View>(R.id.map_marker_picture_pic) != null) "posts" else "me"
        }
    }

    private fun openMap() {
        grantLocation()
        placeHost()
        send("map", """{"action":"create"}""")
        awaitTrue("markers near the host") { markerViews().keys.containsAll(listOf("Ann", "Cafe", "posts")) }
    }

    @Test
    fun createShowsTheStandInsMarkersNearTheHost() {
        openMap()
        assertEquals(View.VISIBLE, activity.findViewById<View>(com.welnevia.R.id.fragment_content).visibility)
        assertFalse(markerViews().containsKey("Faraway"))
        assertTrue(markerViews().containsKey("me"))
        val me = MapRoutes.positions.getValue(token)
        assertEquals(here.first, me.lat!!, 1e-6)
        assertEquals(here.second, me.lon!!, 1e-6)
        // a second create keeps the one map
        send("map", """{"action":"create"}""")
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is MapFragment })
    }

    @Test
    fun showHideAndProgressHud() {
        openMap()
        send("map", """{"action":"hide"}""")
        assertTrue(mapFragment()!!.isHidden)
        send("map", """{"action":"show"}""")
        assertFalse(mapFragment()!!.isHidden)
        send("map", """{"action":"showProgressHUD"}""")
        assertEquals(View.VISIBLE, activity.findViewById<View>(com.welnevia.R.id.bamboo_core_net_shade).visibility)
        send("map", """{"action":"hideProgressHUD"}""")
        assertNull(activity.findViewById<View>(com.welnevia.R.id.bamboo_core_net_shade))
    }

    @Test
    fun destroyClosesTheMap() {
        openMap()
        send("map", """{"action":"destroy"}""")
        assertNull(mapFragment())
        assertEquals(View.GONE, activity.findViewById<View>(com.welnevia.R.id.fragment_content).visibility)
        // a later create builds a new map
        send("map", """{"action":"create"}""")
        assertNotNull(mapFragment())
    }

    @Test
    fun toolbarButtonsReachUnity() {
        openMap()
        activity.findViewById<View>(R.id.map_back_iv).performClick()
        assertTrue(awaitSent("\"back\"").contains("\"moudle\":\"map\""))
        activity.findViewById<View>(R.id.map_take_pic_iv).performClick()
        assertTrue(awaitSent("send_post").contains("\"moudle\":\"map\""))
        activity.findViewById<View>(R.id.map_location_iv).performClick()
        idle(100)
        assertEquals(1, mapView().let { m -> (0 until m.childCount).count { m.getChildAt(it).findViewById<View>(R.id.map_marker_me_icon) != null } })
    }

    @Test
    fun markerClicksGoToThePostModuleOrToUnity() {
        openMap()
        markerViews().getValue("Ann").performClick()
        assertTrue(awaitSent("click_marker").contains("\"data_id\":\"u1\""))

        // What reaches the post module, recorded in its place.
        val toPost = mutableListOf<String>()
        val receivers = NativeInterface::class.java.getDeclaredField("dataReceiverMap").apply { isAccessible = true }
            .get(NativeInterface.nativeInterface) as MutableMap<String, DataReceiver>
        val post = receivers.getValue("post")
        receivers["post"] = object : DataReceiver {
            override fun moduleName() = "post"
            override fun receiver(data: String) { toPost += data }
        }
        try {
            markerViews().getValue("posts").performClick()
            awaitTrue("show_post_list reached the post module") { toPost.isNotEmpty() }
        } finally {
            receivers["post"] = post
        }
        val message = JSONObject(toPost.single())
        assertEquals("show_post_list", message.getString("action"))
        assertEquals("p1", message.getJSONObject("data").getString("data_id"))
        assertEquals(0, message.getJSONObject("data").getJSONArray("child").length())
    }

    @Test
    fun settingsPanelHidesMarkerKindsAndReachesTheServer() {
        openMap()
        activity.findViewById<View>(R.id.map_setting_iv).performClick()
        idle(100)
        val users = activity.findViewById<CheckBox>(R.id.map_set_user_cb)
        assertTrue(users.isChecked)
        users.performClick()
        idle(100)
        assertFalse(markerViews().containsKey("Ann"))
        assertTrue(markerViews().containsKey("Cafe"))
        assertFalse(SPHelper.get(KEY_MAP_SET_SHOW_USER, true))

        val hiding = activity.findViewById<CheckBox>(R.id.map_set_hiding_cb)
        val before = MapRoutes.positions.getValue(token).showPosition
        hiding.performClick()
        awaitTrue("setting reached the server") { MapRoutes.positions.getValue(token).showPosition != before }

        // back closes the panel; a later back press meets no stale handler of the panel
        activity.onBackPressedDispatcher.onBackPressed()
        idle(100)
        assertNull(activity.findViewById<View>(R.id.map_setting_root))
        activity.onBackPressedDispatcher.onBackPressed()
        idle(100)
    }

    @Test
    fun serverRefusalIsShownAsAToast() {
        setMassUserToken("")
        grantLocation()
        placeHost()
        send("map", """{"action":"create"}""")
        awaitTrue("refusal toast") { ShadowToast.getTextOfLatestToast() == "token required 401" }
        assertFalse(markerViews().containsKey("Ann"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.map_pb).visibility)
    }

    @Test
    fun refusedPermissionSendsBack() {
        placeHost()
        send("map", """{"action":"create"}""")
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        UnityHost.answerPermissionRequest(activity, granted = false)
        // Refused: the explanation dialog; closing it sends Unity back.
        ShadowDialog.getLatestDialog().findViewById<View>(com.welnevia.R.id.bamboo_permission_close).performClick()
        assertTrue(awaitSent("\"back\"").contains("\"moudle\":\"map\""))
    }

    @Test
    fun locationOffOffersTheSettings() {
        grantLocation()
        val lm = shadowOf(locationManager())
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        send("map", """{"action":"create"}""")
        ShadowDialog.getLatestDialog().findViewById<View>(com.welnevia.R.id.bamboo_permission_btn).performClick()
        val started: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.action)
    }
}
