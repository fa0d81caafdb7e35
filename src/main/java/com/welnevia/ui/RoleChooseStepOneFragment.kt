/*
 * A fragment for the first role-choice step: two four-column grids offer eight roles (ids 0–3 and
 * 4–7), with a large hero image and a tag label showing the current pick. On creation it restores
 * the saved role id, or falls back to the first girl role. Each selection goes through
 * applySelectedRole, RoleChooseProgressStore and RoleChooseFlowState, so both grids and the shared
 * flow state agree. Both adapters must exist before any selection is applied. Continue checks the
 * id, stores it on GatewayManager, starts a warmup round, asks Unity to preload random nicknames
 * and then opens step two.
 */
package com.welnevia.ui

import android.graphics.Matrix
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.debug.RoleChooseTrace
import com.welnevia.gateway.GatewayManager
import com.welnevia.ui.adapter.RoleChooseStepOneAdapter
import com.welnevia.ui.adapter.RoleChooseStepOneItem
import com.selteto.common.helper.JSONHelper
import kotlin.math.min

class RoleChooseStepOneFragment : Fragment() {
    private lateinit var roleHeroImage: ImageView
    private lateinit var roleTagText: TextView
    private lateinit var continueBtn: Button

    /**
     * Null until onCreateView resolves a role. The continue button is enabled only while this is
     * set.
     */
    private var selectedRole: RoleChooseStepOneItem? = null
    /**
     * Both adapters are kept so a click in either grid can update the selected id in both.
     */
    private var girlAdapter: RoleChooseStepOneAdapter? = null
    private var boyAdapter: RoleChooseStepOneAdapter? = null

    /**
     * Lazy because createRoleItem calls getString, which needs an attached fragment. The first
     * access is in onCreateView. Girl roles use ids 0–3.
     */
    private val girlRoles by lazy {
        listOf(
            createRoleItem(0,R.string.bamboo_core_role_choose_role_sweet, R.drawable.role_thumb_girl_01, R.drawable.role_hero_girl_01),
            createRoleItem(1,R.string.bamboo_core_role_choose_role_elegant, R.drawable.role_thumb_girl_02, R.drawable.role_hero_girl_02),
            createRoleItem(2,R.string.bamboo_core_role_choose_role_friendly, R.drawable.role_thumb_girl_03, R.drawable.role_hero_girl_03),
            createRoleItem(3,R.string.bamboo_core_role_choose_role_lively, R.drawable.role_thumb_girl_04, R.drawable.role_hero_girl_04)
        )
    }

    /**
     * Boy ids continue at 4–7, so one id finds exactly one item across both lists in
     * resolveRoleById.
     */
    private val boyRoles by lazy {
        listOf(
            createRoleItem(4,R.string.bamboo_core_role_choose_role_cool, R.drawable.role_thumb_boy_01, R.drawable.role_hero_boy_01),
            createRoleItem(5,R.string.bamboo_core_role_choose_role_confident, R.drawable.role_thumb_boy_02, R.drawable.role_hero_boy_02),
            createRoleItem(6,R.string.bamboo_core_role_choose_role_fashionable, R.drawable.role_thumb_boy_03, R.drawable.role_hero_boy_03),
            createRoleItem(7,R.string.bamboo_core_role_choose_role_mysterious,R.drawable.role_thumb_boy_04, R.drawable.role_hero_boy_04)
        )
    }

