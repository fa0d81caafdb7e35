// Stand-in for the game server's map endpoints (routes of the GameServer stand-in): maps/near
// answers with the users and rooms it holds and the posts of the post stand-in (PostRoutes) made
// at a place, inside the asked area (folding close ones of a kind), and maps/near and
// maps/updatePosition keep each player's position and show_position setting, all in memory. It
// starts with a few places around HOME_LAT/HOME_LON.
package com.welnevia.server

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

class MapRoutes : GameServer.Routes {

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

    /** What a player last sent to maps/near or maps/updatePosition. */
    data class Position(val lat: Double?, val lon: Double?, val showPosition: Boolean)

    override fun register(server: GameServer) {
        // Served by the api host's go service (api_url_app_go of the gateway stand-in).
        for (path in paths) {
            server.route("POST", "/go/$path") { request ->
                GameServer.Response(200, "application/json; charset=utf-8",
                    handle(path, request.headers.mapKeys { it.key.lowercase() }, request.form))
            }
        }
    }

    companion object {
        const val HOME_LAT = 1.2903
        const val HOME_LON = 103.8520

        val places: MutableList<Place> = java.util.Collections.synchronizedList(mutableListOf(
            Place(1, "200001", "Mia", "", HOME_LAT + 0.0030, HOME_LON - 0.0020),
            Place(1, "200002", "Leo", "", HOME_LAT + 0.00305, HOME_LON - 0.00195),
            Place(2, "room-1", "Night Cafe", "", HOME_LAT - 0.0035, HOME_LON + 0.0025),
        ))

        /** Latest position and setting per token. */
        val positions: MutableMap<String, Position> = java.util.concurrent.ConcurrentHashMap()

        /** The endpoints, under the go service. */
        val paths = listOf("maps/near", "maps/updatePosition")

        /**
         * Answers one request: [path] one of [paths], [headers] with lower-case names, [form] the
         * url-encoded body. The body the server sends back.
         */
        fun handle(path: String, headers: Map<String, String>, form: Map<String, String>): String = when (path) {
            "maps/near" -> near(headers["bearer"].orEmpty(), form)
            "maps/updatePosition" -> updatePosition(form)
            else -> error(404, "not found")
        }

        private fun error(code: Int, message: String) =
            JSONObject().put("code", code).put("message", message).toString()

        private fun ok(data: Any?) =
            JSONObject().put("code", 0).put("message", "success").put("data", data ?: JSONObject.NULL).toString()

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
            val posts = PostRoutes.placed().map { Place(3, it.postId, "", "", it.lat, it.lon) }
            val inArea = synchronized(places) {
                (places + posts).filter { p ->
                    p.lat in south..north &&
                        (if (west <= east) p.lon in west..east else p.lon >= west || p.lon <= east) &&
                        (kinds.isEmpty() || p.type in kinds)
                }
            }
            // Places of one kind within about 64 px of each other at this zoom fold into the first.
            val groups = LinkedHashMap<Triple<Int, Long, Long>, MutableList<Place>>()
            val world = 256.0 * 2.0.pow(zoom)
            for (p in inArea) {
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
}
