/*
 * Turns JSON command strings into a post UI layered over the host activity's content view,
 * dispatching on the "action" key to create, show, hide, switch tabs on or tear down that UI. A
 * base layout is inflated once into android.R.id.content, and the main, list, detail and video
 * flow fragments are placed into its containers. Tab index, hide and destroy flags, follow state
 * and the detail post are passed through an activity-scoped PostViewModel, so fragments reading
 * the same ViewModel see these changes. The receiver keeps postFragment, postListFragment and
 * openTime between calls, so "create" is expected before "hide", "show" or "destroy".
 */
package com.welnevia.ui.post

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lorritix.videoflow.R
import com.welnevia.Sdk
import com.welnevia.datareceiver.DataReceiver
import com.welnevia.ui.post.fragment.MainPostFragment
import com.welnevia.ui.post.fragment.PostDetailFragment
import com.welnevia.ui.post.fragment.PostListFragment
import com.welnevia.ui.post.fragment.VideoFlowFragment
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.net.postListByPostIds
import com.google.gson.Gson
import com.selteto.common.helper.JSONHelper
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import com.selteto.common.ui.showFragment
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

private const val TAG = "VideoFlowManager"

class PostDataReceiver : DataReceiver {

    /**
     * Bound to the main looper, so the delayed fragment transaction in "create" runs on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Resolved on first use, so Sdk must already hold an activity when the first command that
     * touches the UI arrives.
     */
    private val fragmentActivity: FragmentActivity by lazy {
        Sdk.getInstance().fragmentActivity
    }

    /**
     * Scoped to the activity, so every fragment that asks the activity's ViewModelProvider for
     * PostViewModel gets this same instance.
     */
    private val postViewModel: PostViewModel by lazy {
        ViewModelProvider(fragmentActivity)[PostViewModel::class.java]
    }


    /**
     * Non-null from "create" until "destroy" removes it; its presence decides whether "create"
     * builds a new fragment or only reshows the existing one.
     */
    private var postFragment: MainPostFragment? = null

    /**
     * Set on "create" and read on "destroy" to work out how long the screen stayed open.
     */
    private var openTime = 0L

    /**
     * Actions with no matching branch fall through the when and do nothing.
     */
    override fun receiver(str: String) {
        Log.e(TAG, "receiver: $str")
        val json = JSONHelper(str)
        when(json.getString("action")) {
            "create" -> {
                openTime = System.currentTimeMillis()
                sendEvent("enter")
                // A repeated "create" only reshows the existing fragment, so a second
                // MainPostFragment is never added.
                if (postFragment == null) {
                    postViewModel.setPostPage(0)
                    layoutInflate()
                    // The value goes to MainPostFragment through its arguments; 0.07 is the
                    // default supplied when the payload omits the key.
                    val bottomBarHeight = json.getDouble("bottom_bar_height", 0.07)
                    postViewModel.setDestroyPost(false)
                    val bundle = Bundle()
                    bundle.putDouble("bottom_bar_height", bottomBarHeight)
                    postFragment = MainPostFragment().apply {
                        arguments = bundle
                    }
                    // The add is posted 30 ms later on the main thread, after layoutInflate has
                    // placed R.id.post_content in the view tree.
                    handler.postDelayed({
                        fragmentActivity.supportFragmentManager.beginTransaction().apply {
                            add(R.id.post_content, postFragment!!)
                        }.commit()
                    }, 30)
                }
                else {
                    show()
                }

            }
            "show_specific_post" -> {
                layoutInflate()
                val dataJson = json.getJSONObject("data")
                val from = json.getString("from")
                val rawPostData = Gson().fromJson(dataJson.toString(), PostData::class.java)
                // If the payload has no "from" field, the !! throws here.
                openSpecificPostFromUnity(rawPostData, from!!)
            }

            "show" -> {
                show()
            }

            "switch_to_discover" -> {
                postViewModel.setPostPage(0)
            }

            "switch_to_following" -> {
                postViewModel.setPostPage(1)
            }

            "switch_to_topic" -> {
                postViewModel.setPostPage(2)
            }

            "following_update" -> {
                postViewModel.setFollowingUpdate()
            }

            "sync_follow_to_native" -> {
                // The follow flag is read with false as the default, so a missing "follow" is sent
                // to the view model as an unfollow.
                val userId = json.getJSONObject("data").getString("user_id")
                val followed = json.getJSONObject("data").getBoolean("follow", false)
                postViewModel.syncFollowToNative(userId!!, followed)

                // 主帖子页面已添加时，同时触发关注更新
                if (postFragment?.isAdded == true) {
                    postViewModel.setFollowingUpdate()
                }
            }

            "show_post_list" -> {
                layoutInflate()
                val dataJson = json.getJSONObject("data")
                val childList = dataJson.getJSONArray("child")
                val childListList = ArrayList<String>()
                // The parent data_id goes first, then each child's id in order; for example,
                // parent "a" with children "b" and "c" gives [a, b, c]. A missing child array
                // leaves only the parent id.
                childListList.add(dataJson.getString("data_id"))
                for (i in 0 until (childList?.length() ?: 0)) {
                    val child = childList.getJSONObject(i)
                    childListList.add(child.getString("data_id"))
                }
                val postListFragment = PostListFragment.create(childListList)
                // Kept so that "destroy" can remove this fragment later.
                this.postListFragment = postListFragment
                postViewModel.setDestroyPost(false)
                fragmentActivity.showFragment(R.id.post_content, postListFragment, false)
            }

            "hide" -> {
                // The whole root view is hidden even when no main fragment exists; the hide flag
                // and the fragment transaction apply only when postFragment is set.
                fragmentActivity.findViewById<View>(R.id.post_root)?.visibility = View.GONE
                postFragment?.let {
                    postViewModel.setHidePost(true)
                    it.parentFragmentManager.beginTransaction().hide(it).commit()
                }
            }

            "destroy" -> {
                // The duration is in whole seconds, truncated by integer division, so 125400 ms
                // open gives 125.
                sendEvent("leave", duration = (System.currentTimeMillis()-openTime)/1000)
                // Each removal block also sets the destroy flag and detaches post_root from the
                // content view, so the next command that calls layoutInflate inflates the base
                // layout again.
                postFragment?.let {
                    if (it.isAdded) {
                        it.parentFragmentManager.beginTransaction().remove(it).commit()
                        postFragment = null
                        System.gc()
                        postViewModel.setDestroyPost(true)
                        fragmentActivity.findViewById<ViewGroup>(android.R.id.content).removeView(
                            fragmentActivity.findViewById<View>(R.id.post_root)
                        )
                    }
                }
                postListFragment?.let {
                    if (it.isAdded) {
                        it.parentFragmentManager.beginTransaction().remove(it).commit()
                        postListFragment = null
                        System.gc()
                        postViewModel.setDestroyPost(true)

                        fragmentActivity.findViewById<ViewGroup>(android.R.id.content).removeView(
                            fragmentActivity.findViewById<View>(R.id.post_root)
                        )
                    }
                }
                // Video flow and detail fragments are not held in fields, so they are found by
                // type among the activity's fragments and removed in a single transaction.
                val specificFragments = fragmentActivity.supportFragmentManager.fragments
                    .filter { it is VideoFlowFragment || it is PostDetailFragment }
                if (specificFragments.isNotEmpty()) {
                    fragmentActivity.supportFragmentManager.beginTransaction().apply {
                        specificFragments.forEach { remove(it) }
                    }.commit()
                    postViewModel.setDestroyPost(true)
                    fragmentActivity.findViewById<ViewGroup>(android.R.id.content).removeView(
                        fragmentActivity.findViewById<View>(R.id.post_root)
                    )
                }
            }

        }
    }

