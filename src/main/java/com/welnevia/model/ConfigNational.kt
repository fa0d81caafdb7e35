/*
 * Gson-mapped national area entry whose snake_case JSON keys map to camelCase properties, with
 * every field, including is_open and sticky, held as a string.
 */
package com.welnevia.model

import com.google.gson.annotations.SerializedName

data class ConfigNational(
  val id: String,
  @SerializedName("area_code") val areaCode: String,
  @SerializedName("area_name") val areaName: String,
  @SerializedName("area_icon") val areaIcon: String,
  @SerializedName("area_icon_square") val areaIconSquare: String,
  @SerializedName("is_open") val isOpen: String,
  @SerializedName("sticky") val sticky: String,
)