    companion object {
        private const val ROLE_CHOOSE_MODULE = "role_choose"
        private const val EVENT_RANDOM_NICKNAME = "role_choose_random_nickname"
        /**
         * Together with HERO_FOCUS_Y, this sets the hero matrix: twice the fit-inside scale, with
         * the point 12% down the image pinned to 12% down the view.
         */
        private const val HERO_ZOOM_FACTOR = 2.0f
        private const val HERO_FOCUS_Y = 0.12f
        /**
         * The bounds match the ids in the two lists. They are checked inclusively by
         * isValidRoleId.
         */
        private const val MIN_ROLE_ID = 0
        private const val MAX_ROLE_ID = 7
        private const val BUTTON_ENABLED_TEXT_COLOR = 0xFFFFFFFF.toInt()
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        RoleChooseProgressStore.markStep(2)
        Sdk.getInstance().taEvent("show_role_choose", null)
        val view = inflater.inflate(R.layout.fragment_role_choose_step_one, container, false)
        roleHeroImage = view.findViewById(R.id.role_choose_hero_image)
        roleTagText = view.findViewById(R.id.role_choose_selected_tag)
        continueBtn = view.findViewById(R.id.bamboo_core_splash_choose_btn)
        RoleChooseWindowInsetHelper.applyStatusBarTopPadding(view.findViewById<View>(R.id.role_choose_step_one_content))

        val girlList = view.findViewById<RecyclerView>(R.id.role_choose_girl_list)
        setupRoleList(girlList, girlRoles, isGirl = true)

        val boyList = view.findViewById<RecyclerView>(R.id.role_choose_boy_list)
        setupRoleList(boyList, boyRoles, isGirl = false)

        // A saved id that matches no item falls back to girlRoles.first(), id 0.
        selectedRole = resolveRoleById(RoleChooseProgressStore.getSavedRoleId()) ?: girlRoles.first()
        selectedRole?.let { applySelectedRole(it) }
        // The restored role is pushed into flow state and the store, so continuing without any
        // click still uses consistent data.
        selectedRole?.let {
            RoleChooseFlowState.updateRole(
                roleId = it.roleId,
                heroRes = it.heroRes,
                thumbRes = it.thumbRes,
                roleName = it.tagName
            )
            RoleChooseProgressStore.markRoleId(it.roleId)
        }
        updateContinueButtonState()
        selectedRole?.let {
            RoleChooseGuideTracker.track("guide_role_select", it.roleId)
        }
        continueBtn.setOnClickListener {
            val role = selectedRole ?: return@setOnClickListener
            // Guards against an id outside 0–7 reaching GatewayManager and Unity. The click is
            // traced and otherwise ignored.
            if (!isValidRoleId(role.roleId)) {
                RoleChooseTrace.trace("role_choose_invalid", "stage=step_one_continue roleId=${role.roleId}")
                return@setOnClickListener
            }
            RoleChooseGuideTracker.track("guide_role_select", role.roleId)
            Sdk.getInstance().taEvent("show_role_choose_confirm", null)
            GatewayManager.getInstance().mRoleType = role.roleId
            RoleChooseProgressStore.markRoleId(role.roleId)
            RoleChooseFlowState.beginCustomizeWarmupRound()
            RoleChooseTrace.trace("customize_warmup_round_begin",
                "stage=step_one_continue roleId=${role.roleId} warmupStartAt=${RoleChooseFlowState.customizeWarmupStartedAtMs()} addEventComplete=${RoleChooseFlowState.isCustomizeAddEventComplete()} addEventAt=${RoleChooseFlowState.customizeAddEventCompleteAtMs()}")
            // Sent before the fragment switch, so Unity can start building the nickname pool while
            // step two opens.
            notifyUnityRandomNicknamePreload(role.roleId)
            showRoleChooseStepTwoFragment(
                roleId = role.roleId,
                heroRes = role.heroRes,
                thumbRes = role.thumbRes,
                roleName = role.tagName
            )
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setupRoleList(recyclerView: RecyclerView, roles: List<RoleChooseStepOneItem>, isGirl: Boolean) {
        // Four columns, so each list of four roles fills exactly one row.
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 4)
        recyclerView.isNestedScrollingEnabled = false
        // The click callback repeats the onCreateView selection sequence for the tapped role, but
        // without guide tracking, which happens again on continue.
        val adapter = RoleChooseStepOneAdapter(
            roleList = roles,
            onRoleClick = { role ->
                selectedRole = role
                applySelectedRole(role)
                RoleChooseProgressStore.markRoleId(role.roleId)
                RoleChooseFlowState.updateRole(
                    roleId = role.roleId,
                    heroRes = role.heroRes,
                    thumbRes = role.thumbRes,
                    roleName = role.tagName
                )
                updateContinueButtonState()
            }
        )
        recyclerView.adapter = adapter
        if (isGirl) {
            girlAdapter = adapter
        } else {
            boyAdapter = adapter
        }
    }

    private fun applyPreviewRole(role: RoleChooseStepOneItem) {
        roleHeroImage.setImageResource(role.heroRes)
        applyHeroImageMatrix()
        roleTagText.text = role.tagName
    }

    /**
     * Both adapters receive the id, so the highlight state of both grids is updated, whichever
     * grid was tapped.
     */
    private fun applySelectedRole(role: RoleChooseStepOneItem) {
        roleHeroImage.setImageResource(role.heroRes)
        applyHeroImageMatrix()
        roleTagText.text = role.tagName
        girlAdapter?.setSelectedRoleId(role.roleId)
        boyAdapter?.setSelectedRoleId(role.roleId)
    }

    /**
     * Only the enabled state depends on the selection. Text, background and text colour are set to
     * the same values on every call.
     */
    private fun updateContinueButtonState() {
        continueBtn.isEnabled = selectedRole != null
        continueBtn.text = getString(R.string.bamboo_core_continue)
        continueBtn.setBackgroundResource(R.drawable.role_choose_continue_bg)
        continueBtn.setTextColor(BUTTON_ENABLED_TEXT_COLOR)
    }

    // Asks Unity to prepare random nicknames for the role before step two opens.
    private fun notifyUnityRandomNicknamePreload(roleId: Int) {
        // An out-of-range id is traced and no request is sent.
        if (!isValidRoleId(roleId)) {
            RoleChooseTrace.trace("request_random_nickname_step1_skip", "reason=invalid_roleId roleId=$roleId")
            return
        }
        // No request is sent when a nickname pool already exists for this role, so returning to
        // step one does not repeat the preload.
        if (RoleChooseFlowState.hasRandomNicknamePool(roleId)) {
            return
        }
        // A fresh request id from the flow state per role. It is sent as a string so the reply can
        // be matched to this request.
        val requestId = RoleChooseFlowState.nextRandomNicknameRequestId(roleId)
        val dataJson = JSONHelper().apply {
            put("event", EVENT_RANDOM_NICKNAME)
            put("role_id", roleId)
            put("request_id", requestId.toString())
            put("trigger", "step_one_continue_preload")
        }
        // The outer object names the module and nests the event fields under "data". It is
        // serialized to a string for sendDataToUnity.
        val payloadJson = JSONHelper().apply {
            put("moudle", ROLE_CHOOSE_MODULE)
            put("data", dataJson.jsonObject())
        }
        RoleChooseTrace.trace("request_random_nickname_step1", "roleId=$roleId requestId=$requestId payload=$payloadJson")
        NativeInterface.nativeInterface.sendDataToUnity(payloadJson.toString())
    }

    // Zooms the hero image, centred horizontally and anchored near the top.
    private fun applyHeroImageMatrix() {
        // Posted so it runs after layout, when width and height are known. It quits if the view or
        // drawable has no size yet.
        roleHeroImage.post {
            val drawable = roleHeroImage.drawable ?: return@post
            val viewW = roleHeroImage.width.toFloat()
            val viewH = roleHeroImage.height.toFloat()
            val imageW = drawable.intrinsicWidth.toFloat()
            val imageH = drawable.intrinsicHeight.toFloat()
            if (viewW <= 0f || viewH <= 0f || imageW <= 0f || imageH <= 0f) {
                return@post
            }
            // Example: a 1000x2000 view and a 500x1000 image give baseScale min(2,2)=2 and scale
            // 4, so the image becomes 2000x4000. Then translationX = (1000-2000)/2 = -500, and
            // translationY = 240 - 480 = -240.
            val baseScale = min(viewW / imageW, viewH / imageH)
            val scale = baseScale * HERO_ZOOM_FACTOR
            val matrix = Matrix().apply {
                setScale(scale, scale)
                val translationX = (viewW - imageW * scale) / 2f
                val translationY = viewH * HERO_FOCUS_Y - imageH * scale * HERO_FOCUS_Y
                postTranslate(translationX, translationY)
            }
            // MATRIX scale type is needed, or ImageView ignores imageMatrix.
            roleHeroImage.scaleType = ImageView.ScaleType.MATRIX
            roleHeroImage.imageMatrix = matrix
        }
    }

    private fun createRoleItem(
        roleId: Int,
        nameRes: Int,
        thumbRes: Int,
        heroRes: Int
    ): RoleChooseStepOneItem {
        // The resolved string is passed for two constructor fields, so both carry the same
        // localized name.
        val name = getString(nameRes)
        return RoleChooseStepOneItem(roleId, name, name, thumbRes, heroRes)
    }

    private fun resolveRoleById(roleId: Int): RoleChooseStepOneItem? {
        // A linear search over all eight items. It returns null when no id matches.
        return (girlRoles + boyRoles).firstOrNull { it.roleId == roleId }
    }

    private fun isValidRoleId(roleId: Int): Boolean {
        // Inclusive range, so both 0 and 7 are valid.
        return roleId in MIN_ROLE_ID..MAX_ROLE_ID
    }
}