    /**
     * Reverses "hide": the root view becomes visible, the hide flag is cleared and the main
     * fragment is shown if one exists.
     */
    private fun show() {
        val view = fragmentActivity.findViewById<View>(R.id.post_root)
        view?.visibility = View.VISIBLE
        postViewModel.setHidePost(false)
        postFragment?.let {
            it.parentFragmentManager.beginTransaction().show(it).commit()
        }
    }

    override fun moduleName(): String {
        return "post"
    }

    /**
     * The check on video_flow_content keeps the base layout from being inflated twice; the
     * inflated layout is attached to the activity's content view.
     */
    private fun layoutInflate() {
        if (fragmentActivity.findViewById<View>(R.id.video_flow_content) == null) {
            val videoFlowRoot = fragmentActivity.findViewById<ViewGroup>(android.R.id.content)
            LayoutInflater.from(fragmentActivity).inflate(R.layout.layout_post_base_content, videoFlowRoot)
        }
    }

    /**
     * An empty post id ends the request here. Otherwise fresh data is fetched, and the raw payload
     * is opened only if it passes hasCompleteSharePayload.
     */
    private fun openSpecificPostFromUnity(rawPostData: PostData, from: String) {
        val postId = rawPostData.safePostId()
        if (postId.isEmpty()) {
            Log.e(TAG, "show_specific_post ignored: empty postId raw=${Gson().toJson(rawPostData)}")
            return
        }

        // 按 postId 拉取最新帖子数据，失败或为空时回退到 Unity 传入的完整数据
        fragmentActivity.lifecycleScope.launch {
            postListByPostIds(listOf(postId))
                .onError { code, msg ->
                    Log.e(TAG, "show_specific_post fetch failed: postId=$postId code=$code msg=$msg")
                    if (rawPostData.hasCompleteSharePayload()) {
                        openSpecificPost(rawPostData, from)
                    }
                }
                .onSuccess { data ->
                    val postData = data.list?.firstOrNull()
                    if (postData == null) {
                        Log.e(TAG, "show_specific_post fetch empty: postId=$postId")
                        if (rawPostData.hasCompleteSharePayload()) {
                            openSpecificPost(rawPostData, from)
                        }
                        return@onSuccess
                    }
                    openSpecificPost(postData, from)
                }
                .collect()
        }
    }

    /**
     * A post with type 2 opens as a video flow in video_flow_content. Any other type is stored in
     * the view model as the detail post and opens PostDetailFragment in post_detail_content, with
     * "from" passed in its arguments.
     */
    internal fun openSpecificPost(postData: PostData, from: String) {
        if (postData.type == 2) {
            val videoFlowFragment = VideoFlowFragment.create(postData, from)
            fragmentActivity.showFragment(R.id.video_flow_content, videoFlowFragment, false)
        } else {
            postViewModel.setDetailPost(postData)
            val postListFragment = PostDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("from", from)
                }
            }
            fragmentActivity.showFragment(R.id.post_detail_content, postListFragment, false)
        }
    }

    /**
     * Set by "show_post_list" and cleared by "destroy" once the fragment has been removed.
     */
    private var postListFragment: Fragment? = null

}
