/*
 * Receives JSON commands for the "video" module and drives the VideoFlowFragment in the current
 * activity, with one branch per action. "show" inflates the container layout if it is missing,
 * then either re-shows the held fragment or replaces it with one built from the message data.
 * "hide", "destroy" and "sync_follow_to_native" act only on a fragment that an earlier "show"
 * created. All branches share the videoFlowFragment field, which "destroy" clears.
 */
package com.welnevia.ui.post

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.lorritix.videoflow.R
import com.welnevia.datareceiver.DataReceiver
import com.welnevia.ui.post.fragment.VideoFlowFragment
import com.selteto.common.Common
import com.selteto.common.helper.JSONHelper

/**
 * VideoFlowManager
 *
 * unity interface
 *
 */
class VideoFlowManager : DataReceiver {
    /**
     * The one fragment this receiver manages. It is null until the first "show" and again after
     * "destroy".
     */
    private var videoFlowFragment: VideoFlowFragment? = null
    override fun moduleName(): String {
        return "video"
    }

    override fun receiver(str: String) {

        val jsonObject = JSONHelper(str)
        // Actions other than the four below are ignored.
        when (jsonObject.getString("action")) {
            "hide" -> {
                videoFlowFragment?.let {
                    // The fragment's hide flag is set before the hide transaction is committed.
                    it.hide = true
                    // The cast throws if the current activity is not a FragmentActivity.
                    val activity = Common.get().activityManager.activity as FragmentActivity
                    val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
                    fragmentTransaction.hide(it)
                    fragmentTransaction.commit()
                }
            }
            "show" -> {
                val activity = Common.get().activityManager.activity
                val rootView: ViewGroup = activity.findViewById(android.R.id.content);
                // Inflated only once, as PostDataReceiver.layoutInflate does.
                if (activity.findViewById<View>(R.id.video_flow_content) == null) {
                    LayoutInflater.from(activity).inflate(R.layout.layout_post_base_content, rootView)
                }
                val data = jsonObject.getJSONObject("data")
                // The container is made visible on every show, whichever branch follows.
                activity.findViewById<FrameLayout>(R.id.video_flow_content).visibility =
                    View.VISIBLE
                val fragmentTransaction =
                    (activity as FragmentActivity).supportFragmentManager.beginTransaction()
                // An existing fragment with missing or empty data is shown again. Otherwise any old
                // fragment is released and, while still added, popped with its back stack entry,
                // and a new fragment is built from data and added.
                if (videoFlowFragment != null && (data == null || data.length() == 0)) {
                    //沒有需要更新的数据
                    videoFlowFragment?.let {
                        fragmentTransaction.show(it)
                        fragmentTransaction.commit()
                        // hide is cleared on a later message of the view's thread, not straight
                        // after the commit call.
                        rootView.post {
                            videoFlowFragment?.hide = false
                        }
                    }
                } else {
                    videoFlowFragment?.let {
                        // The old fragment is released before it is replaced.
                        it.release()
                        // POP_BACK_STACK_INCLUSIVE pops the named entry together with any entries
                        // above it.
                        if (it.isAdded) activity.supportFragmentManager.popBackStack(VIDEO_FLOW_ENTRY, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    }
                    val bundle = Bundle()
                    //特定的数据类型
                    bundle.putString("first_item", data.toString())
                    videoFlowFragment = VideoFlowFragment().apply {
                        arguments = bundle
                    }
                    fragmentTransaction.add(
                        R.id.video_flow_content, videoFlowFragment!!
                    )
                    // On the back stack, as a flow from a feed card is, so that its back pops it.
                    fragmentTransaction.addToBackStack(VIDEO_FLOW_ENTRY)
                    fragmentTransaction.commit()
                }
            }
            "destroy" -> {
                // Does nothing if no fragment exists. Otherwise it releases and removes the
                // fragment, drops the reference and asks the runtime to collect garbage.
                videoFlowFragment?.let {
                    it.release()
                    val activity = Common.get().activityManager.activity as FragmentActivity
                    val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
                    fragmentTransaction.remove(it)
                    fragmentTransaction.commit()
                    videoFlowFragment = null
                    System.gc()
                }
            }
            "sync_follow_to_native" -> {
                videoFlowFragment?.let {
                    // The update is skipped while the fragment is not added. follow defaults to
                    // false when the data lacks it.
                    if (it.isAdded) {
                        val userData = jsonObject.getJSONObject("data")
                        it.syncFollowToNative(
                            userData.getString("user_id"), userData.getBoolean("follow", false)
                        )
                    }
                }
            }
        }
    }

    private companion object {
        /** The back stack entry of the flow this module shows. */
        const val VIDEO_FLOW_ENTRY = "video_flow"
    }
}
