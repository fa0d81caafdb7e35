package com.welnevia.ui.post

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.server.PostRoutes
import com.welnevia.ui.RoleChooseWelcomeFragment
import com.welnevia.ui.post.adapter.VideoFlowAdapter
import com.welnevia.ui.post.fragment.CommentFragment
import com.welnevia.ui.post.fragment.VideoFlowFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The video flow (J13) after a guest login: a video post from Unity's show_specific_post, its
 * like and comment panel, and the video module's show and hide; each load of the flow gets the
 * videos the server has not yet handed out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class VideoFlowTest {

    private lateinit var app: GuestApp

    @Before
    fun startApp() {
        app = GuestApp()
    }

    @After
    fun closeApp() {
        app.close()
    }

    private fun VideoFlowAdapter.postIds() = (0 until itemCount).map { getItem(it)!!.postId }

    @Test
    fun aVideoPlaysTakesALikeAndACommentAndTheNextLoadBringsOtherVideos() {
        app.handle("""post {"action":"show_specific_post","data":{"post_id":"500002"},"from":"feed"}""")
        val flow = app.waitFor("video flow") { app.fragment<VideoFlowFragment>()?.view }
        val rv = flow.findViewById<RecyclerView>(R.id.video_rv)
        val adapter = app.waitFor("video adapter") { rv.adapter as? VideoFlowAdapter }
        // The post, then the videos the first load handed out.
        app.waitFor("first load") { adapter.itemCount.takeIf { it == 3 } }
        assertEquals(listOf("500002", "500002", "500004"), adapter.postIds())
        val holder = app.waitFor("first video") { rv.findViewHolderForAdapterPosition(0) as? VideoFlowAdapter.VideoFlowVH }
        assertNotNull(holder.exoPlayer?.exoPlayer)

        holder.itemView.findViewById<android.view.View>(R.id.video_flow_like).performClick()
        assertEquals(1, holder.postData!!.stared)
        app.waitFor("liked at the server") { PostRoutes.post("500002").starBy.contains(app.me).takeIf { it } }

        holder.itemView.findViewById<android.view.View>(R.id.video_flow_comment).performClick()
        val panel = app.waitFor("comment panel") {
            app.fragment<VideoFlowFragment>()!!.childFragmentManager.fragments.filterIsInstance<CommentFragment>().firstOrNull()?.view
        }
        panel.findViewById<EditText>(R.id.video_comment_et).setText("Great ride")
        panel.findViewById<android.view.View>(R.id.video_comment_send_iv).performClick()
        app.waitFor("comment at the server") { PostRoutes.comments("500002").find { it.content == "Great ride" } }
        app.handle("click video_flow_mask")
        app.handle("click video_back")
        assertNull(app.fragment<VideoFlowFragment>())

        // A video posted since; the video module's flow loads again and gets only that one.
        val fresh = PostRoutes.addPost("200004", 2, "New move #dance", PostRoutes.CLIP)
        val showKai = """video {"action":"show","data":{"post_id":"500004","type":2,"content":"Try this move #dance","master":{"user_id":"200004","nickname":"Kai","avatar":"","follow":0,"avatar_frame":"","area":"US"},"album_url":"clip_placeholder.wav","album_url_show":"","album_id":"","extend":"{}","show_file":"","create_time":0,"source":10,"star_num":0,"comment_num":0,"forward_num":0}}"""
        app.handle(showKai)
        val second = app.waitFor("second flow") { app.fragment<VideoFlowFragment>() }
        val next = app.waitFor("second adapter") { second.view?.findViewById<RecyclerView>(R.id.video_rv)?.adapter as? VideoFlowAdapter }
        app.waitFor("second load") { next.itemCount.takeIf { it == 2 } }
        assertEquals(listOf("500004", fresh.postId), next.postIds())

        app.handle("""video {"action":"hide"}""")
        assertTrue(second.isHidden)
        assertTrue(second.hide)

        // Shown again, the module's flow closes with its back and leaves the screen under it.
        val under = app.waitFor("role-choose welcome") { app.fragment<RoleChooseWelcomeFragment>() }
        app.handle("""video {"action":"show","data":{}}""")
        assertFalse(second.isHidden)
        // A show with new data takes the shown flow's place.
        app.handle(showKai)
        app.waitFor("third flow") { app.fragment<VideoFlowFragment>()?.takeIf { it !== second } }
        assertEquals(1, app.activity.supportFragmentManager.fragments.count { it is VideoFlowFragment })
        app.handle("click video_back")
        assertNull(app.fragment<VideoFlowFragment>())
        assertTrue(under.isAdded)
    }
}
