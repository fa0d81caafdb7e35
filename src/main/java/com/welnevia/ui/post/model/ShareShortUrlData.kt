/*
 * Response with a share link and code, read as non-null strings from the share_url and share_code
 * keys.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName
import com.selteto.common.model.BaseData

data class ShareShortUrlData(
    @SerializedName("share_url")
    val shareUrl: String,

    @SerializedName("share_code")
    val shareCode: String
) : BaseData()
