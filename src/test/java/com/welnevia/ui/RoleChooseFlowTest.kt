package com.welnevia.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.unity3d.player.UnityPlayer
import com.welnevia.R
import com.welnevia.gateway.GatewayManager
import com.welnevia.ui.post.GuestApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The role-choose jobs in the app as the start command starts it: a new guest gets the guided
 * flow (welcome, steps one to five), driven by taps and Unity's role_choose messages; then Unity's
 * script opens the one-screen picker. What the screens send back is read from the Unity stand-in.
 * One test: the app's login and Unity's receivers live as long as the process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RoleChooseFlowTest {

    private lateinit var app: GuestApp

    @Test
    fun theGuidedFlowThenThePicker() {
        app = GuestApp()
        // Welcome reveals its messages, then enter opens step one.
        val welcome = app.waitFor("the welcome") { app.fragment<RoleChooseWelcomeFragment>() }
        app.driver.waitFor(6000)
        assertEquals(View.VISIBLE, welcome.requireView().findViewById<View>(R.id.role_choose_welcome_action_container).visibility)
        assertEquals(RoleChooseProgressStore.STEP_WELCOME, RoleChooseProgressStore.getSavedStep())
        click("role_choose_welcome_enter_btn")
        assertTrue(content() is RoleChooseStepOneFragment)
        assertEquals(RoleChooseProgressStore.STEP_ROLE_SELECT, RoleChooseProgressStore.getSavedStep())

        // Step one: the second boy, continue asks Unity for nicknames and opens step two.
        content()!!.requireView().findViewById<RecyclerView>(R.id.role_choose_boy_list)
            .findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        click("bamboo_core_splash_choose_btn")
        assertEquals(5, toUnity("role_choose_random_nickname").getInt("role_id"))
        assertEquals(5, GatewayManager.getRoleType())
        assertTrue(content() is RoleChooseStepTwoFragment)

        // Step two waits for Unity's scene, then hands over to Unity's customize.
        app.driver.waitFor(500)
        assertNotNull(app.activity.supportFragmentManager.findFragmentByTag("RoleChooseWaitingDialog"))
        unity("""{"moudle":"role_choose","data":{"event":"addevent_complete"}}""")
        assertEquals(5, toUnity("role_choose_customize_preload").getInt("role_id"))
        unity("""{"moudle":"role_choose","data":{"event":"role_choose_customize_preload_ready","role_id":5}}""")
        // (the enter and the resume each put a spinner up; the step's poll takes the second down)
        app.waitFor("the spinner to close") { true.takeIf { app.activity.supportFragmentManager.findFragmentByTag("RoleChooseWaitingDialog") == null } }
        click("role_choose_step_two_customize_face")
        val enter = toUnity("role_choose_customize_enter")
        assertEquals(5, enter.getInt("role_id"))
        assertEquals(0, enter.getInt("enter_type"))
        assertEquals(View.GONE, app.activity.findViewById<View>(R.id.fragment_content).visibility)
        assertEquals(RoleChooseProgressStore.STEP_CUSTOMIZE, RoleChooseProgressStore.getSavedStep())

        // Customize done: step three takes Unity's nickname.
        unity("""{"moudle":"role_choose","data":{"event":"customize_complete","role_id":5}}""")
        val stepThree = app.waitFor("step three") { content() as? RoleChooseStepThreeFragment }
        assertEquals(View.VISIBLE, app.activity.findViewById<View>(R.id.fragment_content).visibility)
        assertEquals(5, toUnity("role_choose_random_nickname").getInt("role_id"))
        unity("""{"moudle":"role_choose","data":{"event":"random_nickname_result","role_id":5,"nickname":"Kai"}}""")
        assertEquals("Kai", stepThree.requireView().findViewById<EditText>(R.id.role_choose_step_three_nickname_input).text.toString())
        click("role_choose_step_three_continue_btn")
        assertEquals(5, toUnity("role_choose_interest_tags_request").getInt("role_id"))
        assertTrue(content() is RoleChooseStepFourFragment)
        assertEquals("Kai", RoleChooseProgressStore.getSavedNickname())

        // Step four shows Unity's tags and submits the choice.
        unity(
            """{"moudle":"role_choose","data":{"event":"interest_tags_result","role_id":5,"categories":[
              {"tag_category":"Sport","tags":[{"tag_id":"t1","tag_name":"Run"},{"tag_id":"t2","tag_name":"Swim"}]},
              {"tag_category":"Art","tag_id":"t3","tag_name":"Draw"}]}}"""
        )
        val root = content()!!.requireView()
        assertEquals("Sport", root.findViewById<TextView>(R.id.role_choose_step_four_entertainment_title).text.toString())
        val sport = root.findViewById<FlexboxLayout>(R.id.role_choose_step_four_entertainment_tags)
        sport.getChildAt(0).performClick()
        sport.getChildAt(1).performClick()
        root.findViewById<FlexboxLayout>(R.id.role_choose_step_four_life_tags).getChildAt(0).performClick()
        click("role_choose_step_four_continue_btn")
        val submit = toUnity("role_choose_interest_submit")
        assertEquals("Kai", submit.getString("nickname"))
        assertEquals("""["t1","t2","t3"]""", submit.getJSONArray("selected_tags").toString())
        assertTrue(content() is RoleChooseStepFiveFragment)

        // Step five: the scene enters Unity and the guide closes.
        click("role_choose_step_five_card_home")
        toUnity("role_choose_enter_home")
        assertEquals(View.GONE, app.activity.findViewById<View>(R.id.fragment_content).visibility)
        assertTrue(content() !is RoleChooseStepFiveFragment)
        assertEquals(RoleChooseProgressStore.STEP_WELCOME, RoleChooseProgressStore.getSavedStep())

        // Unity's script opens the one-screen picker: confirm keeps the role and shows loading.
        app.handle("call com.welnevia.ui.BambooFragmentManagerKt.showRoleChooseFragment()")
        val list = app.waitFor("the picker") { content() as? RoleChooseFragment }.requireView().findViewById<RecyclerView>(R.id.bamboo_core_splash_rv)
        val item = list.getChildAt(0)
        val index = list.getChildAdapterPosition(item)
        item.performClick()
        click("bamboo_core_splash_choose_btn")
        assertEquals(index, GatewayManager.getRoleType())
        assertTrue(content() is UnityLoadingFragment)
    }

    private fun content() = app.activity.supportFragmentManager.findFragmentById(R.id.fragment_content)

    /** A tap on the screen's view, as the start command's `click`; Unity hears only what follows. */
    private fun click(id: String) {
        UnityPlayer.messages.clear()
        assertEquals("clicked $id", app.handle("click $id"))
        app.driver.waitFor(500)
    }

    /** Unity's role_choose message, as the start command's `MODULE JSON` line delivers it. */
    private fun unity(json: String) {
        UnityPlayer.messages.clear()
        app.handle("role_choose " + json.replace(Regex("\\s*\n\\s*"), ""))
        app.driver.waitFor(500)
    }

    /** The data of the role_choose message with this event that reached Unity. */
    private fun toUnity(event: String): JSONObject = app.waitFor("$event to Unity") {
        synchronized(UnityPlayer.messages) { UnityPlayer.messages.toList() }
            .mapNotNull { runCatching { JSONObject(it.substringAfter(' ')).optJSONObject("data") }.getOrNull() }
            .lastOrNull { it.optString("event") == event }
    }
}
