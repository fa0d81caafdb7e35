/*
 * Gson-mapped area record whose areacode and asnumber JSON keys map to camelCase properties.
 */
package com.welnevia.model

import com.google.gson.annotations.SerializedName

data class Area (
  @SerializedName("areacode") val areaCode: String = "",
  @SerializedName("asnumber") val asNumber: String = "",
  val city: String = "",
  val country: String = "",
  val province: String = ""
)
