/*
 * Gson-mapped map marker with type, id, name, icon, visibility flag, coordinates and optional
 * child entries.
 */
package com.welnevia.ui.map.medal

import com.google.gson.annotations.SerializedName

data class Marker(
    @SerializedName("data_type")val dataType: Int,
    @SerializedName("data_id") val dataId: String,
    @SerializedName("data_name")val dataName: String,
    @SerializedName("data_icon")val dataIcon: String,
    @SerializedName("is_show")val isShow: Boolean,
    @SerializedName("lat")val lat: Double,
    @SerializedName("lon")val lon: Double,
    val child: List<Child>?,
)
