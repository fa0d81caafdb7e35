/*
 * Implements the final screen of the role-choose flow: it records progress, shows the chosen
 * role's avatar and wires entry cards and quick actions that hand control to Unity. Each entry tap
 * goes through enterUnityPage, which tracks the guide step, sends a JSON message to Unity, reports
 * the analytics event, clears stored progress and hides the page. The text input is only for show:
 * every touch on it or its row shows a short "not open" toast. While resumed, the window's
 * soft-input mode is set to adjust nothing, and an insets listener raises the bottom panel above
 * the keyboard instead.
 */
package com.welnevia.ui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.debug.RoleChooseTrace
import com.selteto.common.helper.JSONHelper

import kotlin.math.max

/**
 * 角色选择第五步页面。
 */
class RoleChooseStepFiveFragment : Fragment() {
    private lateinit var bottomPanel: View
    private lateinit var quickActionsLayout: LinearLayout
    private lateinit var inputEdit: EditText
    private lateinit var rootView: View
    /**
     * Overwritten with the window's current mode on every resume and written back on pause, so the
     * activity gets back whatever mode it had.
     */
    private var originalSoftInputMode: Int = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
    /**
     * Layout margin captured once, before the insets listener is set, so each inset pass computes
     * from the same base instead of stacking offsets.
     */
    private var baseBottomMargin: Int = 0
    /**
     * Kept so a new tap cancels the toast still on screen rather than queueing another one behind
     * it.
     */
    private var inputUnavailableToast: Toast? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs on every view creation, before inflation.
        RoleChooseProgressStore.markStep(6)
        val view = inflater.inflate(R.layout.fragment_role_choose_step_five, container, false)
        // The lateinit fields must be assigned before the bind and insets calls below, which read
        // them.
        rootView = view
        bottomPanel = view.findViewById(R.id.role_choose_step_five_bottom_panel)
        quickActionsLayout = view.findViewById(R.id.role_choose_step_five_quick_actions)
        inputEdit = view.findViewById(R.id.role_choose_step_five_input)

        val topBar = view.findViewById<View>(R.id.role_choose_step_five_top_bar)
        RoleChooseWindowInsetHelper.applyStatusBarTopPadding(topBar)

        val topAvatarView = view.findViewById<ImageView>(R.id.role_choose_step_five_avatar)
        val messageAvatarView = view.findViewById<ImageView>(R.id.role_choose_step_five_message_avatar)
        AvatarClipUtils.applyCircleClip(topAvatarView)
        AvatarClipUtils.applyCircleClip(messageAvatarView)
        val avatarRes = RoleChooseFlowState.thumbRes
        // A value of 0 means no avatar, and the layout's own image stays.
        if (avatarRes != 0) {
            topAvatarView.setImageResource(avatarRes)
            messageAvatarView.setImageResource(avatarRes)
        }

