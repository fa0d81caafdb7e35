/*
 * Gson maps an album's id, URL and display URL from snake_case JSON keys.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName

data class Album(
    @SerializedName("album_id")
    val albumId: String,
    @SerializedName("album_url")
    val albumUrl: String,
    @SerializedName("album_url_show")
    val albumUrlShow: String
)
