package com.welnevia.ui.post

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorritix.videoflow.R
import com.welnevia.server.PostRoutes
import com.welnevia.ui.post.adapter.PostAdapter
import com.welnevia.ui.post.adapter.vh.PostViewHolder
import com.welnevia.ui.post.fragment.DiscoverFragment
import com.welnevia.ui.post.fragment.MainPostFragment
import com.welnevia.ui.post.fragment.PostDetailFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The post feed (J9) through the running app after a guest login: Unity's post messages, the
 * cards driven by clicks, and the results read from the screens, from what reached Unity and from
 * the feed server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PostFlowTest {

    private lateinit var app: GuestApp

    @Before
    fun startApp() {
        app = GuestApp()
    }

    /**
     * The app is closed as the user would leave it: its screens stop with it, so no answer or
     * layout pass of theirs runs on after the test.
     */
    @After
    fun closeApp() {
        app.close()
    }

    @Test
    fun createShowsTheFeedItsTabsFollowSyncAndALike() {
        app.handle("""post {"action":"create"}""")
        val main = app.waitFor("the feed") { app.fragment<MainPostFragment>()?.view }
        val discover = app.waitFor("discover tab") {
            app.fragment<MainPostFragment>()!!.childFragmentManager.fragments.filterIsInstance<DiscoverFragment>().firstOrNull()?.view
        }
        val rv = discover.findViewById<RecyclerView>(R.id.post_base_rv)
        val adapter = app.waitFor("discover posts") { (rv.adapter as? PostAdapter)?.takeIf { it.postDataSize == PostRoutes.RECOMMEND_PAGE } }
        assertEquals(listOf("500001", "500002", "500003", "500004", "500005", "500006"), adapter.postDataList.map { it.postId }.take(6))
        val card = app.waitFor("first card") { rv.findViewHolderForAdapterPosition(1) as? PostViewHolder }
        assertEquals("Mia", card.itemView.findViewById<TextView>(R.id.item_post_name).text.toString())

        // A like on the card reaches the server and Unity, and the card counts it.
        card.itemView.findViewById<View>(R.id.item_post_like_iv).performClick()
        app.waitFor("like at the server") { PostRoutes.post("500001").starBy.contains(app.me).takeIf { it } }
        assertEquals("500001", app.sentToUnity("click_like").getJSONObject("data").getString("post_id"))
        app.waitFor("count shown") { card.itemView.findViewById<TextView>(R.id.item_post_like_tv).text.toString().takeIf { it == "1" } }

        // The card opens its detail, whose back closes it.
        card.itemView.performClick()
        app.waitFor("detail from the card") { app.fragment<PostDetailFragment>()?.view }
        app.handle("click post_detail_back")
        app.waitFor("detail closed") { (app.fragment<PostDetailFragment>() == null).takeIf { it } }

        val pager = main.findViewById<ViewPager2>(R.id.post_vp)
        app.handle("""post {"action":"switch_to_following"}""")
        assertEquals(1, pager.currentItem)
        app.handle("""post {"action":"switch_to_topic"}""")
        assertEquals(2, pager.currentItem)
        app.handle("""post {"action":"switch_to_discover"}""")
        assertEquals(0, pager.currentItem)

        // Unity tells of a follow made in the game: the author's post no longer offers it.
        app.handle("""post {"action":"sync_follow_to_native","data":{"user_id":"200003","follow":true}}""")
        app.handle("""post {"action":"show_specific_post","data":{"post_id":"500003"},"from":"feed"}""")
        val detail = app.waitFor("detail") { app.fragment<PostDetailFragment>()?.view }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.post_detail_follow).visibility)
        app.handle("click post_detail_back")

        app.handle("""post {"action":"hide"}""")
        assertEquals(View.GONE, app.activity.findViewById<View>(R.id.post_root).visibility)
        assertTrue(app.fragment<MainPostFragment>()!!.isHidden)
        app.handle("""post {"action":"show"}""")
        assertEquals(View.VISIBLE, app.activity.findViewById<View>(R.id.post_root).visibility)
        assertFalse(app.fragment<MainPostFragment>()!!.isHidden)
        app.handle("""post {"action":"destroy"}""")
        assertNull(app.activity.findViewById<View>(R.id.post_root))
        assertNull(app.fragment<MainPostFragment>())
    }
}
