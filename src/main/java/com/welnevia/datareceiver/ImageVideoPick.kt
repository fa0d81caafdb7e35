/*
 * Handles image_video_pick messages. A pick action passes the request to pick, which shows the
 * picker fragment. A clear_cache action deletes the files ImageVideoFragment saved in the cache's
 * select_image folder. Other actions are ignored.
 */
package com.welnevia.datareceiver

import com.welnevia.Sdk
import com.selteto.common.helper.JSONHelper
import java.io.File

class ImageVideoPick: DataReceiver {
    override fun moduleName(): String {
        return "image_video_pick"
    }

    override fun receiver(data: String) {
        val jsonHelper = JSONHelper(data)
        when (jsonHelper.getString("action")) {
            "pick" -> {
                pick(jsonHelper)
            }
            "clear_cache" -> {
                val imagePath = File(Sdk.getInstance().fragmentActivity.cacheDir.absolutePath + "/select_image")
                if (imagePath.exists()){
                    imagePath.listFiles()?.forEach {
                        it.delete()
                    }
                }
            }
        }
    }
}
