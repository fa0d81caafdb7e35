// Stand-in for the game server's map endpoints (maps/near, maps/updatePosition), part of the
// loopback server stand-in: answers from in-memory places and keeps each player's reported
// position and show_position setting.
package com.welnevia.server

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

object MapRoutes {

    /** A user (1), room (2) or posts (3) on the map. */
    data class Place(
        val type: Int,
        val id: String,
        val name: String,
        val icon: String,
        val lat: Double,
        val lon: Double,
        val isShow: Boolean = true,
    )

    /** What a player last sent to maps/updatePosition (and maps/near). */
    data class Position(val lat: Double?, val lon: Double?, val showPosition: Boolean)

    val places: MutableList<Place> = java.util.Collections.synchronizedList(mutableListOf())

    /** Latest position and setting per token. */
    val positions: MutableMap<String, Position> = java.util.concurrent.ConcurrentHashMap()

    /** Paths this file answers, relative to the server root. */
    val paths = listOf("maps/near", "maps/updatePosition")

    /**
     * Answers one request: [path] without the leading slash, [headers] with lower-case names,
     * [form] the url-encoded body. The body the server sends back.
     */
    fun handle(path: String, headers: Map<String, String>, form: Map<String, String>): String = when (path.trimStart('/')) {
        "maps/near" -> near(headers["bearer"].orEmpty(), form)
        "maps/updatePosition" -> updatePosition(form)
        else -> error(404, "not found")
    }

    private fun error(code: Int, message: String) = JSONObject().put("code", code).put("message", message).toString()

    private fun ok(data: Any?) = JSONObject().put("code", 0).put("message", "success").put("data", data ?: JSONObject.NULL).toString()

    private fun near(token: String, form: Map<String, String>): String {
        if (token.isEmpty()) return error(401, "token required")
        val north = form["top_left_lat"]?.toDoubleOrNull()
        val west = form["top_left_long"]?.toDoubleOrNull()
        val south = form["bottom_right_lat"]?.toDoubleOrNull()
        val east = form["bottom_right_long"]?.toDoubleOrNull()
        val zoom = form["zoom_level"]?.toIntOrNull()
        if (north == null || west == null || south == null || east == null || zoom == null) {
            return error(400, "bad area")
        }
        positions[token] = Position(form["lat"]?.toDoubleOrNull(), form["long"]?.toDoubleOrNull(),
            form["show_position"].toBoolean())
        val kinds = form["data_type"].orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()
        val inBox = synchronized(places) {
            places.filter { p ->
                p.lat in south..north && (if (west <= east) p.lon in west..east else p.lon >= west || p.lon <= east) &&
                    (kinds.isEmpty() || p.type in kinds)
            }
        }
        // Places of one kind closer than about 64 px at this zoom fold into the first of them.
        val groups = LinkedHashMap<Triple<Int, Long, Long>, MutableList<Place>>()
        val world = 256.0 * 2.0.pow(zoom)
        for (p in inBox) {
            val x = (p.lon + 180.0) / 360.0 * world
            val s = sin(p.lat * PI / 180.0)
            val y = (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * world
            groups.getOrPut(Triple(p.type, floor(x / 64).toLong(), floor(y / 64).toLong())) { mutableListOf() }.add(p)
        }
        val list = JSONArray()
        for (group in groups.values) {
            val first = group.first()
            val child = JSONArray()
            group.drop(1).forEach { child.put(JSONObject().put("data_type", it.type).put("data_id", it.id)) }
            list.put(JSONObject()
                .put("data_type", first.type)
                .put("data_id", first.id)
                .put("data_name", first.name)
                .put("data_icon", first.icon)
                .put("is_show", first.isShow)
                .put("lat", first.lat)
                .put("lon", first.lon)
                .put("child", child))
        }
        return ok(JSONObject().put("list", list))
    }

    private fun updatePosition(form: Map<String, String>): String {
        val token = form["token"].orEmpty()
        if (token.isEmpty()) return error(401, "token required")
        val old = positions[token]
        positions[token] = Position(
            form["lat"]?.toDoubleOrNull() ?: old?.lat,
            form["long"]?.toDoubleOrNull() ?: old?.lon,
            form["show_position"].toBoolean(),
        )
        return ok(null)
    }
}
