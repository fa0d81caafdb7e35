/*
 * Handles the row that offers ways to create a post. Each icon and its label share one click
 * handler, which sends the matching action as a JSON message through unitySendMessage. A "new"
 * badge on the same-style entry shows while the SPHelper flag post_editor_new_show is true, and
 * the first same-style tap saves it as false.
 */
package com.welnevia.ui.post.adapter.vh

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.unitySendMessage
import com.selteto.common.helper.SPHelper

class SendPostVH(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    init {
        itemView.findViewById<View>(R.id.post_send_same_iv).setOnClickListener(this)
        itemView.findViewById<View>(R.id.post_send_same_tv).setOnClickListener(this)
        itemView.findViewById<View>(R.id.post_send_image_iv).setOnClickListener(this)
        itemView.findViewById<View>(R.id.post_send_image_tv).setOnClickListener(this)
        itemView.findViewById<View>(R.id.post_send_video_iv).setOnClickListener(this)
        itemView.findViewById<View>(R.id.post_send_video_tv).setOnClickListener(this)
        itemView.findViewById<View>(R.id.post_send_3d_iv).setOnClickListener(this)
        itemView.findViewById<View>(R.id.post_send_3d_tv).setOnClickListener(this)
        // The flag defaults to true, so the badge appears until it has been saved as false;
        // otherwise this code leaves the badge as inflated.
        if (SPHelper.get("post_editor_new_show", true)) {
            itemView.findViewById<View>(R.id.post_send_new_tv).visibility = View.VISIBLE
        }
    }

    fun getItemView(): View = itemView

    override fun onClick(view: View) {
        when (view.id) {
            R.id.post_send_same_iv, R.id.post_send_same_tv -> {
                // The flag is saved before the badge is hidden, so later rows skip the badge as
                // well as this one.
                SPHelper.save("post_editor_new_show", false)
                itemView.findViewById<View>(R.id.post_send_new_tv).visibility = View.GONE
                unitySendMessage("{\"moudle\":\"post\",\"data\":{\"action\":\"same_style\"}}")
            }
            R.id.post_send_image_iv, R.id.post_send_image_tv -> {
                unitySendMessage("{\"moudle\":\"post\",\"data\":{\"action\":\"post_image\"}}")
            }
            R.id.post_send_video_iv, R.id.post_send_video_tv -> {
                unitySendMessage("{\"moudle\":\"post\",\"data\":{\"action\":\"post_video\"}}")
            }
            R.id.post_send_3d_iv, R.id.post_send_3d_tv -> {
                unitySendMessage("{\"moudle\":\"post\",\"data\":{\"action\":\"post_3d\"}}")
            }
        }
    }
}
