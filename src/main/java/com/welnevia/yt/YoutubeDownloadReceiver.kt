/*
 * Routes Unity messages for the "youtube_download" module to the shared manager: "download" starts
 * a request, "cancel" stops it, and any other action is ignored.
 */
package com.welnevia.yt

import com.welnevia.datareceiver.DataReceiver
import com.selteto.common.helper.JSONHelper

class YoutubeDownloadReceiver : DataReceiver {

    override fun moduleName(): String {
        return "youtube_download"
    }

    override fun receiver(data: String) {
        val params = JSONHelper(data)
        val action = params.getString("action")
        if (action == "download") {
            YoutubeDownloadManager.instance.download(data)
        } else if (action == "cancel") {
            YoutubeDownloadManager.instance.cancel()
        }
    }
}
