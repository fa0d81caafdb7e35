/*
 * Shows the chosen hero on the second role step and hands the player off to the Unity customize
 * screen for face or clothes. The factory packs role data into arguments, onCreateView copies it
 * into the shared RoleChooseFlowState, and the click handlers send JSON messages to Unity through
 * NativeInterface. A waiting indicator and a 1200 ms poll follow the preload flags in
 * RoleChooseFlowState, and the static Unity callbacks re-check the same flags. The companion's
 * handler and the customizeEnterFlowRunning flag are shared by every instance, so one fragment's
 * debounce or cleanup also affects any other instance.
 */
package com.welnevia.ui

import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.debug.RoleChooseTrace
import com.welnevia.gateway.GatewayManager
import com.selteto.common.helper.JSONHelper
import kotlin.math.min

/**
 * Step2 角色页面
 * 显示英雄形象，并进入捏脸/换装
 */
class RoleChooseStepTwoFragment : Fragment() {

    /**
     * Holds the role id from the arguments, or -1 when it is missing; readers fall back to
     * RoleChooseFlowState.roleId whenever it is negative.
     */
    private var currentRoleId: Int = -1
    /**
     * Each fragment has its own runnable, so removeCallbacks on the shared handler cancels only
     * this fragment's pending poll. Each run calls updateWaitingIndicatorForWarmup, which posts
     * this runnable again while preload is not ready, so it loops every WARMUP_POLL_INTERVAL_MS.
     */
    private val warmupPollRunnable = object : Runnable {
        override fun run() {
            // A delayed post can fire after the fragment is detached, so a stale tick does
            // nothing.
            if (!isAdded) return
            updateWaitingIndicatorForWarmup("step_two_poll")
        }
    }

