/*
 * Gson-mapped pair of a data type code and a data id, nested under Marker.
 */
package com.welnevia.ui.map.medal

import com.google.gson.annotations.SerializedName

data class Child(
    @SerializedName("data_type") val dataType: Int,
    @SerializedName("data_id") val dataId: String,
)
