/*
 * Holds a JSON response with a time window, a request id, nested temporary credentials and storage
 * target settings; the mutable fields can be filled in after parsing.
 */
package com.welnevia.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the two snake_case JSON keys into appId and endpointSuffix; the other fields match
 * their JSON keys by name.
 */
data class CosPower(
    val expiredTime: Long = 0,
    val requestId: String = "",
    val startTime: Long = 0,
    val credentials: Credentials,
    var responseTime: Long = 0,
    @SerializedName("app_id")
    var appId: String = "",
    var bucket: String = "",
    var region: String = "",
    @SerializedName("endpoint_suffix")
    var endpointSuffix :String =""
)
