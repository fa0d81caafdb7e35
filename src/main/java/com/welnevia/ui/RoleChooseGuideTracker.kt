/*
 * Reports onboarding guide steps as one analytics event, complete_novice_guidance3, carrying the
 * step name, a guide_des source label and a role_id. Each report is mirrored to RoleChooseTrace.
 * guide_des is recomputed on every report from the Google Ads deep-link value in GatewayManager.
 * The enter-customize-face step is gated by a volatile flag, so it is reported at most once until
 * resetFlowTrackState clears the flag. RoleChooseProgressStore.clear calls that reset.
 */
package com.welnevia.ui

import com.welnevia.Sdk
import com.welnevia.debug.RoleChooseTrace
import com.welnevia.gateway.GatewayManager
import com.selteto.common.helper.JSONHelper

/**
 * 新手引导埋点工具（event：complete_novice_guidance3）。
 */
object RoleChooseGuideTracker {

    private const val EVENT_NAME = "complete_novice_guidance3"
    private const val GUIDE_DES_NORMAL = "normal"
    private const val GUIDE_DES_GOOGLE_DEEPLINK = "google_ads_deeplink"

    const val GUIDE_STEP_WELCOME_ENTER = "guide_welcome_enter"
    const val GUIDE_STEP_WELCOME_CONTINUE = "guide_welcome_continue"
    const val GUIDE_STEP_ROLE_SELECT = "guide_role_select"
    const val GUIDE_STEP_SESSION = "guide_session"
    const val GUIDE_STEP_NICKNAME = "guide_nickname"
    const val GUIDE_STEP_CUSTOMIZE_FACE = "guide_customize_face"
    const val GUIDE_STEP_CHANGE_CLOTHES = "guide_change_clothes"
    const val GUIDE_STEP_INTERESTED_TAGS = "guide_interested_tags"
    const val GUIDE_STEP_ENTER_CUSTOMIZE_FACE = "enter_customize_face"
    /**
     * Guards trackEnterCustomizeFaceOnce. It is volatile so the unlocked first check sees writes
     * made by other threads.
     */
    @Volatile
    private var hasTrackedEnterCustomizeFace: Boolean = false

    const val GUIDE_STEP_SCENE_PAGE = "guide_scene"
    const val GUIDE_STEP_SCENE_AI_CHAT = "guide_ai_chat"
    const val GUIDE_STEP_SCENE_GUILD = "guide_guild"
    const val GUIDE_STEP_SCENE_ONE_TO_ONE = "guide_one_to_one"
    const val GUIDE_STEP_SCENE_PARTY_ROOM = "guide_party_room"
    const val GUIDE_STEP_SCENE_GAME = "guide_game"
    const val GUIDE_STEP_SCENE_HOME = "guide_home"
    const val GUIDE_STEP_PLUS_BUTTON = "guide_plus"

    /**
     * 上报新手引导埋点。
     *
     * guide_des：peekGoogleAdsDeepLinkValue() 非空 = google_ads_deeplink，否则 normal。
     * role_id：默认取 [RoleChooseFlowState.roleId]，小于 0 时不上报。
     */
    fun track(guideStep: String, roleId: Int = RoleChooseFlowState.roleId) {
        // Blank or whitespace-only steps are dropped before anything is sent or traced.
        if (guideStep.isBlank()) return
        val params = JSONHelper().apply {
            put("guide_step", guideStep)
            put("guide_des", resolveGuideDes())
            // A negative id such as -1 is left out of the payload rather than sent, while the
            // trace line still prints the raw value.
            if (roleId >= 0) {
                put("role_id", roleId)
            }
        }
        Sdk.getInstance().taEvent(EVENT_NAME, params.jsonObject())
        RoleChooseTrace.trace(
            "guide_track",
            "event=$EVENT_NAME guide_step=$guideStep guide_des=${params.getString("guide_des")} role_id=$roleId"
        )
    }

    /**
     * 上报新手引导埋点（role_id 传空字符串）。
     */
    fun trackWithEmptyRoleId(guideStep: String) {
        if (guideStep.isBlank()) return
        val params = JSONHelper().apply {
            put("guide_step", guideStep)
            put("guide_des", resolveGuideDes())
            // Unlike track, this always includes role_id, and it is a string rather than an int.
            put("role_id", "")
        }
        Sdk.getInstance().taEvent(EVENT_NAME, params.jsonObject())
        RoleChooseTrace.trace(
            "guide_track",
            "event=$EVENT_NAME guide_step=$guideStep guide_des=${params.getString("guide_des")} role_id="
        )
    }

    /**
     * 在调用 resetFlowTrackState() 之前仅上报一次 enter_customize_face。
     */
    fun trackEnterCustomizeFaceOnce(roleId: Int = RoleChooseFlowState.roleId) {
        // Fast path without the lock; once the flag is set, calls end here.
        if (hasTrackedEnterCustomizeFace) {
            RoleChooseTrace.trace(
                "guide_track_skip",
                "event=$EVENT_NAME guide_step=$GUIDE_STEP_ENTER_CUSTOMIZE_FACE reason=already_tracked_once role_id=$roleId"
            )
            return
        }
        synchronized(this) {
            // Checked again under the lock because two threads can both pass the first check. Only
            // the thread that sets the flag goes on to report.
            if (hasTrackedEnterCustomizeFace) {
                RoleChooseTrace.trace(
                    "guide_track_skip",
                    "event=$EVENT_NAME guide_step=$GUIDE_STEP_ENTER_CUSTOMIZE_FACE reason=already_tracked_once_locked role_id=$roleId"
                )
                return
            }
            hasTrackedEnterCustomizeFace = true
        }
        // The report happens outside the lock after the flag is set, so a concurrent call skips
        // even while this report is still being sent.
        track(GUIDE_STEP_ENTER_CUSTOMIZE_FACE, roleId)
    }

    /**
     * 重置流程级埋点状态。
     */
    fun resetFlowTrackState() {
        // Lets the next trackEnterCustomizeFaceOnce call report again.
        hasTrackedEnterCustomizeFace = false
        RoleChooseTrace.trace("guide_track_reset", "enter_customize_face_once=false")
    }

    private fun resolveGuideDes(): String {
        val googleAdsDeeplink = GatewayManager.peekGoogleAdsDeepLinkValue()
        // The value is trimmed first, so a value made only of spaces still yields normal.
        return if (googleAdsDeeplink.trim().isNotEmpty()) {
            GUIDE_DES_GOOGLE_DEEPLINK
        } else {
            GUIDE_DES_NORMAL
        }
    }
}