    companion object {
        private const val KEY_ROLE_ID = "key_role_id"
        private const val KEY_HERO_RES = "key_hero_res"
        private const val KEY_THUMB_RES = "key_thumb_res"
        private const val KEY_ROLE_NAME = "key_role_name"
        private const val ROLE_CHOOSE_MODULE = "role_choose"
        private const val EVENT_CUSTOMIZE_ENTER = "role_choose_customize_enter"
        private const val EVENT_CUSTOMIZE_PRELOAD = "role_choose_customize_preload"
        /**
         * dispatchCustomizeEnterToUnity sends one message per entry in this list, so each added
         * name adds another message per click.
         */
        private val EVENT_CUSTOMIZE_ENTER_COMPAT = listOf(
            EVENT_CUSTOMIZE_ENTER
        )
        /**
         * These two values are the only enter types dispatchCustomizeEnterToUnity accepts; any
         * other value is dropped and the running flag is cleared.
         */
        private const val ENTER_TYPE_FACE = 0
        private const val ENTER_TYPE_CLOTHES = 1
        /**
         * Inclusive bounds: ids 0 through 7 pass isValidRoleId, so the -1 default fails.
         */
        private const val MIN_ROLE_ID = 0
        private const val MAX_ROLE_ID = 7
        /**
         * The running flag is cleared this long after an enter dispatch, so a second tap inside
         * the window is ignored.
         */
        private const val ENTER_DEBOUNCE_MS = 700L
        /**
         * A pending preload for the same role is not resent until this much time has passed. For
         * example, a request at t=1000 and a probe at t=2000 gives 1000 elapsed and is skipped; a
         * probe at t=2600 gives 1600 and retries.
         */
        private const val PRELOAD_RETRY_MIN_INTERVAL_MS = 1500L
        private const val WARMUP_POLL_INTERVAL_MS = 1200L
        private const val WAITING_SPINNER_MAX_MS = 8000L
        /**
         * applyHeroImageMatrix multiplies the fit-inside scale by this factor. HERO_FOCUS_Y is the
         * fraction of image height that is pinned to the same fraction of view height.
         */
        private const val HERO_ZOOM_FACTOR = 2.65f
        private const val HERO_FOCUS_Y = 0.12f
        /**
         * A single main-looper handler shared by all instances, so the poll and the debounce reset
         * always run on the UI thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Lives in the companion, so it outlives any one fragment. It is set in
         * startCustomizeEnterFlow and cleared by the delayed reset, by cancel, by onDestroyView
         * and by each invalid-input exit in dispatchCustomizeEnterToUnity.
         */
        @Volatile
        private var customizeEnterFlowRunning: Boolean = false

        /**
         * Passes the values through arguments rather than fields, so the FragmentManager restores
         * them when it recreates the fragment.
         */
        fun create(
            roleId: Int,
            heroRes: Int,
            thumbRes: Int,
            roleName: String
        ): RoleChooseStepTwoFragment {
            return RoleChooseStepTwoFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_ROLE_ID, roleId)
                    putInt(KEY_HERO_RES, heroRes)
                    putInt(KEY_THUMB_RES, thumbRes)
                    putString(KEY_ROLE_NAME, roleName)
                }
            }
        }

        /**
         * Exposed as a static method for callers outside Kotlin. It logs the flow flags, tries a
         * preload (which is skipped until the handshake is ready), and then syncs the indicator
         * with the current fragment.
         */
        @JvmStatic
        fun onUnityAddEventComplete() {
            RoleChooseTrace.trace(
                "customize_addevent_complete_event",
                "handshakeReady=${RoleChooseFlowState.isCustomizeHandshakeReady()} addEventComplete=${RoleChooseFlowState.isCustomizeAddEventComplete()} addEventAt=${RoleChooseFlowState.customizeAddEventCompleteAtMs()} warmupStartAt=${RoleChooseFlowState.customizeWarmupStartedAtMs()} preloadRequested=${RoleChooseFlowState.isCustomizePreloadRequested()} preloadReady=${RoleChooseFlowState.isCustomizePreloadReady()}"
            )
            maybeRequestCustomizePreloadFromState("addevent_complete")
            refreshWaitingIndicator("addevent_complete")
        }

        /**
         * Only refreshes the indicator. The poll loop stops on its next tick, when
         * updateWaitingIndicatorForWarmup sees the ready flag.
         */
        @JvmStatic
        fun onUnityCustomizePreloadReady() {
            RoleChooseTrace.trace(
                "customize_preload_ready_event",
                "handshakeReady=${RoleChooseFlowState.isCustomizeHandshakeReady()} preloadRequested=${RoleChooseFlowState.isCustomizePreloadRequested()} preloadReady=${RoleChooseFlowState.isCustomizePreloadReady()} preloadAt=${RoleChooseFlowState.customizePreloadRequestedAtMs()} readyAt=${RoleChooseFlowState.customizePreloadReadyAtMs()}"
            )
            refreshWaitingIndicator("preload_ready")
        }

        /**
         * Works from the SDK activity rather than an instance, because it is called from static
         * callbacks. If step two is not the fragment in R.id.fragment_content, the indicator is
         * dismissed so it does not stay over another screen.
         */
        private fun refreshWaitingIndicator(trigger: String) {
            val activity = Sdk.getInstance().fragmentActivity
            val current = activity.supportFragmentManager.findFragmentById(R.id.fragment_content)
            if (current !is RoleChooseStepTwoFragment) {
                dismissRoleChooseWaitingIndicator(activity)
                RoleChooseTrace.trace(
                    "customize_waiting_refresh_skip",
                    "trigger=$trigger reason=not_step_two current=${current?.javaClass?.simpleName ?: "null"}"
                )
                return
            }
            if (RoleChooseFlowState.isCustomizePreloadReady()) {
                dismissRoleChooseWaitingIndicator(activity)
            } else {
                showRoleChooseWaitingIndicator(activity)
            }
            RoleChooseTrace.trace(
                "customize_waiting_refresh",
                "trigger=$trigger handshakeReady=${RoleChooseFlowState.isCustomizeHandshakeReady()} preloadReady=${RoleChooseFlowState.isCustomizePreloadReady()} preloadRequested=${RoleChooseFlowState.isCustomizePreloadRequested()} preloadRoleId=${RoleChooseFlowState.customizePreloadRoleId()}"
            )
        }

        /**
         * Puts the role id under both snake and camel keys and the module name under two keys,
         * then nests the payload under "data" in a wrapper object.
         */
        private fun dispatchCustomizePreloadToUnity(roleId: Int, trigger: String) {
            if (!isValidRoleId(roleId)) {
                RoleChooseTrace.trace(
                    "customize_preload_skip",
                    "reason=invalid_roleId roleId=$roleId trigger=$trigger"
                )
                return
            }
            val payload = JSONHelper().apply {
                put("event", EVENT_CUSTOMIZE_PRELOAD)
                put("role_id", roleId)
                put("roleId", roleId)
            }
            val wrappedPayload = JSONHelper().apply {
                put("moudle", ROLE_CHOOSE_MODULE)
                put("module", ROLE_CHOOSE_MODULE)
                put("data", payload.jsonObject())
            }
            // The request is marked before sending, so its timestamp is set when the retry check
            // in maybeRequestCustomizePreloadFromState next runs.
            RoleChooseFlowState.markCustomizePreloadRequested(roleId)
            RoleChooseTrace.trace(
                "customize_preload_request",
                "roleId=$roleId trigger=$trigger payload=$wrappedPayload"
            )
            NativeInterface.nativeInterface.sendDataToUnity(wrappedPayload.toString())
        }

        /**
         * Goes through the checks in order: no handshake, invalid role, already ready for this
         * role, then a same-role request younger than PRELOAD_RETRY_MIN_INTERVAL_MS. If a request
         * or readiness belongs to a different role id, none of these checks match, so a fresh
         * request goes out for the current role.
         */
        private fun maybeRequestCustomizePreloadFromState(trigger: String) {
            if (!RoleChooseFlowState.isCustomizeHandshakeReady()) {
                RoleChooseTrace.trace(
                    "customize_preload_skip",
                    "reason=handshake_not_ready trigger=$trigger addEventComplete=${RoleChooseFlowState.isCustomizeAddEventComplete()} addEventAt=${RoleChooseFlowState.customizeAddEventCompleteAtMs()}"
                )
                return
            }
            val roleId = RoleChooseFlowState.roleId
            if (!isValidRoleId(roleId)) {
                RoleChooseTrace.trace(
                    "customize_preload_skip",
                    "reason=invalid_state_roleId roleId=$roleId trigger=$trigger"
                )
                return
            }
            val preloadReady = RoleChooseFlowState.isCustomizePreloadReady()
            val preloadRequested = RoleChooseFlowState.isCustomizePreloadRequested()
            val preloadRoleId = RoleChooseFlowState.customizePreloadRoleId()
            if (preloadReady && preloadRoleId == roleId) {
                RoleChooseTrace.trace(
                    "customize_preload_skip",
                    "reason=already_ready roleId=$roleId trigger=$trigger"
                )
                return
            }
            if (preloadRequested && preloadRoleId == roleId && !preloadReady) {
                val requestedAt = RoleChooseFlowState.customizePreloadRequestedAtMs()
                // A missing or non-positive timestamp is treated as infinitely old, so such a
                // request is retried at once.
                val elapsed = if (requestedAt > 0L) {
                    System.currentTimeMillis() - requestedAt
                } else {
                    Long.MAX_VALUE
                }
                if (elapsed < PRELOAD_RETRY_MIN_INTERVAL_MS) {
                    RoleChooseTrace.trace(
                        "customize_preload_skip",
                        "reason=request_pending roleId=$roleId trigger=$trigger requestAt=$requestedAt elapsedMs=$elapsed"
                    )
                    return
                }
                RoleChooseTrace.trace(
                    "customize_preload_retry",
                    "roleId=$roleId trigger=$trigger requestAt=$requestedAt elapsedMs=$elapsed"
                )
            }
            dispatchCustomizePreloadToUnity(roleId, trigger)
        }

        /**
         * Clears the running flag on every rejected input, so an invalid call does not block later
         * taps for the debounce window.
         */
        private fun dispatchCustomizeEnterToUnity(roleId: Int, enterType: Int) {
            if (!isValidRoleId(roleId)) {
                RoleChooseTrace.trace(
                    "customize_enter_skip",
                    "reason=invalid_roleId_send roleId=$roleId"
                )
                customizeEnterFlowRunning = false
                return
            }
            if (enterType != ENTER_TYPE_FACE && enterType != ENTER_TYPE_CLOTHES) {
                RoleChooseTrace.trace(
                    "customize_enter_skip",
                    "reason=invalid_enter_type enterType=$enterType roleId=$roleId"
                )
                customizeEnterFlowRunning = false
                return
            }
            // Takes hero, thumb and name from the flow state, so it relies on
            // startCustomizeEnterFlow having called updateRole just before.
            RoleChooseFlowState.markCustomizeEnterSent(
                roleId = roleId,
                heroRes = RoleChooseFlowState.heroRes,
                thumbRes = RoleChooseFlowState.thumbRes,
                roleName = RoleChooseFlowState.roleName
            )
            // Builds a separate payload per event name; the index appears only in the trace.
            EVENT_CUSTOMIZE_ENTER_COMPAT.forEachIndexed { index, eventName ->
                val payload = JSONHelper().apply {
                    put("event", eventName)
                    put("role_id", roleId)
                    put("roleId", roleId)
                    put("enter_type", enterType)
                    put("enterType", enterType)
                }
                val wrappedPayload = JSONHelper().apply {
                    put("moudle", ROLE_CHOOSE_MODULE)
                    put("module", ROLE_CHOOSE_MODULE)
                    put("data", payload.jsonObject())
                }
                RoleChooseTrace.trace(
                    "customize_enter_request",
                    "roleId=$roleId enterType=$enterType event=$eventName idx=$index payload=$wrappedPayload"
                )
                NativeInterface.nativeInterface.sendDataToUnity(wrappedPayload.toString())
            }
        }

        /**
         * For example, 7 is valid, while 8 and -1 are rejected.
         */
        private fun isValidRoleId(roleId: Int): Boolean {
            return roleId in MIN_ROLE_ID..MAX_ROLE_ID
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Sdk.getInstance().taEvent("show_role_choose_step_two", null)
        val view = inflater.inflate(R.layout.fragment_role_choose_step_two, container, false)

        // Making the root clickable consumes taps on empty areas, so they do not reach views
        // stacked beneath this fragment.
        view.isClickable = true
        view.isFocusable = true
        view.setOnClickListener {
            RoleChooseTrace.trace(
                "step_two_blank_tap_consumed",
                "reason=prevent_touch_passthrough"
            )
        }

        // Both a missing arguments bundle and a missing key give -1.
        val argRoleId = arguments?.getInt(KEY_ROLE_ID, -1) ?: -1
        currentRoleId = argRoleId
        val guideRoleId = if (argRoleId >= 0) argRoleId else RoleChooseFlowState.roleId
        RoleChooseGuideTracker.track("guide_session", guideRoleId)
        // A value of 0 means no image; the checks below then leave the layout's default drawable
        // in place.
        val heroRes = arguments?.getInt(KEY_HERO_RES, 0) ?: 0
        val thumbRes = arguments?.getInt(KEY_THUMB_RES, 0) ?: 0
        val roleName = arguments?.getString(KEY_ROLE_NAME) ?: ""

        val heroIv = view.findViewById<ImageView>(R.id.role_choose_step_two_hero_image)
        val headIv = view.findViewById<ImageView>(R.id.role_choose_step_two_avatar_thumb)
        val menuIv01 = view.findViewById<ImageView>(R.id.role_choose_step_two_message_avatar_1)
        val menuIv02 = view.findViewById<ImageView>(R.id.role_choose_step_two_message_avatar_2)
        RoleChooseWindowInsetHelper.applyStatusBarTopPadding(
            view.findViewById<View>(R.id.role_choose_step_two_top_bar)
        )

        // Stores the argument values in the shared flow state, which the static Unity callbacks
        // and the dispatch methods read later.
        RoleChooseFlowState.updateRole(
            roleId = argRoleId,
            heroRes = heroRes,
            thumbRes = thumbRes,
            roleName = roleName
        )
        RoleChooseProgressStore.markRoleId(argRoleId)
        RoleChooseProgressStore.markStep(3)

        AvatarClipUtils.applyCircleClip(headIv)
        AvatarClipUtils.applyCircleClip(menuIv01)
        AvatarClipUtils.applyCircleClip(menuIv02)

        if (heroRes != 0) {
            heroIv.setImageResource(heroRes)
        }
        if (thumbRes != 0) {
            headIv.setImageResource(thumbRes)
            menuIv01.setImageResource(thumbRes)
            menuIv02.setImageResource(thumbRes)
        }
        // Must run after setImageResource, because it reads the hero drawable's intrinsic size.
        applyHeroImageMatrix(heroIv)
        // isResumed is still false here, so this call shows the indicator and may send a preload
        // probe, but scheduleWarmupPoll returns early; the loop starts in onResume.
        updateWaitingIndicatorForWarmup("step_two_enter")

        // Cancelling first clears the running flag and the poll before the back navigation begins.
        view.findViewById<View>(R.id.role_choose_step_two_back).setOnClickListener {
            cancelCustomizeEnterFlow("step_two_back")
            navigateBackToRoleSelect()
        }
        view.findViewById<View>(R.id.role_choose_step_two_change_clothes).setOnClickListener {
            val guideRole = if (argRoleId >= 0) argRoleId else RoleChooseFlowState.roleId
            RoleChooseGuideTracker.track("guide_change_clothes", guideRole)
            startCustomizeEnterFlow(argRoleId, heroRes, thumbRes, roleName, ENTER_TYPE_CLOTHES, "step_two_change_clothes")
        }
        view.findViewById<View>(R.id.role_choose_step_two_customize_face).setOnClickListener {
            val guideRole = if (argRoleId >= 0) argRoleId else RoleChooseFlowState.roleId
            RoleChooseGuideTracker.track("guide_customize_face", guideRole)
            startCustomizeEnterFlow(argRoleId, heroRes, thumbRes, roleName, ENTER_TYPE_FACE, "step_two_customize_face")
        }
        return view
    }

    /**
     * Re-checks the flags on return, and starts the poll loop now that isResumed is true.
     */
    override fun onResume() {
        super.onResume()
        updateWaitingIndicatorForWarmup("step_two_resume")
        val roleId = if (currentRoleId >= 0) currentRoleId else RoleChooseFlowState.roleId
        RoleChooseTrace.trace("guide_voice_disabled", "stage=step_two_resume roleId=$roleId")
    }

    /**
     * Stops the poll, since scheduleWarmupPoll would not repost anyway while the fragment is not
     * resumed.
     */
    override fun onPause() {
        stopWarmupPoll("step_two_pause")
        super.onPause()
    }

    /**
     * Clears the shared flag, so a newly created step-two fragment does not wait out a leftover
     * debounce.
     */
    override fun onDestroyView() {
        val activity = Sdk.getInstance().fragmentActivity
        stopWarmupPoll("step_two_destroy")
        dismissRoleChooseWaitingIndicator(activity)
        customizeEnterFlowRunning = false
        super.onDestroyView()
    }

    /**
     * Proceeds even without a ready handshake and only logs that case. The steps run in a fixed
     * order: set the flag, update the flow state and the gateway role, stop the poll and
     * indicator, send to Unity, hide the native content, then schedule the flag reset.
     */
    private fun startCustomizeEnterFlow(
        argRoleId: Int,
        heroRes: Int,
        thumbRes: Int,
        roleName: String,
        enterType: Int,
        trigger: String
    ) {
        // Uses the same argument-or-state fallback as the guide tracking. An invalid id returns
        // before the flag is set, so later taps are not blocked.
        val roleId = if (argRoleId >= 0) argRoleId else RoleChooseFlowState.roleId
        if (!isValidRoleId(roleId)) {
            RoleChooseTrace.trace(
                "customize_enter_skip",
                "reason=invalid_roleId argRoleId=$argRoleId stateRoleId=${RoleChooseFlowState.roleId} trigger=$trigger"
            )
            return
        }
        if (customizeEnterFlowRunning) {
            RoleChooseTrace.trace(
                "customize_enter_debounce_skip",
                "roleId=$roleId trigger=$trigger"
            )
            return
        }

        if (!RoleChooseFlowState.isCustomizeHandshakeReady()) {
            RoleChooseTrace.trace(
                "customize_enter_without_ready",
                "roleId=$roleId trigger=$trigger handshakeReady=${RoleChooseFlowState.isCustomizeHandshakeReady()} addEventComplete=${RoleChooseFlowState.isCustomizeAddEventComplete()} addEventAt=${RoleChooseFlowState.customizeAddEventCompleteAtMs()} warmupStartAt=${RoleChooseFlowState.customizeWarmupStartedAtMs()}"
            )
        }

        // The flag is set before any dispatch, so a quick second tap is caught by the check above.
        customizeEnterFlowRunning = true
        RoleChooseFlowState.updateRole(
            roleId = roleId,
            heroRes = heroRes,
            thumbRes = thumbRes,
            roleName = roleName
        )
        GatewayManager.getInstance().mRoleType = roleId
        Sdk.getInstance().taEvent("show_role_choose_step_two_confirm", null)
        RoleChooseTrace.trace(
            "customize_enter_click_dispatch",
            "roleId=$roleId enterType=$enterType handshakeReady=${RoleChooseFlowState.isCustomizeHandshakeReady()} addEventComplete=${RoleChooseFlowState.isCustomizeAddEventComplete()} preloadRequested=${RoleChooseFlowState.isCustomizePreloadRequested()} preloadReady=${RoleChooseFlowState.isCustomizePreloadReady()} trigger=$trigger addEventAt=${RoleChooseFlowState.customizeAddEventCompleteAtMs()} warmupStartAt=${RoleChooseFlowState.customizeWarmupStartedAtMs()}"
        )

        RoleChooseProgressStore.markRoleId(roleId)
        RoleChooseProgressStore.markStep(7)

        val activity = Sdk.getInstance().fragmentActivity
        stopWarmupPoll("customize_enter_dispatch")
        dismissRoleChooseWaitingIndicator(activity)
        dispatchCustomizeEnterToUnity(roleId, enterType)
        RoleChooseTrace.trace("customize_enter_hide_native", "roleId=$roleId trigger=$trigger")
        hideFragmentContentOnly(activity)
        // Runs on the shared handler regardless of whether this fragment still exists, so the flag
        // clears 700 ms after the click even if the view is gone.
        mainHandler.postDelayed({
            customizeEnterFlowRunning = false
        }, ENTER_DEBOUNCE_MS)
    }

    private fun cancelCustomizeEnterFlow(reason: String) {
        customizeEnterFlowRunning = false
        val activity = Sdk.getInstance().fragmentActivity
        stopWarmupPoll("cancel_$reason")
        dismissRoleChooseWaitingIndicator(activity)
        RoleChooseTrace.trace("customize_enter_cancel", "reason=$reason")
    }

    /**
     * parentFragmentManager is captured before posting, because reading it after the fragment
     * detaches throws.
     */
    private fun navigateBackToRoleSelect() {
        val activity = Sdk.getInstance().fragmentActivity
        showFragmentContentOnly(activity)
        RoleChooseProgressStore.markStep(2)
        val parentFm = parentFragmentManager
        activity.runOnUiThread {
            if (!isAdded) return@runOnUiThread
            // After the state is saved, popBackStackImmediate would throw IllegalStateException,
            // so the code shows step one directly instead.
            if (parentFm.isStateSaved) {
                RoleChooseTrace.trace(
                    "step_two_back_to_role_choose_defer",
                    "reason=state_saved"
                )
                showRoleChooseStepOneFragment()
                return@runOnUiThread
            }
            // Caps the loop at 20 pops. The loop ends early when step one is current, the back
            // stack is empty, or a pop reports nothing popped.
            var guard = 0
            var current: Fragment? = parentFm.findFragmentById(R.id.fragment_content)
            while (current !is RoleChooseStepOneFragment &&
                parentFm.backStackEntryCount > 0 &&
                guard < 20
            ) {
                val popped = parentFm.popBackStackImmediate()
                guard++
                RoleChooseTrace.trace(
                    "step_two_back_pop",
                    "index=$guard popped=$popped current=${current?.javaClass?.simpleName ?: "null"}"
                )
                if (!popped) break
                current = parentFm.findFragmentById(R.id.fragment_content)
            }
            // current is re-read after each successful pop, so it reflects what the container
            // holds now.
            if (current is RoleChooseStepOneFragment) {
                RoleChooseTrace.trace(
                    "step_two_back_to_role_choose",
                    "mode=pop guard=$guard"
                )
                return@runOnUiThread
            }
            RoleChooseTrace.trace(
                "step_two_back_to_role_choose",
                "mode=fallback_show guard=$guard current=${current?.javaClass?.simpleName ?: "null"}"
            )
            showRoleChooseStepOneFragment()
        }
    }

    /**
     * The flags are read once at the start, so the show/hide choice below uses readiness from
     * before any probe. A probe only sends a request, and readiness arrives later through
     * onUnityCustomizePreloadReady.
     */
    private fun updateWaitingIndicatorForWarmup(trigger: String) {
        val activity = Sdk.getInstance().fragmentActivity
        val handshakeReady = RoleChooseFlowState.isCustomizeHandshakeReady()
        val addEventComplete = RoleChooseFlowState.isCustomizeAddEventComplete()
        val preloadRequested = RoleChooseFlowState.isCustomizePreloadRequested()
        val preloadReady = RoleChooseFlowState.isCustomizePreloadReady()
        if (handshakeReady && !preloadReady) {
            // 握手已就绪但预加载未完成时，尝试补发预加载请求
            maybeRequestCustomizePreloadFromState("${trigger}_preload_probe")
        }
        val preloadAt = RoleChooseFlowState.customizePreloadRequestedAtMs()
        val warmupStartedAt = RoleChooseFlowState.customizeWarmupStartedAtMs()
        RoleChooseTrace.trace(
            "customize_waiting_state",
            "trigger=$trigger handshakeReady=$handshakeReady addEventComplete=$addEventComplete preloadRequested=$preloadRequested preloadReady=$preloadReady preloadRoleId=${RoleChooseFlowState.customizePreloadRoleId()} addEventAt=${RoleChooseFlowState.customizeAddEventCompleteAtMs()} preloadAt=$preloadAt readyAt=${RoleChooseFlowState.customizePreloadReadyAtMs()} warmupStartAt=$warmupStartedAt"
        )
        if (preloadReady) {
            dismissRoleChooseWaitingIndicator(activity)
        } else {
            showRoleChooseWaitingIndicator(activity)
        }
        if (preloadReady) {
            stopWarmupPoll("preload_ready_$trigger")
        } else {
            scheduleWarmupPoll("wait_$trigger")
        }
    }

    /**
     * Removing first keeps at most one pending poll per fragment. Nothing is reposted when the
     * fragment is not resumed or preload is already ready.
     */
    private fun scheduleWarmupPoll(reason: String) {
        mainHandler.removeCallbacks(warmupPollRunnable)
        if (!isAdded || !isResumed) return
        if (RoleChooseFlowState.isCustomizePreloadReady()) return
        mainHandler.postDelayed(warmupPollRunnable, WARMUP_POLL_INTERVAL_MS)
        RoleChooseTrace.trace(
            "customize_waiting_poll_schedule",
            "reason=$reason intervalMs=$WARMUP_POLL_INTERVAL_MS"
        )
    }

    private fun stopWarmupPoll(reason: String) {
        mainHandler.removeCallbacks(warmupPollRunnable)
        RoleChooseTrace.trace("customize_waiting_poll_stop", "reason=$reason")
    }

    /**
     * The work is posted so that it runs after layout, when the view's width and height are known.
     * Example: a 1080x1920 view and a 1000x2000 drawable give base 0.96 and zoom 2.544, so dx =
     * (1080-2544)/2 = -732 and dy = 230.4-610.56 = -380.16. Image row 240 (12% of its height) then
     * lands at view row 230.4 (12% of the view's height).
     */
    private fun applyHeroImageMatrix(heroIv: ImageView) {
        heroIv.post {
            val drawable = heroIv.drawable ?: return@post
            val viewWidth = heroIv.width.toFloat()
            val viewHeight = heroIv.height.toFloat()
            val drawableWidth = drawable.intrinsicWidth.toFloat()
            val drawableHeight = drawable.intrinsicHeight.toFloat()
            // Drawables without an intrinsic size report -1, and an unlaid-out view reports 0;
            // both cases skip the matrix and keep the XML scale type.
            if (viewWidth <= 0f || viewHeight <= 0f || drawableWidth <= 0f || drawableHeight <= 0f) return@post

            val baseScale = min(viewWidth / drawableWidth, viewHeight / drawableHeight)
            val zoomScale = baseScale * HERO_ZOOM_FACTOR
            val matrix = Matrix().apply {
                setScale(zoomScale, zoomScale)
                val dx = (viewWidth - drawableWidth * zoomScale) / 2f
                val dy = viewHeight * HERO_FOCUS_Y - drawableHeight * zoomScale * HERO_FOCUS_Y
                postTranslate(dx, dy)
            }
            // The imageMatrix is applied only when the scale type is MATRIX, so the scale type is
            // set before the matrix.
            heroIv.scaleType = ImageView.ScaleType.MATRIX
            heroIv.imageMatrix = matrix
        }
    }
}
