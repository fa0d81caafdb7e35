package com.welnevia.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.mibelix.sdk.MainActivity
import com.unity3d.player.UnityPlayer
import com.welnevia.R
import com.welnevia.gateway.GatewayManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The role-choose jobs through the running app: Unity's role_choose messages are delivered to
 * NativeInterface, the screens in fragment_content are driven by clicks, and what the screens send
 * back is read from the Unity stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RoleChooseFlowTest {

    private lateinit var activity: FragmentActivity

    @Before
    fun startApp() {
        RoleChooseProgressStore.clear()
        RoleChooseFlowState.resetCustomizeWarmupState()
        RoleChooseFlowState.clearInterestTagCache()
        RoleChooseFlowState.clearRandomNicknamePool()
        RoleChooseFlowState.roleId = -1
        RoleChooseFlowState.nickname = ""
        RoleChooseFlowState.selectedInterests = emptyList()
        GatewayManager.getInstance().mRoleType = -1
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(3000)
        UnityPlayer.messages.clear()
    }

    @Test
    fun onePickerConfirmKeepsTheRoleAndShowsLoading() {
        showRoleChooseFragment()
        idle(500)
        val picker = current() as RoleChooseFragment
        val list = picker.requireView().findViewById<RecyclerView>(R.id.bamboo_core_splash_rv)
        val item = list.getChildAt(0)
        val index = list.getChildAdapterPosition(item)
        item.performClick()
        click(R.id.bamboo_core_splash_choose_btn)
        assertEquals(index, GatewayManager.getRoleType())
        assertTrue(current() is UnityLoadingFragment)
    }

    @Test
    fun welcomeRevealsItsMessagesAndEnterOpensStepOne() {
        showRoleChooseWelcomeFragment()
        idle(6000)
        val welcome = current() as RoleChooseWelcomeFragment
        val action = welcome.requireView().findViewById<View>(R.id.role_choose_welcome_action_container)
        assertEquals(View.VISIBLE, action.visibility)
        assertEquals(RoleChooseProgressStore.STEP_WELCOME, RoleChooseProgressStore.getSavedStep())
        click(R.id.role_choose_welcome_enter_btn)
        assertTrue(current() is RoleChooseStepOneFragment)
        assertEquals(RoleChooseProgressStore.STEP_ROLE_SELECT, RoleChooseProgressStore.getSavedStep())
    }

    @Test
    fun stepOneContinueAsksUnityForNicknamesAndOpensStepTwo() {
        showRoleChooseStepOneFragment()
        idle(500)
        val boys = current()!!.requireView().findViewById<RecyclerView>(R.id.role_choose_boy_list)
        boys.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        click(R.id.bamboo_core_splash_choose_btn)
        val sent = sentToUnity("role_choose_random_nickname")
        assertEquals(5, sent.getInt("role_id"))
        assertEquals(5, GatewayManager.getRoleType())
        assertTrue(current() is RoleChooseStepTwoFragment)
    }

    @Test
    fun stepTwoWaitsForUnityThenHandsOverToCustomize() {
        showRoleChooseStepTwoFragment(2, R.drawable.role_hero_girl_03, R.drawable.role_thumb_girl_03, "Friendly")
        idle(500)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("RoleChooseWaitingDialog"))
        deliver("""{"moudle":"role_choose","data":{"event":"addevent_complete"}}""")
        assertEquals(2, sentToUnity("role_choose_customize_preload").getInt("role_id"))
        deliver("""{"moudle":"role_choose","data":{"event":"role_choose_customize_preload_ready","role_id":2}}""")
        assertNull(activity.supportFragmentManager.findFragmentByTag("RoleChooseWaitingDialog"))
        click(R.id.role_choose_step_two_customize_face)
        val enter = sentToUnity("role_choose_customize_enter")
        assertEquals(2, enter.getInt("role_id"))
        assertEquals(0, enter.getInt("enter_type"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fragment_content).visibility)
        assertEquals(RoleChooseProgressStore.STEP_CUSTOMIZE, RoleChooseProgressStore.getSavedStep())
    }

    @Test
    fun customizeCompleteOpensStepThreeWhereUnitysNicknameIsUsed() {
        deliver("""{"moudle":"role_choose","data":{"event":"customize_complete","role_id":6}}""")
        idle(500)
        val stepThree = current() as RoleChooseStepThreeFragment
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fragment_content).visibility)
        assertEquals(6, sentToUnity("role_choose_random_nickname").getInt("role_id"))
        deliver("""{"moudle":"role_choose","data":{"event":"random_nickname_result","role_id":6,"nickname":"Kai"}}""")
        val input = stepThree.requireView().findViewById<EditText>(R.id.role_choose_step_three_nickname_input)
        assertEquals("Kai", input.text.toString())
        click(R.id.role_choose_step_three_continue_btn)
        assertEquals(6, sentToUnity("role_choose_interest_tags_request").getInt("role_id"))
        assertTrue(current() is RoleChooseStepFourFragment)
        assertEquals("Kai", RoleChooseProgressStore.getSavedNickname())
    }

    @Test
    fun stepFourShowsUnitysTagsAndSubmitsTheChoice() {
        RoleChooseFlowState.roleId = 2
        showRoleChooseStepFourFragment("Mia")
        idle(500)
        deliver(
            """{"moudle":"role_choose","data":{"event":"interest_tags_result","role_id":2,"categories":[
              {"tag_category":"Sport","tags":[{"tag_id":"t1","tag_name":"Run"},{"tag_id":"t2","tag_name":"Swim"}]},
              {"tag_category":"Art","tag_id":"t3","tag_name":"Draw"}]}}"""
        )
        val root = current()!!.requireView()
        assertEquals("Sport", root.findViewById<TextView>(R.id.role_choose_step_four_entertainment_title).text.toString())
        val sport = root.findViewById<FlexboxLayout>(R.id.role_choose_step_four_entertainment_tags)
        val art = root.findViewById<FlexboxLayout>(R.id.role_choose_step_four_life_tags)
        sport.getChildAt(0).performClick()
        sport.getChildAt(1).performClick()
        art.getChildAt(0).performClick()
        idle(100)
        click(R.id.role_choose_step_four_continue_btn)
        val submit = sentToUnity("role_choose_interest_submit")
        assertEquals("Mia", submit.getString("nickname"))
        assertEquals("""["t1","t2","t3"]""", submit.getJSONArray("selected_tags").toString())
        assertTrue(current() is RoleChooseStepFiveFragment)
    }

    @Test
    fun stepFiveSceneEntersUnityAndClosesTheGuide() {
        RoleChooseFlowState.roleId = 4
        showRoleChooseStepFiveFragment()
        idle(500)
        click(R.id.role_choose_step_five_card_home)
        sentToUnity("role_choose_enter_home")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fragment_content).visibility)
        assertTrue(current() !is RoleChooseStepFiveFragment)
        assertEquals(RoleChooseProgressStore.STEP_WELCOME, RoleChooseProgressStore.getSavedStep())
    }

    private fun current(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_content)

    private fun click(id: Int) {
        current()!!.requireView().findViewById<View>(id).performClick()
        idle(500)
    }

    private fun deliver(json: String) {
        NativeInterface.nativeInterface.receiveData("role_choose", json)
        idle(500)
    }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /**
     * The data object of the first role_choose message with this event that reached Unity; the
     * stand-in gets it on the SDK's background thread.
     */
    private fun sentToUnity(event: String): JSONObject {
        repeat(50) {
            synchronized(UnityPlayer.messages) { UnityPlayer.messages.toList() }.forEach { line ->
                val json = JSONObject(line.substringAfter(' '))
                val data = json.optJSONObject("data")
                if (json.optString("moudle") == "role_choose" && data?.optString("event") == event) return data
            }
            Thread.sleep(40)
        }
        throw AssertionError("no $event sent to Unity in ${UnityPlayer.messages}")
    }
}
