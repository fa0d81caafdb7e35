package com.welnevia.ui.input

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.welnevia.R
import com.welnevia.ui.input.UnityHost.awaitSent
import com.welnevia.ui.input.UnityHost.idle
import com.welnevia.ui.input.UnityHost.send
import com.welnevia.ui.input.UnityHost.view
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The chat input panel (module InputPanel) and the navigation bar height (NavigationBarHeight). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class InputPanelTest {

    private lateinit var activity: FragmentActivity

    private val classic = """{"panel_type":"horizontal","placeholder":"Say something","enter_option":"send",
        "core_button":[{"tag":"emoji","image":"xx_icon_xiaolian","selected_image":"xx_icon_shurutub"},
                       {"tag":"send","image":"xx_icon_fasong1"}]"""

    @Before
    fun setUp() {
        activity = UnityHost.start()
    }

    @After
    fun tearDown() {
        send("InputPanel", """{"action":"REMOVE_EDIT"}""")
    }

    private fun create(data: String) = send("InputPanel", """{"action":"CREATE_EDIT","data":$data}""")

    private fun editText(): EditText = view(activity, R.id.input_et)

    private fun payload(message: String): JSONObject = JSONObject(message).getJSONObject("data")

    @Test
    fun createEditShowsThePanelWithItsButtons() {
        create("$classic}")
        assertEquals(View.VISIBLE, UnityHost.inputParent(activity).visibility)
        assertEquals("Say something", editText().hint.toString())
        val one = view<ImageView>(activity, R.id.input_panel_one)
        assertEquals(View.VISIBLE, one.visibility)
        assertEquals("emoji", one.tag)
        assertEquals(View.GONE, view<View>(activity, R.id.input_panel_three).visibility)
    }

    @Test
    fun createEditFromAToolbarList() {
        create("""{"channel":1,"list":["chat_icon_dalaba","input","xx_icon_xiaolian","xx_icon_fasong1"]}""")
        assertEquals(View.VISIBLE, editText().visibility)
        assertEquals("laba", view<View>(activity, R.id.input_panel_voice).tag)
        assertEquals("emoji", view<View>(activity, R.id.input_panel_two).tag)
        assertEquals("send", view<View>(activity, R.id.input_panel_three).tag)

        send("InputPanel", """{"action":"REMOVE_EDIT"}""")
        create("""{"channel":9,"list":["input","Muted by the system"]}""")
        assertEquals(View.GONE, editText().visibility)
        assertEquals("Muted by the system", view<android.widget.TextView>(activity, R.id.input_disabled_text).text.toString())
    }

    @Test
    fun typingSendsChangeText() {
        create("$classic}")
        editText().setText("hello")
        val change = payload(awaitSent("CHANGE_TEXT")).getJSONObject("data")
        assertEquals("hello", change.getString("text"))
        assertEquals(5, change.getInt("text_count"))
    }

    @Test
    fun enterSendsEnterClickEvenWhenEmpty() {
        create("$classic}")
        assertEquals(EditorInfo.IME_ACTION_SEND, editText().imeOptions)
        editText().onEditorAction(EditorInfo.IME_ACTION_SEND)
        val enter = payload(awaitSent("ENTER_CLICK"))
        assertEquals("send", enter.getJSONObject("data").getString("option"))
    }

    @Test
    fun setTextAndAddTextChangeTheField() {
        create("$classic}")
        send("InputPanel", """{"action":"SET_TEXT","data":{"text":"abc"}}""")
        assertEquals("abc", editText().text.toString())
        assertEquals(3, editText().selectionStart)
        editText().setSelection(1)
        send("InputPanel", """{"action":"ADD_TEXT","data":{"text":"XY"}}""")
        assertEquals("aXYbc", editText().text.toString())
    }

    @Test
    fun toolbarButtonSendsButtonAction() {
        create("$classic}")
        view<ImageView>(activity, R.id.input_panel_one).performClick()
        val action = payload(awaitSent("BUTTON_ACTION"))
        assertEquals("emoji", action.getJSONObject("data").getString("tag"))
        assertTrue(action.getBoolean("selected"))
    }

    @Test
    fun panelStatesAndRemove() {
        create("$classic}")
        send("InputPanel", """{"action":"GET_STATED"}""")
        assertEquals("1", payload(awaitSent("GET_STATED")).getJSONObject("data").getString("stated"))
        send("InputPanel", """{"action":"POPUP_EDIT"}""")
        assertTrue(editText().hasFocus())
        send("InputPanel", """{"action":"PACKUP_EDIT"}""")
        assertFalse(editText().hasFocus())
        send("InputPanel", """{"action":"HIDDEN_EDIT"}""")
        send("InputPanel", """{"action":"GET_STATED"}""")
        assertEquals("4", payload(awaitSent("\"stated\": \"4\"")).getJSONObject("data").getString("stated"))
        send("InputPanel", """{"action":"HIDDENTOSHOW_EDIT"}""")
        send("InputPanel", """{"action":"KEYBOARD_STATUS","data":{"show":true}}""")
        assertTrue(editText().hasFocus())
        send("InputPanel", """{"action":"UPDATE_BUTTON"}""")
        send("InputPanel", """{"action":"Voice_SDKPerpared"}""")
        send("InputPanel", """{"action":"REMOVE_EDIT"}""")
        assertEquals(View.GONE, UnityHost.inputParent(activity).visibility)
    }

    @Test
    fun setRectMovesThePanel() {
        create("$classic}")
        send("InputPanel", """{"action":"SET_RECT","data":{"y":0.5}}""", settleMs = 500)
        val panel = view<View>(activity, R.id.input_panel_input)
        val displayHeight = activity.resources.displayMetrics.heightPixels
        assertEquals(-displayHeight / 2f, panel.translationY, displayHeight * 0.01f)
    }

    @Test
    fun atOpensFriendListAndPickingInsertsTheMention() {
        create("""$classic,"friend":[{"id":"u1","name":"Alice","avatar":""},{"id":"u2","name":"Bob","avatar":""}]}""")
        editText().setText("hi @")
        idle(100)
        val list = view<RecyclerView>(activity, R.id.input_panel_friend_list)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle(100)
        assertEquals("hi @Bob", editText().text.toString())
        assertEquals(View.GONE, list.visibility)
        val change = payload(awaitSent("\"u2\"")).getJSONObject("data")
        assertEquals("u2", change.getJSONArray("mention").getString(0))
    }

    @Test
    fun holdToRecordSendsVoiceRecord() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        create("""$classic,"show_voice":true}""")
        view<ImageView>(activity, R.id.input_panel_voice).performClick()
        idle(100)
        val voiceArea = view<View>(activity, R.id.input_voice_parent)
        assertEquals(View.VISIBLE, voiceArea.visibility)
        val rect = android.graphics.Rect()
        voiceArea.getGlobalVisibleRect(rect)
        val x = rect.centerX().toFloat()
        val y = rect.centerY().toFloat()
        val parent = UnityHost.inputParent(activity)

        // A short press is cancelled.
        touch(parent, MotionEvent.ACTION_DOWN, x, y)
        assertTrue(awaitSent("Voice_Record").contains("StartRecord"))
        assertTrue((0 until parent.childCount).any { parent.getChildAt(it) is VoiceRecordView })
        touch(parent, MotionEvent.ACTION_UP, x, y)
        assertTrue(awaitSent("CancelRecord").contains("Voice_Record"))
        assertFalse((0 until parent.childCount).any { parent.getChildAt(it) is VoiceRecordView })

        // Held over a second and released over the send area: done.
        touch(parent, MotionEvent.ACTION_DOWN, x, y)
        idle(100)
        Thread.sleep(1100)
        SystemClock.sleep(1100)
        touch(parent, MotionEvent.ACTION_UP, x, y)
        assertTrue(awaitSent("DoneRecord").contains("Voice_Record"))
    }

    @Test
    fun recordWithoutPermissionAsksForIt() {
        create("""$classic,"show_voice":true}""")
        view<ImageView>(activity, R.id.input_panel_voice).performClick()
        idle(100)
        val rect = android.graphics.Rect()
        view<View>(activity, R.id.input_voice_parent).getGlobalVisibleRect(rect)
        touch(UnityHost.inputParent(activity), MotionEvent.ACTION_DOWN, rect.centerX().toFloat(), rect.centerY().toFloat())
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.RECORD_AUDIO))
    }

    @Test
    fun navigationBarHeightIsAnswered() {
        send("NavigationBarHeight", """{"action":"GET_NAVIGATION_BAR_HEIGHT"}""")
        val reply = payload(awaitSent("GET_NAVIGATION_BAR_HEIGHT"))
        assertTrue(reply.getJSONObject("data").getInt("height") > 0)
    }

    private fun touch(target: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, x, y, 0)
        target.dispatchTouchEvent(event)
        event.recycle()
        idle(50)
    }
}
