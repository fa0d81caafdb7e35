/*
 * Drives the chat input panel and the navigation bar query through AppDriver, with each Unity
 * message passed to driver.handle as a module name and a JSON line. Replies pile up in
 * UnityPlayer.messages, which unity() empties before each message and toUnity() searches newest
 * first. Typing and clicks don't empty the list, so toUnity takes a predicate to skip stale
 * replies.
 */
package com.welnevia.ui.input

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.unity3d.player.UnityPlayer
import com.welnevia.R
import com.welnevia.dev.AppDriver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The chat input panel (J15, module InputPanel) and the navigation bar height (J16) as the start
 * command reaches them: Unity's messages, the player's typing and taps, the answers at Unity.
 * One test: the SDK's activity tracker follows the first app of the process only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class InputPanelTest {

    /**
     * Set at the start of the test, because building an AppDriver starts the app.
     */
    private lateinit var driver: AppDriver

    @Test
    fun theChatPanelAsUnityDrivesIt() {
        driver = AppDriver()
        unity("NavigationBarHeight", """{"action":"GET_NAVIGATION_BAR_HEIGHT"}""")
        assertTrue(toUnity("GET_NAVIGATION_BAR_HEIGHT").getJSONObject("data").getInt("height") > 0)

        unity("InputPanel", """{"action":"CREATE_EDIT","data":{"panel_type":"horizontal","placeholder":"Say something",
            "enter_option":"send","core_button":[{"tag":"emoji","image":"xx_icon_xiaolian","selected_image":"xx_icon_shurutub"},{"tag":"send","image":"xx_icon_fasong1"}],
            "friend":[{"id":"u1","name":"Alice","avatar":""},{"id":"u2","name":"Bob","avatar":""}]}}""")
        assertEquals(View.VISIBLE, view<View>(R.id.input_panel_parent).visibility)
        assertEquals("Say something", editText().hint.toString())
        assertEquals("emoji", view<View>(R.id.input_panel_one).tag)
        // Only two core buttons were given, so the third slot stays hidden.
        assertEquals(View.GONE, view<View>(R.id.input_panel_three).visibility)
        unity("InputPanel", """{"action":"GET_STATED"}""")
        assertEquals("1", toUnity("GET_STATED").getJSONObject("data").getString("stated"))

        // Typing "@" lists the friends; picking one puts the mention in the text and in CHANGE_TEXT.
        driver.handle("type input_et hi @")
        val friends = view<RecyclerView>(R.id.input_panel_friend_list)
        assertEquals(View.VISIBLE, friends.visibility)
        // Both friends of the CREATE_EDIT message are listed.
        assertEquals(2, friends.adapter!!.itemCount)
        friends.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        driver.settle()
        assertEquals("hi @Bob", editText().text.toString())
        assertEquals(View.GONE, friends.visibility)
        // Typing doesn't empty the message list, so the predicate skips any CHANGE_TEXT without a
        // mention.
        val change = toUnity("CHANGE_TEXT") { it.getJSONObject("data").has("mention") }.getJSONObject("data")
        assertEquals("u2", change.getJSONArray("mention").getString(0))
        // "hi @Bob" is 7 characters.
        assertEquals(7, change.getInt("text_count"))

        unity("InputPanel", """{"action":"SET_TEXT","data":{"text":"abc"}}""")
        // SET_TEXT leaves the cursor at the end of "abc".
        assertEquals(3, editText().selectionStart)
        editText().setSelection(1)
        unity("InputPanel", """{"action":"ADD_TEXT","data":{"text":"XY"}}""")
        // ADD_TEXT inserts at the cursor: "a" + "XY" + "bc".
        assertEquals("aXYbc", editText().text.toString())

        driver.handle("ime input_et")
        // The IME action reports the enter_option given at creation.
        assertEquals("send", toUnity("ENTER_CLICK").getJSONObject("data").getString("option"))
        driver.handle("click input_panel_one")
        val button = toUnity("BUTTON_ACTION")
        assertEquals("emoji", button.getJSONObject("data").getString("tag"))
        // selected sits beside the nested data, not inside it.
        assertTrue(button.getBoolean("selected"))

        // Keyboard and panel states as Unity asks for them.
        unity("InputPanel", """{"action":"POPUP_EDIT"}""")
        assertTrue(editText().hasFocus())
        unity("InputPanel", """{"action":"PACKUP_EDIT"}""")
        assertFalse(editText().hasFocus())
        unity("InputPanel", """{"action":"HIDDEN_EDIT"}""")
        unity("InputPanel", """{"action":"GET_STATED"}""")
        // After HIDDEN_EDIT the stated value changes from "1" to "4".
        assertEquals("4", toUnity("GET_STATED").getJSONObject("data").getString("stated"))
        unity("InputPanel", """{"action":"HIDDENTOSHOW_EDIT"}""")
        unity("InputPanel", """{"action":"KEYBOARD_STATUS","data":{"show":true}}""")
        assertTrue(editText().hasFocus())
        unity("InputPanel", """{"action":"SET_RECT","data":{"y":0.5}}""")
        driver.waitFor(500)
        val height = driver.activity.resources.displayMetrics.heightPixels
        // y 0.5 moves the input up by half the screen height with a 1% tolerance, e.g. a height of
        // 1280 gives -640 within 12.8.
        assertEquals(-height / 2f, view<View>(R.id.input_panel_input).translationY, height * 0.01f)
        unity("InputPanel", """{"action":"REMOVE_EDIT"}""")
        assertEquals(View.GONE, view<View>(R.id.input_panel_parent).visibility)

        // A panel given as a toolbar list (no panel_type), then the system channel's muted one.
        unity("InputPanel", """{"action":"CREATE_EDIT","data":{"channel":1,"list":["chat_icon_dalaba","input","xx_icon_xiaolian","xx_icon_fasong1"]}}""")
        assertEquals(View.VISIBLE, editText().visibility)
        // The list's icons land in order: the horn icon tags the voice button laba, then the emoji
        // and send icons fill slots two and three.
        assertEquals("laba", view<View>(R.id.input_panel_voice).tag)
        assertEquals("emoji", view<View>(R.id.input_panel_two).tag)
        assertEquals("send", view<View>(R.id.input_panel_three).tag)
        unity("InputPanel", """{"action":"REMOVE_EDIT"}""")
        unity("InputPanel", """{"action":"CREATE_EDIT","data":{"channel":9,"list":["input","Muted by the system"]}}""")
        // On channel 9 a plain string in place of input hides the edit text and shows that string.
        assertEquals(View.GONE, editText().visibility)
        assertEquals("Muted by the system", view<TextView>(R.id.input_disabled_text).text.toString())
    }

    /** Unity's message, as the start command's `MODULE JSON` line delivers it. */
    private fun unity(module: String, json: String) {
        // Emptied first, so toUnity sees only replies to this message.
        UnityPlayer.messages.clear()
        // Line breaks with their surrounding spaces are removed, so a multi-line JSON fits one
        // command line.
        driver.handle("$module ${json.replace(Regex("\\s*\n\\s*"), "")}")
    }

    /** The data of the latest message the app has sent Unity with [action] (and [match]), waiting for it. */
    private fun toUnity(action: String, match: (JSONObject) -> Boolean = { true }): JSONObject {
        // Up to 100 tries 50 ms apart, about five seconds; a message that isn't JSON or has no
        // data is skipped.
        repeat(100) {
            synchronized(UnityPlayer.messages) { UnityPlayer.messages.toList() }.asReversed()
                .mapNotNull { runCatching { JSONObject(it.substringAfter(' ')).getJSONObject("data") }.getOrNull() }
                .firstOrNull { it.optString("action") == action && match(it) }?.let { return it }
            driver.waitFor(50)
        }
        // The message names every message collected, to show what arrived instead.
        throw AssertionError("no $action sent to Unity: ${UnityPlayer.messages}")
    }

    private fun <T : View> view(id: Int): T = driver.activity.findViewById(id)

    private fun editText(): EditText = view(R.id.input_et)
}
