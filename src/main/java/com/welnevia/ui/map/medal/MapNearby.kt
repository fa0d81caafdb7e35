/*
 * Holds the list of markers carried in a nearby-map response's data field.
 */
package com.welnevia.ui.map.medal

data class MapNearby(
    val list: List<Marker>
)
