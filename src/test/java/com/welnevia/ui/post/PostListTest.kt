/*
 * Sends Unity's show_post_list with a parent post id and two child ids, then checks the resulting
 * PostListFragment. The adapter must list the parent first, then the children in the order they
 * were given. The loading skeleton must be gone, and the first card must show its author's name.
 */
package com.welnevia.ui.post

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.TopicPostAdapter
import com.welnevia.ui.post.fragment.PostListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Unity's show_post_list (also what a post marker of the map sends) after a guest login. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PostListTest {

    private lateinit var app: GuestApp

    @Before
    fun startApp() {
        app = GuestApp()
    }

    @After
    fun closeApp() {
        app.close()
    }

    @Test
    fun showPostListShowsTheCardsOfTheGivenPostsParentFirst() {
        app.handle("""post {"action":"show_post_list","data":{"data_id":"500003","child":[{"data_id":"500001"},{"data_id":"500006"}]}}""")
        val list = app.waitFor("post list") { app.fragment<PostListFragment>()?.view }
        val rv = list.findViewById<RecyclerView>(R.id.post_base_rv)
        val adapter = app.waitFor("the posts") { rv.adapter as? TopicPostAdapter }
        // Parent 500003 comes before its children 500001 and 500006, whatever the ids' numeric
        // order.
        assertEquals(listOf("500003", "500001", "500006"), adapter.postDataList.map { it.postId })
        // The skeleton shown while loading is gone, so the cards show.
        assertEquals(View.GONE, list.findViewById<View>(R.id.post_base_skeleton_overlay).visibility)
        val first = app.waitFor("the first card") { rv.findViewHolderForAdapterPosition(0) }
        // Position 0 is the parent post's card, so its name is that post's author.
        assertEquals("Ava", first.itemView.findViewById<TextView>(R.id.item_post_name).text.toString())
    }
}
