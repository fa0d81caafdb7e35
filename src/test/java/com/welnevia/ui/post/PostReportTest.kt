/*
 * Opens post 500001's detail and adds a comment and a reply to it. It then switches the comment
 * order and deletes the comment. Next it reports the post, whose author is not the guest, and
 * checks what the server recorded. The detail's CommentAdapter is read throughout; its itemCount
 * includes one loading row, so row counts subtract one. row() is called again after each change
 * because a row is only found while its view holder is bound.
 */
package com.welnevia.ui.post

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.server.PostRoutes
import com.welnevia.ui.ReportFragment
import com.welnevia.ui.post.adapter.CommentAdapter
import com.welnevia.ui.post.fragment.DeleteAndReportFragment
import com.welnevia.ui.post.fragment.PostDetailFragment
import com.welnevia.ui.post.fragment.viewmodel.PostDetailViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Delete and report (J11) from a post's detail after a guest login. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PostReportTest {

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
    fun deleteOwnCommentAndReportSomeoneElsesPost() {
        app.handle("""post {"action":"show_specific_post","data":{"post_id":"500001"},"from":"feed"}""")
        val detail = app.waitFor("detail") { app.fragment<PostDetailFragment>()?.view }
        val rv = detail.findViewById<RecyclerView>(R.id.post_detail_comment_rv)
        val comments = app.waitFor("comment adapter") { rv.adapter as? CommentAdapter }
        detail.findViewById<EditText>(R.id.post_detail_input_et).setText("Mine to delete")
        app.handle("click post_detail_input_send_iv")
        val mine = app.waitFor("comment at the server") { PostRoutes.comments("500001").find { it.content == "Mine to delete" } }
        // Searches the bound view holders for the row whose text is "Mine to delete", waiting
        // until one is bound.
        fun row() = app.waitFor("my comment's row") {
            (0 until comments.itemCount).firstNotNullOfOrNull { position ->
                rv.findViewHolderForAdapterPosition(position)?.itemView
                    ?.takeIf { it.findViewById<TextView>(R.id.item_video_comment_comment)?.text?.toString() == "Mine to delete" }
            }
        }
        // It gets a reply, and the other order, loaded from the server, lists both.
        row().performClick()
        detail.findViewById<EditText>(R.id.post_detail_input_et).setText("A reply to mine")
        app.handle("click post_detail_input_send_iv")
        app.waitFor("reply at the server") { mine.replies.find { it.content == "A reply to mine" } }
        app.handle("click post_detail_switch")
        // Using the detail fragment as owner returns the same PostDetailViewModel the fragment
        // holds, so the test can read its cached comment lists.
        val cached = ViewModelProvider(app.fragment<PostDetailFragment>()!!)[PostDetailViewModel::class.java]
        // The switch's state after the click picks the order now shown; the wait ends once that
        // order's list holds 3 comments, the new one included.
        val other = detail.findViewById<SwitchCompat>(R.id.post_detail_switch).isChecked
        app.waitFor("the other order") { cached.getPostList(other)?.takeIf { it.size == 3 } }
        // Four rows: three comments plus the reply listed under the guest's comment.
        assertEquals(4, comments.itemCount - 1)
        // A long click on the guest's own comment opens the delete and report sheet.
        row().performLongClick()
        app.waitFor("delete and report") { app.fragment<DeleteAndReportFragment>()?.view }
        app.handle("click post_more_delete")
        app.waitFor("deleted at the server") { PostRoutes.comments("500001").none { it.commentId == mine.commentId }.takeIf { it } }
        // Its reply row goes with it, and neither order's list brings it back.
        app.waitFor("rows gone") { (comments.itemCount - 1).takeIf { it == 2 } }
        app.handle("click post_detail_switch")
        app.handle("click post_detail_switch")
        // Switching away and back again must still show 2 rows, so neither cached order kept the
        // deleted comment.
        assertEquals(2, comments.itemCount - 1)

        // Someone else's post: report, not delete.
        app.handle("click post_detail_more")
        val more = app.waitFor("delete and report") { app.fragment<DeleteAndReportFragment>()?.view }
        // Delete is hidden because the post belongs to someone else.
        assertEquals(View.GONE, more.findViewById<View>(R.id.post_more_delete).visibility)
        app.handle("click post_more_report")
        app.waitFor("report screen") { app.fragment<ReportFragment>()?.view }
        app.handle("type report_et Not taken at this place")
        app.handle("click report_btn")
        // Sending without a reason is refused with a toast and the report stays open.
        assertEquals("Please select a reason", ShadowToast.getTextOfLatestToast())
        app.handle("click report_case3")
        app.handle("click report_btn")

        // singleOrNull waits until the server holds exactly one complaint.
        val report = app.waitFor("the report at the server") { PostRoutes.complaints().singleOrNull() }
        assertEquals(2, report.type)
        assertEquals("200001", report.defendant)
        assertEquals("500001", report.postId)
        // Only reason 3 is recorded, the one picked by report_case3.
        assertEquals(listOf(3), report.reasons)
        assertEquals("Not taken at this place", report.text)
        assertEquals(app.me, report.reporterId)
        app.waitFor("report screen closed") { (app.fragment<ReportFragment>() == null).takeIf { it } }
        assertEquals("Report sent", ShadowToast.getTextOfLatestToast())
        // Closing the report screen leaves the detail showing.
        assertTrue(app.fragment<PostDetailFragment>()!!.isVisible)
    }
}