        view.findViewById<View>(R.id.role_choose_step_five_back).setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        bindCardActions(view)
        bindQuickActions(view)
        bindInputAndKeyboard(view)
        bindPlusToggle(view)
        setupImeInsets()
        RoleChooseGuideTracker.track("guide_scene", RoleChooseFlowState.roleId)
        return view
    }

    override fun onResume() {
        super.onResume()
        activity?.window?.let {
            // Captured on every resume, before the mode is changed.
            originalSoftInputMode = it.attributes.softInputMode
            // Stops the window from resizing or panning for the keyboard; setupImeInsets moves the
            // bottom panel itself.
            it.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            )
            RoleChooseTrace.trace("guide_voice_disabled", "stage=step_five_resume roleId=${RoleChooseFlowState.roleId}")
        }
    }

    override fun onPause() {
        // Restores the saved mode before the fragment leaves the foreground.
        activity?.window?.setSoftInputMode(originalSoftInputMode)
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindCardActions(root: View) {
        root.findViewById<View>(R.id.role_choose_step_five_card_party_room).setOnClickListener {
            enterUnityPage(UnityEntryTarget.PARTY_ROOM)
        }
        root.findViewById<View>(R.id.role_choose_step_five_card_home).setOnClickListener {
            enterUnityPage(UnityEntryTarget.HOME)
        }
        root.findViewById<View>(R.id.role_choose_step_five_card_game).setOnClickListener {
            enterUnityPage(UnityEntryTarget.GAME)
        }
        root.findViewById<View>(R.id.role_choose_step_five_card_ai_chat).setOnClickListener {
            enterUnityPage(UnityEntryTarget.AI_CHAT)
        }
    }

    private fun bindQuickActions(root: View) {
        root.findViewById<View>(R.id.role_choose_step_five_quick_party).setOnClickListener {
            enterUnityPage(UnityEntryTarget.PARTY_ROOM)
        }
        root.findViewById<View>(R.id.role_choose_step_five_quick_game).setOnClickListener {
            enterUnityPage(UnityEntryTarget.GAME)
        }
        root.findViewById<View>(R.id.role_choose_step_five_quick_home).setOnClickListener {
            enterUnityPage(UnityEntryTarget.HOME)
        }
        root.findViewById<View>(R.id.role_choose_step_five_quick_guild).setOnClickListener {
            enterUnityPage(UnityEntryTarget.GUILD)
        }
    }

    private fun bindInputAndKeyboard(root: View) {
        val inputRow = root.findViewById<View>(R.id.role_choose_step_five_input_row)
        val scrollView = root.findViewById<View>(R.id.role_choose_step_five_scroll)

        // Hides the keyboard only when a press lands outside a focused input; returning false lets
        // the touch continue to normal handling.
        val tapToDismissListener = View.OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (inputEdit.hasFocus() && !isTouchInsideView(event, inputEdit)) {
                    hideKeyboard(inputEdit)
                    inputEdit.clearFocus()
                }
            }
            false
        }

        // 输入框不可编辑，仅改变视觉并拦截系统输入行为。
        inputEdit.isFocusable = false
        inputEdit.isFocusableInTouchMode = false
        inputEdit.isCursorVisible = false
        inputEdit.isLongClickable = false
        // Returning true consumes every event, so the EditText never handles the touch itself; the
        // toast fires only on ACTION_DOWN, once per gesture.
        inputEdit.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                hideKeyboard(inputEdit)
                inputEdit.clearFocus()
                showInputUnavailableToast()
            }
            true
        }
        // Taps on the row around the field give the same toast.
        inputRow.setOnClickListener {
            hideKeyboard(inputEdit)
            inputEdit.clearFocus()
            showInputUnavailableToast()
        }

        // The scroll view gets its own copy because touches it consumes never reach the root's
        // listener.
        root.setOnTouchListener(tapToDismissListener)
        scrollView.setOnTouchListener(tapToDismissListener)
    }

    private fun bindPlusToggle(root: View) {
        root.findViewById<View>(R.id.role_choose_step_five_add_btn).setOnClickListener {
            RoleChooseGuideTracker.track("guide_plus", RoleChooseFlowState.roleId)
            // Any state other than VISIBLE, including INVISIBLE, counts as hidden and is switched
            // to VISIBLE.
            val show = quickActionsLayout.visibility != View.VISIBLE
            if (show) {
                // The keyboard is dismissed before the quick actions appear so both are not shown
                // together.
                hideKeyboard(inputEdit)
                inputEdit.clearFocus()
                quickActionsLayout.visibility = View.VISIBLE
            } else {
                quickActionsLayout.visibility = View.GONE
            }
        }
    }

    private fun setupImeInsets() {
        // The cast assumes the panel's parent provides margin layout params and throws otherwise.
        val params = bottomPanel.layoutParams as ViewGroup.MarginLayoutParams
        baseBottomMargin = params.bottomMargin
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val lp = bottomPanel.layoutParams as ViewGroup.MarginLayoutParams
            // For example, a base of 16 px with an 800 px keyboard gives 816 px; when the keyboard
            // closes the inset is 0 and the margin returns to 16 px.
            lp.bottomMargin = baseBottomMargin + max(imeBottom, 0)
            bottomPanel.layoutParams = lp
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Asks for a dispatch right away so the margin is correct before any keyboard change.
        ViewCompat.requestApplyInsets(rootView)
    }

    private fun isTouchInsideView(event: MotionEvent, target: View): Boolean {
        val targetRect = Rect()
        target.getGlobalVisibleRect(targetRect)
        // Compares the view's global visible rect with the event's raw coordinates, truncated to
        // ints.
        return targetRect.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    private fun hideKeyboard(target: View) {
        // Does nothing if the input method service cannot be obtained.
        val imm = target.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(target.windowToken, 0)
    }

    private fun showInputUnavailableToast() {
        // requireContext would throw once the fragment is detached, so the toast is skipped in
        // that state.
        if (!isAdded) return
        inputUnavailableToast?.cancel()
        inputUnavailableToast = Toast.makeText(
            requireContext(),
            INPUT_NOT_OPEN_TEXT,
            Toast.LENGTH_SHORT
        ).also { it.show() }
    }

    companion object {
        private const val MODULE_NAME = "role_choose"

        private const val EVENT_ENTER_PARTY_ROOM = "role_choose_enter_party_room"
        private const val EVENT_ENTER_HOME = "role_choose_enter_home"
        private const val EVENT_ENTER_ONE_TO_ONE = "role_choose_enter_one_to_one"
        private const val EVENT_ENTER_GAME = "role_choose_enter_game"
        private const val EVENT_ENTER_AI_CHAT = "role_choose_enter_ai_chat"
        private const val EVENT_ENTER_GUILD = "role_choose_enter_guild"
        /**
         * Toast text shown for any touch on the input field or its row.
         */
        private const val INPUT_NOT_OPEN_TEXT = "暂未开放"
    }

    /**
     * Sends {"moudle": MODULE_NAME, "data": {"event": unityEvent}} to Unity and passes the same
     * inner event object to taEvent. Progress is cleared before hideFragment runs, and
     * requireActivity throws if the fragment is no longer attached.
     */
    private fun enterUnityPage(target: UnityEntryTarget) {
        RoleChooseGuideTracker.track(target.guideStep, RoleChooseFlowState.roleId)
        val eventData = JSONHelper()
        eventData.put("event", target.unityEvent)
        val sendData = JSONHelper()
        sendData.put("moudle",  MODULE_NAME)
        sendData.put("data", eventData.jsonObject())
        NativeInterface.nativeInterface.sendDataToUnity(sendData.toString())
        Sdk.getInstance().taEvent(target.unityEvent, eventData.jsonObject())
        RoleChooseProgressStore.clear()
        hideFragment(requireActivity())
    }

    /**
     * Each entry pairs the Unity and analytics event name with the guide step key passed to
     * RoleChooseGuideTracker.
     */
    private enum class UnityEntryTarget(
        val scene: String,
        val unityEvent: String,
        val guideStep: String
    ) {
        PARTY_ROOM("party_room", EVENT_ENTER_PARTY_ROOM, "guide_party_room"),
        ONE_TO_ONE("one_to_one", EVENT_ENTER_ONE_TO_ONE, "guide_one_to_one"),
        HOME("home", EVENT_ENTER_HOME, "guide_home"),
        GAME("game", EVENT_ENTER_GAME, "guide_game"),
        AI_CHAT("ai_chat", EVENT_ENTER_AI_CHAT, "guide_ai_chat"),
        GUILD("guild", EVENT_ENTER_GUILD, "guide_guild")
    }
}
