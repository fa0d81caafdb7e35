/*
 * Creates the post feed, switches to its topic tab and opens the topic "sunset" from the
 * hot-topics grid. It then checks that the topic's page lists its posts. From that page it opens
 * search, where one word finds one topic and another word finds none. Each wait polls the running
 * app until the screen or adapter it needs is there.
 */
package com.welnevia.ui.post

import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.TopicAdapter
import com.welnevia.ui.post.adapter.TopicPostAdapter
import com.welnevia.ui.post.adapter.TopicSearchAdapter
import com.welnevia.ui.post.fragment.MainPostFragment
import com.welnevia.ui.post.fragment.TopicFragment
import com.welnevia.ui.post.fragment.TopicPostFragment
import com.welnevia.ui.post.fragment.TopicSearchFragment
import com.welnevia.ui.post.model.Topic
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Topics (J12) from the feed's topic tab after a guest login: hot topics, a topic's page, search. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TopicTest {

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
    fun hotTopicOpensItsPostsAndSearchFindsByAWord() {
        app.handle("""post {"action":"create"}""")
        app.waitFor("the feed") { app.fragment<MainPostFragment>()?.view }
        app.handle("""post {"action":"switch_to_topic"}""")
        val topic = app.waitFor("topic tab") {
            app.fragment<MainPostFragment>()!!.childFragmentManager.fragments.filterIsInstance<TopicFragment>().firstOrNull()?.view
        }
        val rv = topic.findViewById<RecyclerView>(R.id.post_base_rv)
        app.waitFor("topic adapter") { rv.adapter as? TopicAdapter }
        // The hot-topics grid sits inside the first row of the topic tab's list, so it exists only
        // once that row is bound.
        val grid = app.waitFor("hot topics") { rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<GridView>(R.id.post_topic_tag) }
        // Waits until the grid's adapter holds 8 topics.
        app.waitFor("eight cells") { grid.adapter?.count?.takeIf { it == 8 } }
        // first throws if no cell holds a Topic named "sunset", which fails the test.
        val sunset = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as? Topic)?.topicName == "sunset" }
        // performItemClick needs a view for the cell; getView builds one, and the click reaches
        // the grid's item click listener with sunset's position.
        grid.performItemClick(grid.adapter.getView(sunset, null, grid), sunset, 0)

        val page = app.waitFor("topic page") { app.fragment<TopicPostFragment>()?.view }
        val posts = app.waitFor("topic posts") {
            (page.findViewById<RecyclerView>(R.id.post_base_rv).adapter as? TopicPostAdapter)?.takeIf { it.postDataSize > 0 }
        }
        // The topic page lists exactly posts 500001 and 500005, in that order.
        assertEquals(listOf("500001", "500005"), posts.postDataList.map { it.postId })

        app.handle("click topic_post_search_tv")
        val search = app.waitFor("search") { app.fragment<TopicSearchFragment>()?.view }
        val results = search.findViewById<RecyclerView>(R.id.search_topic_rv)
        app.handle("type layout_search_et walk")
        // The search runs on the keyboard's action, not while typing, so each word is followed by
        // an ime line.
        app.handle("ime layout_search_et")
        val found = app.waitFor("results") { (results.adapter as? TopicSearchAdapter)?.takeIf { it.itemCount > 0 } }
        // "walk" matches exactly one topic.
        assertEquals(1, found.itemCount)
        app.handle("type layout_search_et zzz")
        app.handle("ime layout_search_et")
        // A missing adapter counts as zero results.
        app.waitFor("no results") { (results.adapter?.itemCount ?: 0).takeIf { it == 0 } }
    }
}
