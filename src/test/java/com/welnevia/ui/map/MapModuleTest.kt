/*
 * Drives the map screen through the running app after a guest login. Each step sends a Unity-style
 * "map" message or a click line, then reads the result from three places: the views, the messages
 * captured on their way to Unity, and the positions recorded by MapRoutes. openMap and markerViews
 * share one lookup: the labels of the MapView's children, which the test uses to find and click
 * markers. A fresh GuestApp is built before the test and closed after it. The single test runs in
 * a fixed order, so each later step depends on the state the steps before it left behind.
 */
package com.welnevia.ui.map

import android.content.Context
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import com.selteto.common.helper.SPHelper
import com.welnevia.server.MapRoutes
import com.welnevia.ui.R
import com.welnevia.ui.post.GuestApp
import com.welnevia.ui.post.adapter.TopicPostAdapter
import com.welnevia.ui.post.fragment.PostListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The map (J14) after a guest login, driven by Unity's map messages: the markers the server
 * stand-in has near the device, marker clicks, the toolbar, the settings panel, and the location
 * settings offered when the device's location is off.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MapModuleTest {

    private lateinit var app: GuestApp

    @Before
    fun startApp() {
        app = GuestApp()
    }

    @After
    fun closeApp() {
        app.close()
    }

    /**
     * Takes the last MapFragment in the activity's fragment manager, so it is null once the map
     * has been removed; the back and destroy checks rely on that.
     */
    private fun mapFragment(): MapFragment? = app.fragment<MapFragment>()

    /** The marker icon views the map shows, by their name ("posts" for a posts marker, "me" for the own one). */
    private fun markerViews(): Map<String, View> {
        // Returns an empty map while no MapView is attached, so openMap's waitFor keeps polling
        // instead of failing.
        val map = app.activity.findViewById<MapView>(R.id.map_view) ?: return emptyMap()
        // The key is the user name if the child has one, else the room name, else "posts" when it
        // has a picture view, else "me". associateBy keeps only the last child for each key, so
        // two markers with the same label count as one.
        return (0 until map.childCount).map { map.getChildAt(it) }.associateBy { v ->
            v.findViewById<TextView>(R.id.map_marker_user_name)?.text?.toString()
                ?: v.findViewById<TextView>(R.id.map_marker_room_name)?.text?.toString()
                ?: if (v.findViewById<View>(R.id.map_marker_picture_pic) != null) "posts" else "me"
        }
    }

    private fun openMap() {
        app.handle("""map {"action":"create"}""")
        // containsAll lets extra markers through; the wait ends only once all four expected labels
        // are on the map together.
        app.waitFor("markers near the device") { markerViews().keys.takeIf { it.containsAll(listOf("Mia", "Night Cafe", "posts", "me")) } }
    }

    private fun backPress() {
        app.activity.onBackPressedDispatcher.onBackPressed()
        // settle runs the work the back press queued, so the assertions after backPress see the
        // resulting screen.
        app.driver.settle()
    }

    @Test
    fun mapShowsNearbyMarkersTakesClicksAndSettings() {
        openMap()
        assertEquals(View.VISIBLE, app.activity.findViewById<View>(com.welnevia.R.id.fragment_content).visibility)
        // single() fails unless the server holds exactly one position; the assertions below check
        // it matches MapRoutes' home coordinates to within 1e-6.
        val position = MapRoutes.positions.values.single()
        assertEquals(MapRoutes.HOME_LAT, position.lat!!, 1e-6)
        assertEquals(MapRoutes.HOME_LON, position.lon!!, 1e-6)
        app.handle("""map {"action":"create"}""")
        // A second create while the map is open must reuse it; exactly one MapFragment may exist.
        assertEquals(1, app.activity.supportFragmentManager.fragments.count { it is MapFragment })

        app.handle("""map {"action":"hide"}""")
        assertTrue(mapFragment()!!.isHidden)
        app.handle("""map {"action":"show"}""")
        assertFalse(mapFragment()!!.isHidden)
        app.handle("""map {"action":"showProgressHUD"}""")
        assertEquals(View.VISIBLE, app.activity.findViewById<View>(com.welnevia.R.id.bamboo_core_net_shade).visibility)
        app.handle("""map {"action":"hideProgressHUD"}""")
        // hideProgressHUD removes the shade view rather than hiding it, so the lookup returns
        // null.
        assertNull(app.activity.findViewById<View>(com.welnevia.R.id.bamboo_core_net_shade))

        app.handle("click map_back_iv")
        // The returned data is unused: the check is that sentToUnity's wait finds a "back" message
        // at all.
        app.sentToUnity("back")
        app.handle("click map_take_pic_iv")
        app.sentToUnity("send_post")
        markerViews().getValue("Mia").performClick()
        // Clicking Mia's marker must send click_marker carrying Mia's user id, 200001.
        assertEquals("200001", app.sentToUnity("click_marker").getJSONObject("data").getString("data_id"))

        app.handle("click map_setting_iv")
        val users = app.activity.findViewById<CheckBox>(R.id.map_set_user_cb)
        assertTrue(users.isChecked)
        // Unchecking the user box hides user markers, keeps room markers and saves false; the
        // default of true passed to get means an absent key would not make this assertion pass.
        users.performClick()
        app.driver.settle()
        assertFalse(markerViews().containsKey("Mia"))
        assertTrue(markerViews().containsKey("Night Cafe"))
        assertFalse(SPHelper.get(KEY_MAP_SET_SHOW_USER, true))
        // Re-checks the box, so later openMap calls again find Mia among the markers.
        users.performClick()
        app.handle("click map_set_hiding_cb")
        // The hiding box takes effect only once the server's recorded position has showPosition
        // false.
        app.waitFor("setting at the server") { MapRoutes.positions.values.single().takeIf { !it.showPosition } }
        // Back closes the panel; the next back is no longer the panel's and closes the map.
        backPress()
        assertNull(app.activity.findViewById<View>(R.id.map_setting_root))
        assertTrue(mapFragment()!!.isVisible)
        // With the panel gone, this back press closes the map itself.
        backPress()
        assertNull(mapFragment())

        // With the device's location off, a new map offers the location settings.
        app.handle("""map {"action":"destroy"}""")
        val locations = shadowOf(app.activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Robolectric's LocationManager shadow lets the test turn the GPS provider off, so the
        // next create sees location as off.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        app.handle("""map {"action":"create"}""")
        ShadowDialog.getLatestDialog().findViewById<View>(com.welnevia.R.id.bamboo_permission_btn).performClick()
        // nextStartedActivity takes the intent that the dialog's button started.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app.activity).nextStartedActivity.action)

        // Location on again: a post marker lists the posts made at its spot.
        app.handle("""map {"action":"destroy"}""")
        // GPS is on again before create, so openMap sees no dialog and waits only for the markers.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        openMap()
        markerViews().getValue("posts").performClick()
        val list = app.waitFor("post list") { app.fragment<PostListFragment>()?.view }
        val posts = app.waitFor("the posts") { list.findViewById<RecyclerView>(com.lorritix.videoflow.R.id.post_base_rv).adapter as? TopicPostAdapter }
        // The post marker opens a PostListFragment that lists posts 500001 and 500005, in that
        // order.
        assertEquals(listOf("500001", "500005"), posts.postDataList.map { it.postId })
    }
}
