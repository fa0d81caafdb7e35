package com.welnevia.ui.map

import com.welnevia.server.MapRoutes
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The map endpoints of the server stand-in: the area, folding, tokens and kept settings. */
class MapRoutesTest {

    private val area = mapOf(
        "top_left_lat" to "1.30", "top_left_long" to "103.84",
        "bottom_right_lat" to "1.28", "bottom_right_long" to "103.86",
        "lat" to "1.29", "long" to "103.85", "zoom_level" to "15", "show_position" to "true", "data_type" to "",
    )

    @Before
    fun setUp() {
        MapRoutes.places.clear()
        MapRoutes.positions.clear()
        MapRoutes.places += MapRoutes.Place(1, "a", "A", "", 1.29, 103.85)
        MapRoutes.places += MapRoutes.Place(1, "b", "B", "", 1.29001, 103.85001)
        MapRoutes.places += MapRoutes.Place(2, "r", "R", "", 1.29001, 103.85001)
        MapRoutes.places += MapRoutes.Place(3, "out", "", "", 1.40, 103.85)
    }

    private fun near(token: String = "t", form: Map<String, String> = area) =
        JSONObject(MapRoutes.handle("maps/near", mapOf("bearer" to token), form))

    @Test
    fun nearListsThePlacesInTheAreaAndFoldsCloseOnesOfAKind() {
        val list = near().getJSONObject("data").getJSONArray("list")
        assertEquals(2, list.length())
        val user = list.getJSONObject(0)
        assertEquals("a", user.getString("data_id"))
        assertEquals("b", user.getJSONArray("child").getJSONObject(0).getString("data_id"))
        assertEquals("r", list.getJSONObject(1).getString("data_id"))
        assertEquals(0, list.getJSONObject(1).getJSONArray("child").length())
        assertEquals(1.29, MapRoutes.positions.getValue("t").lat!!, 0.0)
    }

    @Test
    fun nearNeedsATokenAndAnArea() {
        assertEquals(401, near(token = "").getInt("code"))
        assertEquals(400, near(form = area - "zoom_level").getInt("code"))
    }

    @Test
    fun updatePositionKeepsTheSettingAndTheLastPosition() {
        near()
        val answer = JSONObject(MapRoutes.handle("maps/updatePosition", emptyMap(), mapOf("token" to "t", "show_position" to "false")))
        assertEquals(0, answer.getInt("code"))
        val kept = MapRoutes.positions.getValue("t")
        assertFalse(kept.showPosition)
        assertEquals(103.85, kept.lon!!, 0.0)
        assertTrue(JSONObject(MapRoutes.handle("maps/updatePosition", emptyMap(), emptyMap())).getInt("code") != 0)
    }
}
