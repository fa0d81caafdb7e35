package com.welnevia.datareceiver

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.facebook.internal.FacebookDialogBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Module "share": e-mail, system share, Facebook, and the link that opened the app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShareModuleTest : ModuleAppTest() {

    @Test
    fun emailOpensTheMailChooserWithTheFields() {
        startApp()
        deliver("share", """{"action":"email","data":{"email":"friend@example.com","title":"Hi","content":"Come play"}}""")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Uri.parse("mailto:friend@example.com"), mail.data)
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Come play", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun systemOpensTheShareChooserWithTextAndUrl() {
        startApp()
        deliver("share", """{"action":"system","data":{"content":"Join me","url":"https://example.com/p/1"}}""")
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("Join me https://example.com/p/1", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun facebookOpensTheShareDialogAndAnswersItsResult() {
        startApp()
        deliver("share", """{"action":"facebook","data":{"url":"https://example.com/p/2"}}""")
        val dialog = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FacebookDialogBase.FACEBOOK_ACTIVITY, dialog.intent.component!!.className)
        assertEquals("https://example.com/p/2", dialog.intent.getStringExtra(FacebookDialogBase.EXTRA_CONTENT_URL))
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, Intent().putExtra("post_id", "42"))
        idle(300)
        assertEquals("success", awaitReply("share", "facebook").getString("stated"))

        deliver("share", """{"action":"messenger","data":{"url":"https://example.com/p/3"}}""")
        val message = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(message.intent, Activity.RESULT_CANCELED, null)
        idle(300)
        assertEquals("cancel", awaitReply("share", "messenger").getString("stated"))
    }

    @Test
    fun sharedDataAnswersTheOpeningLinkOnce() {
        startApp(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/invite/7")))
        deliver("share", """{"action":"get_shared_data"}""")
        val shared = awaitReply("share", "get_shared_data")
        assertEquals("https://example.com/invite/7", shared.getString("data"))
        deliver("share", """{"action":"get_shared_data"}""")
        assertEquals(1, settle("share").size)
    }
}
