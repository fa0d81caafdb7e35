/*
 * Builds a YTDownloadFragment whose arguments carry the URL and type under the keys it reads back.
 */
package com.welnevia.yt

import android.os.Bundle

fun createYTDownloadFragment(youtubeUrl: String, downloadType: Int): YTDownloadFragment {
    val args = Bundle()
    args.putString("youtube_url", youtubeUrl)
    args.putInt("download_type", downloadType)
    return YTDownloadFragment().also {
        it.arguments = args
    }
}
