/*
 * Runs the nickname step of a role-choose flow. It reads a role id and an avatar resource from the
 * arguments, shows the avatar clipped to a circle, and lets the user type, randomize and submit a
 * nickname. Every edit passes through an input filter that drops disallowed characters and caps
 * the length at 20. A text watcher then copies the text into RoleChooseFlowState and
 * RoleChooseProgressStore and refreshes the counter and the continue button. Requests go out as
 * JSON through NativeInterface, and nickname replies come back through the static
 * updateNicknameFromUnity, which reaches the live fragment by a weak reference set in onCreateView
 * and cleared in onDestroyView.
 */
package com.welnevia.ui

import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.welnevia.R
import com.welnevia.debug.RoleChooseTrace
import com.selteto.common.SDKLog
import com.selteto.common.helper.JSONHelper

import java.lang.ref.WeakReference

import kotlin.math.max

class RoleChooseStepThreeFragment : Fragment() {

    /**
     * -1 means the arguments carried no role id. Handlers then fall back to
     * RoleChooseFlowState.roleId, and skip their request if that is negative too.
     */
    private var roleId: Int = -1
    private lateinit var nicknameInput: EditText
    private lateinit var nicknameCounter: TextView
    private lateinit var continueBtn: TextView
    /**
     * Elapsed-realtime stamps of the last toast of each kind, so each kind shows at most once per
     * 800 ms. Starting at 0 lets the first toast through.
     */
    private var lastLimitToastAtMs: Long = 0L
    private var lastInvalidToastAtMs: Long = 0L

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_role_choose_step_three, container, false)
        // A missing bundle and a missing key both give -1.
        roleId = arguments?.getInt(KEY_ROLE_ID, -1) ?: -1
        val thumbRes = arguments?.getInt(KEY_THUMB_RES, 0) ?: 0
        RoleChooseProgressStore.markRoleId(roleId)
        RoleChooseProgressStore.markStep(4)
        // The flow-state fallback applies only to this tracking call; the roleId field stays -1.
        RoleChooseGuideTracker.track(
            "guide_nickname",
            if (roleId >= 0) roleId else RoleChooseFlowState.roleId
        )

        val avatarIv = v.findViewById<ImageView>(R.id.role_choose_step_three_avatar)
        AvatarClipUtils.applyCircleClip(avatarIv)
        if (thumbRes != 0) {
            avatarIv.setImageResource(thumbRes)
        }
        // Must follow setImageResource because it reads the drawable. The work is posted so it
        // runs once layout has given the view a size.
        applyAvatarImageMatrix(avatarIv)
        nicknameInput = v.findViewById(R.id.role_choose_step_three_nickname_input)
        nicknameCounter = v.findViewById(R.id.role_choose_step_three_nickname_count)
        continueBtn = v.findViewById(R.id.role_choose_step_three_continue_btn)
        val scrollView = v.findViewById<ScrollView>(R.id.role_choose_step_three_scroll)
        val content = v.findViewById<View>(R.id.role_choose_step_three_content)
        RoleChooseWindowInsetHelper.applyStatusBarTopPadding(content)
        // Assigning the array replaces any filters from the layout, so this one filter alone
        // enforces both the character set and the length.
        nicknameInput.filters = arrayOf(createNicknameInputFilter())
        nicknameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // TextView.setText also fires this callback, so restored, random and replied
                // nicknames update the flow state, the store and the button just as typing does.
                refreshInputState()
            }
        })

        // Back resolves the role from the argument, then from the flow state. With neither valid
        // it only pops the back stack. Otherwise it stores the role, sends the customize-enter
        // request and hides the fragment content rather than popping.
        v.findViewById<View>(R.id.role_choose_step_three_back).setOnClickListener {
            var targetRole = roleId
            if (targetRole < 0) {
                targetRole = RoleChooseFlowState.roleId
            }
            if (targetRole < 0) {
                RoleChooseTrace.trace(
                    "step_three_back_to_customize_skip",
                    "reason=invalid_role_id argRoleId=$roleId stateRoleId=${RoleChooseFlowState.roleId}"
                )
                parentFragmentManager.popBackStack()
                return@setOnClickListener
            }
            RoleChooseFlowState.roleId = targetRole
            requestCustomizeEnterFromUnity(targetRole, "step_three_back")
            hideFragmentContentOnly(requireActivity())
        }

        v.findViewById<View>(R.id.role_choose_step_three_random_btn).setOnClickListener {
            handleRandomGenerateClick()
        }

        continueBtn.setOnClickListener {
            // The button is disabled for blank text, but the trimmed check still guards the
            // handler itself.
            val nickname = nicknameInput.text?.toString()?.trim().orEmpty()
            if (nickname.isEmpty()) return@setOnClickListener
            // Writing the fallback into the field lets requestInterestTagsFromUnity see it. If
            // both ids are negative, that request is skipped but step four still opens.
            if (roleId < 0) {
                roleId = RoleChooseFlowState.roleId
            }
            RoleChooseGuideTracker.track("guide_nickname", roleId)
            RoleChooseFlowState.roleId = roleId
            RoleChooseFlowState.nickname = nickname
            RoleChooseProgressStore.markRoleId(roleId)
            RoleChooseProgressStore.markNickname(nickname)
            requestInterestTagsFromUnity("step_three_continue")
            showRoleChooseStepFourFragment(nickname)
        }

        // Restores the flow-state nickname if it is not blank, otherwise the saved one. Either is
        // sanitized because neither source went through the input filter.
        val initialNickname = sanitizeNickname(
            if (RoleChooseFlowState.nickname.isNotBlank()) {
                RoleChooseFlowState.nickname
            } else {
                RoleChooseProgressStore.getSavedNickname()
            }
        )
        RoleChooseFlowState.nickname = initialNickname
        RoleChooseProgressStore.markNickname(initialNickname)
        // setText runs the filter and the watcher, so the counter and button are correct before
        // refreshInputState is called again below.
        nicknameInput.setText(initialNickname)
        if (initialNickname.isNotEmpty()) {
            nicknameInput.setSelection(initialNickname.length)
        }

        setupDismissKeyboardOnBlankTap(v, scrollView)
        refreshInputState()
        // Registered only after every lateinit view is assigned, so a reply routed here never
        // touches an uninitialized field.
        currentRef = WeakReference(this)
        // Preloads the pool for this role. If roleId is still -1, the request itself falls back to
        // the flow-state role.
        if (!RoleChooseFlowState.hasRandomNicknamePool(roleId)) {
            requestRandomNicknameFromUnity("step_three_enter_preload")
        }
        return v
    }

    override fun onDestroyView() {
        // Clears the reference only if it still points at this instance, so an older view being
        // destroyed late cannot unregister a newer fragment.
        if (currentRef?.get() === this) {
            currentRef = null
        }
        val raw = nicknameInput.text?.toString().orEmpty()
        // Saves the trimmed text, whereas refreshInputState saves the raw text.
        RoleChooseProgressStore.markNickname(raw.trim())
        super.onDestroyView()
    }

    /**
     * The counter counts raw UTF-16 length, spaces included, but enabling uses trimmed text. For
     * example "ab  " shows 4/20 with continue enabled, while "   " shows 3/20 with continue
     * disabled. The counter turns red at 20.
     */
    private fun refreshInputState() {
        val nickname = nicknameInput.text?.toString().orEmpty()
        RoleChooseFlowState.nickname = nickname
        RoleChooseProgressStore.markNickname(nickname)
        nicknameCounter.text = "${nickname.length}/20"
        nicknameCounter.setTextColor(
            if (nickname.length >= MAX_NICKNAME_LENGTH) COUNTER_LIMIT_COLOR else COUNTER_NORMAL_COLOR
        )
        val enabled = nickname.trim().isNotEmpty()
        continueBtn.isEnabled = enabled
        continueBtn.setBackgroundResource(
            if (enabled) R.drawable.role_choose_continue_bg else R.drawable.role_choose_step_three_continue_disabled_bg
        )
        continueBtn.setTextColor(if (enabled) 0xFFFFFFFF.toInt() else COUNTER_NORMAL_COLOR)
    }

    /**
     * A cache hit shows a name immediately and then requests a refill. A miss leaves the request
     * as the only source, with the reply arriving through updateNicknameFromUnity. Only the
     * trigger string differs between the two requests.
     */
    private fun handleRandomGenerateClick() {
        val applied = applyRandomNicknameFromCache("step_three_random_click")
        if (applied) {
            requestRandomNicknameFromUnity("step_three_random_refresh")
        } else {
            requestRandomNicknameFromUnity("step_three_random_click")
        }
    }

    private fun requestRandomNicknameFromUnity(trigger: String) {
        var targetRoleId = roleId
        if (targetRoleId < 0) {
            targetRoleId = RoleChooseFlowState.roleId
        }
        if (targetRoleId < 0) {
            RoleChooseTrace.trace(
                "request_random_nickname_skip",
                "reason=invalid_roleId argRoleId=$roleId stateRoleId=${RoleChooseFlowState.roleId} trigger=$trigger"
            )
            return
        }
        // The flow state issues a request id per role. It is sent as a string.
        val requestId = RoleChooseFlowState.nextRandomNicknameRequestId(targetRoleId)
        val data = JSONHelper().apply {
            put("event", EVENT_RANDOM_NICKNAME)
            put("role_id", targetRoleId)
            put("request_id", requestId.toString())
            put("trigger", trigger)
        }
        // The event data is nested under "data" beside the module key.
        val payload = JSONHelper().apply {
            put("moudle", MODULE_NAME)
            put("data", data.jsonObject())
        }
        RoleChooseTrace.trace(
            "request_random_nickname",
            "roleId=$targetRoleId requestId=$requestId trigger=$trigger payload=$payload"
        )
        NativeInterface.nativeInterface.sendDataToUnity(payload.toString())
    }

    private fun requestInterestTagsFromUnity(trigger: String) {
        // Unlike the random-nickname request, this uses only the fragment's role id field, with no
        // fallback to flow state here.
        if (roleId < 0) {
            SDKLog.e(TAG, "requestInterestTagsFromUnity ignored: invalid roleId=$roleId")
            return
        }
        val requestId = RoleChooseFlowState.nextInterestTagsRequestId(roleId)
        val data = JSONHelper().apply {
            put("event", EVENT_INTEREST_TAGS)
            put("role_id", roleId)
            put("request_id", requestId.toString())
            put("trigger", trigger)
        }
        val payload = JSONHelper().apply {
            put("moudle", MODULE_NAME)
            put("data", data.jsonObject())
        }
        RoleChooseTrace.trace(
            "request_interest_tags_step3",
            "roleId=$roleId requestId=$requestId trigger=$trigger payload=$payload"
        )
        NativeInterface.nativeInterface.sendDataToUnity(payload.toString())
        SDKLog.i(
            TAG,
            "request interest tags requestId=$requestId roleId=$roleId trigger=$trigger"
        )
    }

    /**
     * Unlike the other requests this carries no request id and no trigger. It marks the store with
     * the role and step 7 before sending.
     */
    private fun requestCustomizeEnterFromUnity(targetRoleId: Int, trigger: String) {
        val data = JSONHelper().apply {
            put("event", EVENT_CUSTOMIZE_ENTER)
            put("role_id", targetRoleId)
        }
        val payload = JSONHelper().apply {
            put("moudle", MODULE_NAME)
            put("data", data.jsonObject())
        }
        RoleChooseTrace.trace(
            "request_customize_enter_step3",
            "roleId=$targetRoleId trigger=$trigger payload=$payload"
        )
        RoleChooseProgressStore.markRoleId(targetRoleId)
        RoleChooseProgressStore.markStep(7)
        NativeInterface.nativeInterface.sendDataToUnity(payload.toString())
    }

    private fun applyNicknameFromUnity(nickname: String) {
        // Replies can arrive after the fragment has detached, and the views must not be touched
        // then.
        if (!isAdded) return
        // Reply text is not limited in any way, so it is sanitized before setText runs the filter
        // again.
        val safeNickname = sanitizeNickname(nickname)
        RoleChooseTrace.trace("nickname_applied_step3", "nickname=$safeNickname")
        nicknameInput.setText(safeNickname)
        nicknameInput.setSelection(safeNickname.length)
    }

    /**
     * Returns false when the composed name is empty after sanitizing, for example with no pool or
     * only disallowed characters, so the caller treats it as a cache miss.
     */
    private fun applyRandomNicknameFromCache(trigger: String): Boolean {
        val safeNickname = sanitizeNickname(
            RoleChooseFlowState.composeRandomNickname(roleId, MAX_NICKNAME_LENGTH)
        )
        if (safeNickname.isEmpty()) return false
        RoleChooseTrace.trace(
            "nickname_apply_cache_step3",
            "roleId=$roleId trigger=$trigger nickname=$safeNickname updatedAt=${RoleChooseFlowState.randomNicknameUpdatedAtMs}"
        )
        nicknameInput.setText(safeNickname)
        nicknameInput.setSelection(safeNickname.length)
        return true
    }

    private fun createNicknameInputFilter(): InputFilter {
        // Returning null accepts the source unchanged, "" rejects it, and any other string
        // replaces it. An empty source range, as in a deletion, is always accepted.
        return InputFilter { source, start, end, dest, dstart, dend ->
            if (start >= end) return@InputFilter null
            val filtered = StringBuilder()
            var removedDisallowed = false
            for (index in start until end) {
                val ch = source[index]
                if (isAllowedNicknameChar(ch)) {
                    filtered.append(ch)
                } else {
                    removedDisallowed = true
                }
            }
            // When nothing allowed remains the whole insertion is dropped. The invalid toast
            // appears only if characters were actually removed.
            if (filtered.isEmpty()) {
                if (removedDisallowed) {
                    showNicknameInvalidToast()
                }
                return@InputFilter ""
            }
            // Room left once dest[dstart, dend) is replaced
            val retained = dest.length - (dend - dstart)
            // Example: dest has 18 characters and the selection replaces 2, so retained is 16 and
            // capacity is 4. Pasting "abcdef" keeps "abcd" and shows the limit toast.
            val capacity = MAX_NICKNAME_LENGTH - retained
            if (capacity <= 0) {
                showNicknameLimitToast()
                return@InputFilter ""
            }
            // Null keeps the source as typed, spans included, when nothing was removed. Filtered
            // text must be returned once anything was dropped.
            if (capacity >= filtered.length) {
                if (removedDisallowed) {
                    showNicknameInvalidToast()
                    return@InputFilter filtered.toString()
                }
                return@InputFilter null
            }
            showNicknameLimitToast()
            filtered.substring(0, capacity)
        }
    }

    /**
     * Drops disallowed characters and stops after 20 kept ones. For example "a!b" becomes "ab". It
     * counts UTF-16 units, as the filter does.
     */
    private fun sanitizeNickname(raw: String): String {
        if (raw.isEmpty()) return raw
        val sanitized = StringBuilder()
        raw.forEach { ch ->
            if (!isAllowedNicknameChar(ch)) return@forEach
            if (sanitized.length >= MAX_NICKNAME_LENGTH) return sanitized.toString()
            sanitized.append(ch)
        }
        return sanitized.toString()
    }

    /**
     * Space and underscore are the only allowed non-letters besides decimal digits. Letters of any
     * script and combining marks are allowed. Each UTF-16 unit is checked alone, so surrogate
     * halves fall to false and every character outside the Basic Multilingual Plane is dropped.
     */
    private fun isAllowedNicknameChar(ch: Char): Boolean {
        if (ch == ' ' || ch == '_') return true
        return when (Character.getType(ch)) {
            Character.UPPERCASE_LETTER.toInt(),
            Character.LOWERCASE_LETTER.toInt(),
            Character.TITLECASE_LETTER.toInt(),
            Character.MODIFIER_LETTER.toInt(),
            Character.OTHER_LETTER.toInt(),
            Character.NON_SPACING_MARK.toInt(),
            Character.ENCLOSING_MARK.toInt(),
            Character.COMBINING_SPACING_MARK.toInt(),
            Character.DECIMAL_DIGIT_NUMBER.toInt() -> true
            else -> false
        }
    }

    private fun showNicknameLimitToast() {
        val now = SystemClock.elapsedRealtime()
        // The stamp is updated before the isAdded check, so a toast suppressed while detached
        // still starts the cooldown.
        if (now - lastLimitToastAtMs < LIMIT_TOAST_COOLDOWN_MS) return
        lastLimitToastAtMs = now
        if (!isAdded) return
        Toast.makeText(requireContext(), LIMIT_TOAST_MESSAGE, Toast.LENGTH_SHORT).show()
    }

    private fun showNicknameInvalidToast() {
        val now = SystemClock.elapsedRealtime()
        if (now - lastInvalidToastAtMs < INVALID_TOAST_COOLDOWN_MS) return
        lastInvalidToastAtMs = now
        if (!isAdded) return
        Toast.makeText(requireContext(), INVALID_CHAR_TOAST_MESSAGE, Toast.LENGTH_SHORT).show()
    }

    private fun setupDismissKeyboardOnBlankTap(root: View, scrollView: ScrollView) {
        // Only ACTION_DOWN is inspected. Returning false leaves the event unconsumed, so scrolling
        // and child handling go on as usual.
        val tapListener = View.OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val editText = nicknameInput
                if (editText.hasFocus() && !isTouchInsideView(event, editText)) {
                    editText.clearFocus()
                    hideKeyboard(editText)
                }
            }
            false
        }
        // Set on both the root and the scroll view so that taps on either surface are seen.
        root.setOnTouchListener(tapListener)
        scrollView.setOnTouchListener(tapListener)
    }

    private fun isTouchInsideView(event: MotionEvent, target: View): Boolean {
        val rect = Rect()
        target.getGlobalVisibleRect(rect)
        // Compares the event's raw coordinates with the view's global visible rectangle.
        return rect.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    private fun hideKeyboard(target: View) {
        val imm = target.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(target.windowToken, 0)
    }

    private fun applyAvatarImageMatrix(avatarIv: ImageView) {
        avatarIv.post {
            // Returns early, leaving the layout's scale type, if the image has no drawable or
            // either size is zero.
            val d = avatarIv.drawable ?: return@post
            val vw = avatarIv.width.toFloat()
            val vh = avatarIv.height.toFloat()
            val dw = d.intrinsicWidth.toFloat()
            val dh = d.intrinsicHeight.toFloat()
            if (vw <= 0f || vh <= 0f || dw <= 0f || dh <= 0f) return@post

            // Center-crop with extra zoom, keeping the point at AVATAR_FOCUS_Y of the image height aligned vertically
            val scale = max(vw / dw, vh / dh) * AVATAR_ZOOM_FACTOR
            val dx = (vw - dw * scale) / 2f
            // Example: a 100x100 view and a 200x400 drawable give scale = max(0.5, 0.25) × 1.15 =
            // 0.575, a scaled size of 115x230, dx = -7.5 and dy = 34 - 78.2 = -44.2. The point at
            // 34% of the image height then lands at 34% of the view height.
            val dy = vh * AVATAR_FOCUS_Y - dh * scale * AVATAR_FOCUS_Y

            val matrix = Matrix().apply {
                setScale(scale, scale)
                postTranslate(dx, dy)
            }
            avatarIv.scaleType = ImageView.ScaleType.MATRIX
            avatarIv.imageMatrix = matrix
        }
    }

    companion object {
        private const val KEY_ROLE_ID = "key_role_id"
        private const val KEY_THUMB_RES = "key_thumb_res"
        private const val MAX_NICKNAME_LENGTH = 20
        private const val LIMIT_TOAST_COOLDOWN_MS = 800L
        private const val INVALID_TOAST_COOLDOWN_MS = 800L
        private const val LIMIT_TOAST_MESSAGE = "最大字数限制20"
        private const val INVALID_CHAR_TOAST_MESSAGE = "不支持表情和特殊字符"
        private const val MODULE_NAME = "role_choose"
        private const val EVENT_RANDOM_NICKNAME = "role_choose_random_nickname"
        private const val EVENT_CUSTOMIZE_ENTER = "role_choose_customize_enter"
        private const val EVENT_INTEREST_TAGS = "role_choose_interest_tags_request"
        private const val TAG = "RoleChooseStepThree"
        private const val COUNTER_NORMAL_COLOR = 0xFF9AA1AF.toInt()
        private const val COUNTER_LIMIT_COLOR = 0xFFF04438.toInt()
        private const val AVATAR_ZOOM_FACTOR = 1.15f
        private const val AVATAR_FOCUS_Y = 0.34f

        /**
         * Volatile makes a write to this reference visible to readers on other threads.
         */
        @Volatile
        private var currentRef: WeakReference<RoleChooseStepThreeFragment>? = null

        /**
         * A thumbRes of 0 makes onCreateView skip setting an image.
         */
        fun create(roleId: Int, thumbRes: Int): RoleChooseStepThreeFragment {
            return RoleChooseStepThreeFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_ROLE_ID, roleId)
                    putInt(KEY_THUMB_RES, thumbRes)
                }
            }
        }

        /**
         * Does nothing when no live fragment is registered or it has been collected. No thread
         * switch happens here before the views are touched.
         */
        fun updateNicknameFromUnity(nickname: String) {
            currentRef?.get()?.applyNicknameFromUnity(nickname)
        }
    }
}
