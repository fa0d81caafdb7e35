package com.welnevia.ui.post

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorritix.videoflow.R
import com.google.gson.Gson
import com.mibelix.sdk.MainActivity
import com.selteto.common.helper.JSONHelper
import com.selteto.common.model.MassUserInfo
import com.unity3d.player.UnityPlayer
import com.welnevia.config.HttpConfig
import com.welnevia.config.setMassUserToken
import com.welnevia.gateway.GatewayManager
import com.welnevia.server.AccountRoutes
import com.welnevia.server.GameServer
import com.welnevia.server.PostRoutes
import com.welnevia.ui.NativeInterface
import com.welnevia.ui.post.adapter.CommentAdapter
import com.welnevia.ui.post.adapter.PostAdapter
import com.welnevia.ui.post.adapter.TopicAdapter
import com.welnevia.ui.post.adapter.TopicPostAdapter
import com.welnevia.ui.post.adapter.TopicSearchAdapter
import com.welnevia.ui.post.adapter.VideoFlowAdapter
import com.welnevia.ui.post.adapter.vh.PostViewHolder
import com.welnevia.ui.post.cache.PostTabCacheStore
import com.welnevia.ui.post.fragment.CommentFragment
import com.welnevia.ui.post.fragment.DeleteAndReportFragment
import com.welnevia.ui.post.fragment.DiscoverFragment
import com.welnevia.ui.post.fragment.FullScreenImageFragment
import com.welnevia.ui.post.fragment.MainPostFragment
import com.welnevia.ui.post.fragment.PostDetailFragment
import com.welnevia.ui.post.fragment.PostListFragment
import com.welnevia.ui.post.fragment.TopicFragment
import com.welnevia.ui.post.fragment.TopicPostFragment
import com.welnevia.ui.post.fragment.TopicSearchFragment
import com.welnevia.ui.post.fragment.VideoFlowFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * The post module's jobs through the running app: Unity's post and video messages are delivered
 * to NativeInterface after a guest login, the screens are driven by clicks, and the results are
 * read from the screens, from what reached the Unity stand-in and from the feed server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PostFlowTest {

    private lateinit var app: ActivityController<MainActivity>
    private lateinit var activity: FragmentActivity
    private lateinit var me: String

    @Before
    fun startApp() {
        GameServer.start()
        PostRoutes.reset()
        // The activity tracker registers with the first Application of the process only; each
        // test has a new Application, so the tracker is registered with it as on a fresh start.
        val tracker = com.selteto.common.Common.get().activityManager
        val registeredWith = com.selteto.common.ActivityManager::class.java.getDeclaredField("application")
            .apply { isAccessible = true }
        if (registeredWith.get(tracker) !== RuntimeEnvironment.getApplication()) {
            registeredWith.set(tracker, null)
            tracker.setApplication(RuntimeEnvironment.getApplication())
        }
        app = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = app.get()
        markActivityContext(activity)
        idle(3000)
        // The receivers are built once per process; each test starts a new app, so they are
        // built again for it, as the Application does on a fresh start.
        NativeInterface::class.java.getDeclaredField("dataReceiverMap").apply { isAccessible = true }
            .set(NativeInterface.nativeInterface, null)
        NativeInterface.nativeInterface.addDataReceiver()
        // A new process also starts with the feed cache's memory empty (the app's stored
        // preferences are new for each test) and with the recommend feed at its first page.
        PostTabCacheStore::class.java.getDeclaredField("memoryCache").apply { isAccessible = true }
            .let { (it.get(PostTabCacheStore) as MutableMap<*, *>).clear() }
        Class.forName("com.welnevia.ui.post.net.HttpClientKt").getDeclaredField("isFirstLoadRecommend")
            .apply { isAccessible = true }.setBoolean(null, true)
        waitFor("gateway") { HttpConfig.API_URL_APP.takeIf { it.isNotEmpty() } }
        if (GatewayManager.getInstance().mMassUserInfo == null) {
            logIn()
        }
        me = GatewayManager.getInstance().mMassUserInfo.userId
        UnityPlayer.messages.clear()
    }

    /**
     * The app is closed as the user would leave it: its screens stop with it, so no answer or
     * layout pass of theirs lands in the next test's app (the tests share one process).
     */
    @After
    fun closeApp() {
        app.close()
    }

    // ---- feed (J9)

    @Test
    fun createShowsTheDiscoverFeedWithTheServersPosts() {
        val adapter = openFeed()
        assertEquals(listOf("500001", "500002", "500003", "500004", "500005", "500006"),
            adapter.postDataList.map { it.postId }.take(6))
        val card = waitFor("first card") { adapter.recyclerView().findViewHolderForAdapterPosition(1) as? PostViewHolder }
        assertEquals("Mia", card.itemView.findViewById<TextView>(R.id.item_post_name).text.toString())
    }

    @Test
    fun switchActionsShowTheirTabs() {
        openFeed()
        val pager = mainFragment().requireView().findViewById<ViewPager2>(R.id.post_vp)
        post("""{"action":"switch_to_following"}""")
        assertEquals(1, pager.currentItem)
        post("""{"action":"switch_to_topic"}""")
        assertEquals(2, pager.currentItem)
        post("""{"action":"switch_to_discover"}""")
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun likeOnACardReachesUnityAndTheServer() {
        val adapter = openFeed()
        val card = waitFor("first card") { adapter.recyclerView().findViewHolderForAdapterPosition(1) as? PostViewHolder }
        card.itemView.findViewById<View>(R.id.item_post_like_iv).performClick()
        waitFor("like at the server") { PostRoutes.post("500001").starBy.contains(me).takeIf { it } }
        val click = sentToUnity("click_like")
        assertEquals("500001", click.getJSONObject("data").getString("post_id"))
        waitFor("count shown") {
            card.itemView.findViewById<TextView>(R.id.item_post_like_tv).text.toString().takeIf { it == "1" }
        }
    }

    @Test
    fun syncFollowToNativeChangesTheAuthorsFollowState() {
        openFeed()
        post("""{"action":"sync_follow_to_native","data":{"user_id":"200003","follow":true}}""")
        post("""{"action":"show_specific_post","data":{"post_id":"500003"},"from":"feed"}""")
        val detail = waitFor("detail") { fragment<PostDetailFragment>() }
        waitFor("detail view") { detail.view }
        assertEquals(View.GONE, detail.requireView().findViewById<View>(R.id.post_detail_follow).visibility)
    }

    @Test
    fun showPostListListsTheGivenPostsParentFirst() {
        post("""{"action":"show_post_list","data":{"data_id":"500003","child":[{"data_id":"500001"}]}}""")
        val list = waitFor("post list") { fragment<PostListFragment>()?.view }
        val adapter = waitFor("list adapter") {
            list.findViewById<RecyclerView>(R.id.post_base_rv).adapter as? TopicPostAdapter
        }
        assertEquals(listOf("500003", "500001"), adapter.postDataList.map { it.postId })
    }

    @Test
    fun showPostListForAMarkerWithoutChildren() {
        post("""{"action":"show_post_list","data":{"data_id":"500002"}}""")
        val list = waitFor("post list") { fragment<PostListFragment>()?.view }
        val adapter = waitFor("list adapter") {
            list.findViewById<RecyclerView>(R.id.post_base_rv).adapter as? TopicPostAdapter
        }
        assertEquals(listOf("500002"), adapter.postDataList.map { it.postId })
    }

    @Test
    fun hideShowAndDestroyTheFeed() {
        openFeed()
        post("""{"action":"hide"}""")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.post_root).visibility)
        assertTrue(mainFragment().isHidden)
        post("""{"action":"show"}""")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.post_root).visibility)
        assertFalse(mainFragment().isHidden)
        post("""{"action":"destroy"}""")
        assertNull(activity.findViewById<View>(R.id.post_root))
        assertNull(fragment<MainPostFragment>())
    }

    // ---- detail (J10)

    @Test
    fun detailListsTheCommentsAndTakesANewOne() {
        val detail = openDetail("500001")
        val comments = commentAdapter(detail)
        waitFor("two comments") { comments.rows().takeIf { it == 2 } }
        detail.requireView().findViewById<EditText>(R.id.post_detail_input_et).setText("Lovely place")
        detail.requireView().findViewById<View>(R.id.post_detail_input_send_iv).performClick()
        waitFor("comment at the server") { PostRoutes.comments("500001").find { it.content == "Lovely place" } }
        waitFor("comment listed") { comments.rows().takeIf { it == 3 } }
    }

    @Test
    fun anEmptyCommentIsRefused() {
        val detail = openDetail("500001")
        val sent = GameServer.get().received().count { it.path == "/app/circle/circlePostComment" }
        detail.requireView().findViewById<View>(R.id.post_detail_input_send_iv).performClick()
        idle(500)
        assertEquals(activity.getString(R.string.video_comment_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(sent, GameServer.get().received().count { it.path == "/app/circle/circlePostComment" })
        assertEquals(2, PostRoutes.comments("500001").size)
    }

    @Test
    fun replyToACommentIsListedUnderIt() {
        val detail = openDetail("500001")
        val rv = detail.requireView().findViewById<RecyclerView>(R.id.post_detail_comment_rv)
        val comments = commentAdapter(detail)
        waitFor("two comments") { comments.rows().takeIf { it == 2 } }
        val target = PostRoutes.comments("500001").first { it.content == "Where is this?" }
        val row = waitFor("comment row") { rv.findViewHolderForAdapterPosition(0) }
        row.itemView.performClick()
        idle(300)
        detail.requireView().findViewById<EditText>(R.id.post_detail_input_et).setText("The north pier")
        detail.requireView().findViewById<View>(R.id.post_detail_input_send_iv).performClick()
        waitFor("reply at the server") { target.replies.find { it.content == "The north pier" } }
        waitFor("reply listed") { comments.rows().takeIf { it == 3 } }
    }

    @Test
    fun likeAndUnlikeThePostAndLikeAComment() {
        val detail = openDetail("500001")
        val like = detail.requireView().findViewById<View>(R.id.post_detail_like_iv)
        like.performClick()
        waitFor("liked") { PostRoutes.post("500001").starBy.contains(me).takeIf { it } }
        waitFor("count shown") {
            detail.requireView().findViewById<TextView>(R.id.post_detail_like_tv).text.toString().takeIf { it == "1" }
        }
        like.performClick()
        waitFor("unliked") { (!PostRoutes.post("500001").starBy.contains(me)).takeIf { it } }

        val rv = detail.requireView().findViewById<RecyclerView>(R.id.post_detail_comment_rv)
        waitFor("two comments") { commentAdapter(detail).rows().takeIf { it == 2 } }
        val row = waitFor("comment row") { rv.findViewHolderForAdapterPosition(0) }
        row.itemView.findViewById<View>(R.id.item_video_comment_like).performClick()
        val liked = PostRoutes.comments("500001").first { it.content == "Where is this?" }
        waitFor("comment liked") { liked.zanBy.contains(me).takeIf { it } }
    }

    @Test
    fun followTheAuthorFromTheDetail() {
        val detail = openDetail("500003")
        val follow = detail.requireView().findViewById<View>(R.id.post_detail_follow)
        assertEquals(View.VISIBLE, follow.visibility)
        follow.performClick()
        waitFor("followed at the server") { PostRoutes.isFollowing(me, "200003").takeIf { it } }
        assertEquals(View.GONE, follow.visibility)
    }

    @Test
    fun anImageOpensFullScreen() {
        val detail = openDetail("500001")
        detail.requireView().findViewById<View>(R.id.post_detail_image_pager).performClick()
        val full = waitFor("full screen image") { fragment<FullScreenImageFragment>()?.view }
        assertEquals(2, full.findViewById<ViewPager2>(R.id.full_image_pager).adapter!!.itemCount)
    }

    // ---- delete / report (J11)

    @Test
    fun deleteOwnComment() {
        val detail = openDetail("500001")
        detail.requireView().findViewById<EditText>(R.id.post_detail_input_et).setText("Mine to delete")
        detail.requireView().findViewById<View>(R.id.post_detail_input_send_iv).performClick()
        val mine = waitFor("comment at the server") { PostRoutes.comments("500001").find { it.content == "Mine to delete" } }
        val rv = detail.requireView().findViewById<RecyclerView>(R.id.post_detail_comment_rv)
        val comments = commentAdapter(detail)
        waitFor("comment listed") { comments.rows().takeIf { it == 3 } }
        val position = waitFor("my comment's row") {
            (0 until comments.itemCount).firstOrNull {
                rv.findViewHolderForAdapterPosition(it)?.itemView
                    ?.findViewById<TextView>(R.id.item_video_comment_comment)?.text?.toString() == "Mine to delete"
            }
        }
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()
        val more = waitFor("delete and report") { fragment<DeleteAndReportFragment>()?.view }
        assertEquals(View.VISIBLE, more.findViewById<View>(R.id.post_more_delete).visibility)
        more.findViewById<View>(R.id.post_more_delete).performClick()
        waitFor("deleted at the server") { PostRoutes.comments("500001").none { it.commentId == mine.commentId }.takeIf { it } }
        waitFor("row gone") { comments.rows().takeIf { it == 2 } }
    }

    @Test
    fun reportSomeoneElsesPostOpensTheReportScreen() {
        val detail = openDetail("500001")
        detail.requireView().findViewById<View>(R.id.post_detail_more).performClick()
        val more = waitFor("delete and report") { fragment<DeleteAndReportFragment>()?.view }
        assertEquals(View.VISIBLE, more.findViewById<View>(R.id.post_more_report).visibility)
        assertEquals(View.GONE, more.findViewById<View>(R.id.post_more_delete).visibility)
        more.findViewById<View>(R.id.post_more_report).performClick()
        waitFor("report screen") { fragment<com.welnevia.ui.ReportFragment>() }
    }

    // ---- topics (J12)

    @Test
    fun topicTabListsHotTopicsAndATopicOpensItsPosts() {
        openFeed()
        post("""{"action":"switch_to_topic"}""")
        val topic = waitFor("topic tab") { mainFragment().childFragmentManager.fragments.filterIsInstance<TopicFragment>().firstOrNull()?.view }
        val rv = topic.findViewById<RecyclerView>(R.id.post_base_rv)
        waitFor("topic adapter") { rv.adapter as? TopicAdapter }
        val grid = waitFor("hot topics") { rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<GridView>(R.id.post_topic_tag) }
        waitFor("eight cells") { grid.adapter?.count?.takeIf { it == 8 } }
        val sunset = (0 until 7).first { (grid.adapter.getItem(it) as com.welnevia.ui.post.model.Topic).topicName == "sunset" }
        grid.performItemClick(grid.adapter.getView(sunset, null, grid), sunset, 0)
        val page = waitFor("topic page") { fragment<TopicPostFragment>()?.view }
        val adapter = waitFor("topic posts") {
            (page.findViewById<RecyclerView>(R.id.post_base_rv).adapter as? TopicPostAdapter)?.takeIf { it.postDataSize > 0 }
        }
        assertEquals(listOf("500001", "500005"), adapter.postDataList.map { it.postId })
    }

    @Test
    fun topicSearchFindsByAWordAndShowsNothingForNone() {
        val topics = openTopicPage("sunset")
        topics.findViewById<View>(R.id.topic_post_search_tv).performClick()
        val search = waitFor("search") { fragment<TopicSearchFragment>()?.view }
        val input = search.findViewById<EditText>(R.id.layout_search_et)
        input.setText("walk")
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        val adapter = waitFor("results") {
            (search.findViewById<RecyclerView>(R.id.search_topic_rv).adapter as? TopicSearchAdapter)?.takeIf { it.itemCount > 0 }
        }
        assertEquals(1, adapter.itemCount)
        input.setText("zzz")
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        waitFor("no results") {
            (search.findViewById<RecyclerView>(R.id.search_topic_rv).adapter?.itemCount ?: 0).takeIf { it == 0 }
        }
    }

    // ---- video flow (J13)

    @Test
    fun aVideoPostOpensThePlayerAndItsLikeTogglesOnce() {
        post("""{"action":"show_specific_post","data":{"post_id":"500002"},"from":"feed"}""")
        val flow = waitFor("video flow") { fragment<VideoFlowFragment>()?.view }
        val rv = flow.findViewById<RecyclerView>(R.id.video_rv)
        val adapter = waitFor("video adapter") { rv.adapter as? VideoFlowAdapter }
        val holder = waitFor("first video") { rv.findViewHolderForAdapterPosition(0) as? VideoFlowAdapter.VideoFlowVH }
        assertNotNull(holder.exoPlayer?.exoPlayer)
        holder.itemView.findViewById<View>(R.id.video_flow_like).performClick()
        assertEquals(1, holder.postData!!.stared)
        waitFor("liked at the server") { PostRoutes.post("500002").starBy.contains(me).takeIf { it } }
        assertTrue(adapter.itemCount >= 1)
    }

    @Test
    fun commentFromTheVideoFlow() {
        post("""{"action":"show_specific_post","data":{"post_id":"500002"},"from":"feed"}""")
        val flow = waitFor("video flow") { fragment<VideoFlowFragment>()?.view }
        val rv = flow.findViewById<RecyclerView>(R.id.video_rv)
        val holder = waitFor("first video") { rv.findViewHolderForAdapterPosition(0) as? VideoFlowAdapter.VideoFlowVH }
        holder.itemView.findViewById<View>(R.id.video_flow_comment).performClick()
        val panel = waitFor("comment panel") {
            fragment<VideoFlowFragment>()!!.childFragmentManager.fragments.filterIsInstance<CommentFragment>().firstOrNull()?.view
        }
        panel.findViewById<EditText>(R.id.video_comment_et).setText("Great ride")
        panel.findViewById<View>(R.id.video_comment_send_iv).performClick()
        waitFor("comment at the server") { PostRoutes.comments("500002").find { it.content == "Great ride" } }
    }

    @Test
    fun videoModuleShowAndHideReachTheManager() {
        NativeInterface.nativeInterface.receiveData("video", """{"action":"show","data":{"post_id":"500004","type":2,"content":"Try this move #dance","master":{"user_id":"200004","nickname":"Kai","avatar":"","follow":0,"avatar_frame":"","area":"US"},"album_url":"clip_placeholder.wav","album_url_show":"","album_id":"","extend":"{}","show_file":"","create_time":0,"source":10,"star_num":0,"comment_num":0,"forward_num":0}}""")
        val flow = waitFor("video flow") { fragment<VideoFlowFragment>() }
        NativeInterface.nativeInterface.receiveData("video", """{"action":"hide"}""")
        idle(500)
        assertTrue(flow.isHidden)
        assertTrue(flow.hide)
    }

    // ---- helpers

    /**
     * The feed needs a logged-in player: an e-mail account registered and logged in at the account
     * stand-in, kept as the app keeps a finished login (token, user info, CDN root).
     */
    private fun logIn() {
        val email = "post-test-${System.nanoTime()}@example.com"
        httpPost(HttpConfig.API_URL_APP + "email/sendCode", "email=$email")
        httpPost(HttpConfig.API_URL_APP + "email/register",
            "email=$email&code=${AccountRoutes.mailedCode(email)}&password=secret1&device_id=post-test")
        val login = JSONObject(httpPost(HttpConfig.API_URL_APP + "login/email", "email=$email&password=secret1"))
            .getJSONObject("data")
        val token = login.getString("token")
        val user = JSONObject(httpPost(HttpConfig.API_URL_APP + "user/info", "token=$token")).getJSONObject("data")
        setMassUserToken(token)
        GatewayManager.getInstance().massToken = token
        GatewayManager.getInstance().mMassUserInfo = Gson().fromJson(user.toString(), MassUserInfo::class.java)
        HttpConfig.setLoginStepUrl(JSONHelper(login.toString()))
    }

    /**
     * Robolectric builds the activity's base context without the activity context type, so
     * Activity.getDisplay() (which the screens' notch padding reads) throws there; on a device an
     * activity context is associated with its display. The host's context gets the type it has
     * on a device.
     */
    private fun markActivityContext(activity: FragmentActivity) {
        val contextImpl = Class.forName("android.app.ContextImpl")
        val activityType = contextImpl.getDeclaredField("CONTEXT_TYPE_ACTIVITY").apply { isAccessible = true }.getInt(null)
        contextImpl.getDeclaredField("mContextType").apply { isAccessible = true }.setInt(activity.baseContext, activityType)
    }

    private fun httpPost(url: String, form: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(form.toByteArray()) }
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    private fun openFeed(): PostAdapter {
        post("""{"action":"create"}""")
        val discover = waitFor("discover tab") {
            fragment<MainPostFragment>()?.childFragmentManager?.fragments?.filterIsInstance<DiscoverFragment>()?.firstOrNull()?.view
        }
        return waitFor("discover posts") {
            (discover.findViewById<RecyclerView>(R.id.post_base_rv).adapter as? PostAdapter)?.takeIf { it.postDataSize == PostRoutes.RECOMMEND_PAGE }
        }
    }

    private fun openDetail(postId: String): PostDetailFragment {
        post("""{"action":"show_specific_post","data":{"post_id":"$postId"},"from":"feed"}""")
        val detail = waitFor("detail") { fragment<PostDetailFragment>() }
        waitFor("detail view") { detail.view }
        return detail
    }

    private fun openTopicPage(name: String): View {
        openFeed()
        val fragment = TopicPostFragment().apply {
            arguments = android.os.Bundle().apply {
                putString("topic_id", "")
                putString("topic_name", name)
            }
        }
        activity.supportFragmentManager.beginTransaction().replace(R.id.post_fragment_content, fragment).commit()
        return waitFor("topic page") { fragment.view }
    }

    private fun commentAdapter(detail: PostDetailFragment): CommentAdapter = waitFor("comment adapter") {
        detail.requireView().findViewById<RecyclerView>(R.id.post_detail_comment_rv).adapter as? CommentAdapter
    }

    /** The comment rows (top-level comments and replies): the adapter adds one loading row after them. */
    private fun CommentAdapter.rows(): Int = itemCount - 1

    private fun mainFragment(): MainPostFragment = fragment<MainPostFragment>()!!

    private inline fun <reified T : Fragment> fragment(): T? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    private fun PostAdapter.recyclerView(): RecyclerView =
        fragment<MainPostFragment>()!!.childFragmentManager.fragments.filterIsInstance<DiscoverFragment>()
            .first().requireView().findViewById(R.id.post_base_rv)

    private fun post(json: String) {
        NativeInterface.nativeInterface.receiveData("post", json)
        idle(500)
    }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /**
     * Runs the main looper until the value is there. The server's answers arrive on other threads
     * in real time, however many looper turns pass meanwhile, so the wait is bounded by the real
     * clock and not by a count of turns.
     */
    private fun <T> waitFor(what: String, value: () -> T?): T {
        val deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos()
        while (System.nanoTime() < deadline) {
            value()?.let { return it }
            idle(100)
            Thread.sleep(30)
        }
        return value() ?: throw AssertionError("timed out waiting for $what; the server got " +
            GameServer.get().received().map { it.path })
    }

    /** The data object of the first post message with this action that reached Unity. */
    private fun sentToUnity(action: String): JSONObject = waitFor("$action to Unity") {
        synchronized(UnityPlayer.messages) { UnityPlayer.messages.toList() }.map { JSONObject(it.substringAfter(' ')) }
            .map { it.optJSONObject("data") }
            .firstOrNull { it?.optString("action") == action }
    }
}
