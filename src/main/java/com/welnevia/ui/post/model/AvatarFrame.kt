/*
 * Gson-deserialized avatar frame holding an id and decoration image string.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName

data class AvatarFrame(
    @SerializedName("")
    val id: String,
    @SerializedName("decoration_img")
    val decorationImg: String
)
