package com.welnevia.ui.post

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.lorritix.videoflow.R
import com.welnevia.server.GameServer
import com.welnevia.server.PostRoutes
import com.welnevia.ui.SharedFragment
import com.welnevia.ui.post.adapter.CommentAdapter
import com.welnevia.ui.post.fragment.FullScreenImageFragment
import com.welnevia.ui.post.fragment.PostDetailFragment
import com.welnevia.ui.post.model.Comment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * A post's detail (J10) after a guest login, opened by Unity's show_specific_post: comments,
 * replies, likes, follow, the full-screen images and share.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PostDetailTest {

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
    fun detailCommentsRepliesLikesFollowImagesAndShare() {
        app.handle("""post {"action":"show_specific_post","data":{"post_id":"500001"},"from":"feed"}""")
        val detail = app.waitFor("detail") { app.fragment<PostDetailFragment>()?.view }
        val rv = detail.findViewById<RecyclerView>(R.id.post_detail_comment_rv)
        val comments = app.waitFor("comment adapter") { rv.adapter as? CommentAdapter }
        // The comment rows: the adapter adds one loading row after them.
        app.waitFor("two comments") { (comments.itemCount - 1).takeIf { it == 2 } }
        val input = detail.findViewById<EditText>(R.id.post_detail_input_et)

        // An empty comment is refused before it is sent.
        app.handle("click post_detail_input_send_iv")
        assertEquals(app.activity.getString(R.string.video_comment_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(0, GameServer.get().received().count { it.path == "/app/circle/circlePostComment" })

        input.setText("Lovely place")
        app.handle("click post_detail_input_send_iv")
        app.waitFor("comment at the server") { PostRoutes.comments("500001").find { it.content == "Lovely place" } }
        app.waitFor("comment listed") { (comments.itemCount - 1).takeIf { it == 3 } }

        // A tap on a comment answers it.
        val target = PostRoutes.comments("500001").first { it.content == "Where is this?" }
        val row = (0 until comments.itemCount).firstNotNullOf { position ->
            rv.findViewHolderForAdapterPosition(position)?.itemView
                ?.takeIf { it.findViewById<TextView>(R.id.item_video_comment_comment)?.text?.toString() == "Where is this?" }
        }
        row.performClick()
        input.setText("The north pier")
        app.handle("click post_detail_input_send_iv")
        app.waitFor("reply at the server") { target.replies.find { it.content == "The north pier" } }
        app.waitFor("reply listed") { (comments.itemCount - 1).takeIf { it == 4 } }
        // The next comment goes to the post again, not to the comment answered before.
        input.setText("Thanks all")
        app.handle("click post_detail_input_send_iv")
        app.waitFor("comment on the post") { PostRoutes.comments("500001").find { it.content == "Thanks all" } }
        row.findViewById<View>(R.id.item_video_comment_like).performClick()
        app.waitFor("comment liked") { target.zanBy.contains(app.me).takeIf { it } }

        app.handle("click post_detail_like_iv")
        app.waitFor("post liked") { PostRoutes.post("500001").starBy.contains(app.me).takeIf { it } }
        app.waitFor("count shown") { detail.findViewById<TextView>(R.id.post_detail_like_tv).text.toString().takeIf { it == "1" } }

        app.handle("click post_detail_follow")
        app.waitFor("followed at the server") { PostRoutes.isFollowing(app.me, "200001").takeIf { it } }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.post_detail_follow).visibility)

        app.handle("click post_detail_image_pager")
        val full = app.waitFor("full screen image") { app.fragment<FullScreenImageFragment>()?.view }
        assertEquals(2, full.findViewById<ViewPager2>(R.id.full_image_pager).adapter!!.itemCount)
        // A tap on the image closes it.
        val page = app.waitFor("the image") { ((full.findViewById<ViewPager2>(R.id.full_image_pager).getChildAt(0) as RecyclerView).getChildAt(0)) }
        page.performClick()
        app.waitFor("full screen image closed") { (app.fragment<FullScreenImageFragment>() == null).takeIf { it } }

        // Share: the sheet closes itself once a way is picked, and one back leaves the detail.
        app.handle("click post_detail_shared_iv")
        app.waitFor("share sheet") { app.fragment<SharedFragment>()?.view }
        app.handle("click shared_link_iv")
        assertEquals("500001", app.sentToUnity("link").getJSONObject("data").getString("post_id"))
        app.waitFor("share sheet closed") { (app.fragment<SharedFragment>() == null).takeIf { it } }
        app.handle("click post_detail_back")
        assertNull(app.fragment<PostDetailFragment>())

        // A later page of comments lists its replies under their comment, and the loading row
        // goes once all are listed.
        val master = """{"user_id":"200002","nickname":"Leo","avatar":"","follow":0,"avatar_frame":"","area":"US"}"""
        fun comment(id: String, replies: String = "") =
            Gson().fromJson("""{"comment_id":"$id","content":"$id","replys":[$replies],"master":$master}""", Comment::class.java)
        val list = RecyclerView(app.activity).apply { layoutManager = LinearLayoutManager(context) }
        app.activity.addContentView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // One of three comments is listed, so the loading row shows below it.
        val paged = CommentAdapter().apply { setData(listOf(comment("c1")), "200001", 3) }
        list.adapter = paged
        app.waitFor("loading row") { list.findViewHolderForAdapterPosition(1)?.itemView?.takeIf { it.visibility == View.VISIBLE } }
        paged.loadMore(listOf(comment("c2", """{"comment_id":"r1","content":"r1","replys":[],"master":$master}""")))
        assertEquals(listOf(0, 0, 1, 2), (0 until paged.itemCount).map { paged.getItemViewType(it) })
        app.waitFor("loading row gone") { list.findViewHolderForAdapterPosition(3)?.itemView?.takeIf { it.visibility == View.GONE } }
        // Redrawn with fewer, as a switch of order may redraw its list, the loading row is back.
        paged.showNewData(listOf(comment("c1")))
        app.waitFor("loading row back") { list.findViewHolderForAdapterPosition(1)?.itemView?.takeIf { it.visibility == View.VISIBLE } }
    }
}
