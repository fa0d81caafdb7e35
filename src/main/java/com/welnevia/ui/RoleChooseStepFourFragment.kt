/*
 * Shows the interest-tag step of role selection. Up to four tag categories are drawn into fixed
 * title and container slots, taken from the role's cached categories in RoleChooseFlowState or
 * from a built-in list when none are cached. The user toggles between three and eight tags, and
 * every change is written back to the shared flow state. Continue sends the selection to Unity as
 * a JSON message, then either sends a deeplink event and calls hideFragment or shows step five. A
 * static weak reference lets notifyCategoriesUpdated re-render the live instance once Unity
 * answers the tag request.
 */
package com.welnevia.ui

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.debug.LoginDebugTracer
import com.welnevia.debug.RoleChooseTrace
import com.welnevia.gateway.GatewayManager
import com.google.android.flexbox.FlexboxLayout
import com.selteto.common.SDKLog
import com.selteto.common.helper.JSONHelper
import java.lang.ref.WeakReference
import org.json.JSONArray

/**
 * 兴趣标签-步骤4
 */
class RoleChooseStepFourFragment : Fragment() {

    // 分类数据结构，分类名字和标签。
    private data class TagCategory(
        val title: String,
        val tags: List<TagItem>,
        val titleViewId: Int,
        val containerId: Int
    )

    // 标签项
    private data class TagItem(
        val tagId: String,
        val tagName: String
    )

    // 标签分类数据
    private val fallbackCategories = listOf(
        // 娱乐，是四个分类项目最上面的分类标签
        TagCategory(
            title = "Entertainment",
            // 四个分类项目分别拥有各自的标签，通过map把名字映射成TagItem对象。
            tags = listOf("Music", "Movie", "Anime", "Game").map { TagItem(tagId = "", tagName = it) },
            titleViewId = R.id.role_choose_step_four_entertainment_title,
            containerId = R.id.role_choose_step_four_entertainment_tags
        ),
        TagCategory(
            title = "Life",
            tags = listOf("Travel", "Food", "Sports", "Photography")
                .map { TagItem(tagId = "", tagName = it) },
            titleViewId = R.id.role_choose_step_four_life_title,
            containerId = R.id.role_choose_step_four_life_tags
        ),
        TagCategory(
            title = "Culture",
            tags = listOf("Art", "Reading", "Fashion", "Technology")
                .map { TagItem(tagId = "", tagName = it) },
            titleViewId = R.id.role_choose_step_four_culture_title,
            containerId = R.id.role_choose_step_four_culture_tags
        ),
        TagCategory(
            title = "Social",
            tags = listOf("Make friends", "Creative", "Study", "Party")
                .map { TagItem(tagId = "", tagName = it) },
            titleViewId = R.id.role_choose_step_four_social_title,
            containerId = R.id.role_choose_step_four_social_tags
        )
    )

    /**
     * Categories currently on screen, replaced on each apply. It starts as the built-in list so
     * the four view slots are valid before any cache is read.
     */
    private var categories: List<TagCategory> = fallbackCategories
    /**
     * Insertion-ordered set of tag names, not ids. Its order drives the bottom chips and the order
     * of ids in the submit message, and a name that is picked twice is stored once.
     */
    private val selectedTags = linkedSetOf<String>()

    private lateinit var rootView: View
    private lateinit var selectedCountText: TextView
    private lateinit var statusHintText: TextView
    private lateinit var continueBtn: TextView
    private lateinit var selectedTagsContainer: FlexboxLayout
    private lateinit var progressSegments: List<View>

    /**
     * Top chip per tag name, rebuilt by initCategoryTags and walked by renderSelectionState to
     * repaint selection.
     */
    private val topTagViews: MutableMap<String, TextView> = linkedMapOf()
    /**
     * Tag name to tag id for the rendered categories. Built-in tags map to an empty id, which
     * notifyUnityInterestSubmit replaces with the name.
     */
    private val tagIdByName: MutableMap<String, String> = linkedMapOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        RoleChooseProgressStore.markStep(5)
        val root = inflater.inflate(R.layout.fragment_role_choose_step_four, container, false)
        rootView = root
        RoleChooseWindowInsetHelper.applyStatusBarTopPadding(
            root.findViewById(R.id.role_choose_step_four_content)
        )

        root.findViewById<View>(R.id.role_choose_step_four_back)
            .setOnClickListener { parentFragmentManager.popBackStack() }

        selectedCountText = root.findViewById(R.id.role_choose_step_four_selected_count)
        statusHintText = root.findViewById(R.id.role_choose_step_four_status_hint)
        continueBtn = root.findViewById(R.id.role_choose_step_four_continue_btn)
        selectedTagsContainer = root.findViewById(R.id.role_choose_step_four_selected_tags)
        progressSegments = listOf(
            root.findViewById(R.id.role_choose_step_four_progress_1),
            root.findViewById(R.id.role_choose_step_four_progress_2),
            root.findViewById(R.id.role_choose_step_four_progress_3),
            root.findViewById(R.id.role_choose_step_four_progress_4),
            root.findViewById(R.id.role_choose_step_four_progress_5),
            root.findViewById(R.id.role_choose_step_four_progress_6),
            root.findViewById(R.id.role_choose_step_four_progress_7),
            root.findViewById(R.id.role_choose_step_four_progress_8)
        )

        // The set is a field that outlives view recreation, so it is cleared and refilled from
        // flow state each time the view is created; returning here keeps earlier picks.
        selectedTags.clear()
        selectedTags.addAll(RoleChooseFlowState.selectedInterests)

        val nickname = arguments?.getString(
            KEY_NICKNAME
        ).orEmpty()

        // An empty argument leaves any nickname already in flow state untouched.
        if (nickname.isNotEmpty()) {
            RoleChooseFlowState.nickname = nickname
            RoleChooseProgressStore.markNickname(nickname)
        }
        RoleChooseProgressStore.markRoleId(RoleChooseFlowState.roleId)
        RoleChooseGuideTracker.track("guide_interested_tags", RoleChooseFlowState.roleId)

        // Cached or built-in tags are drawn at once. Unity is asked only when nothing is cached
        // for the role, and its answer comes back through notifyCategoriesUpdated.
        applyCategoriesFromCache("initial")
        // Registered after the first render so a notify never reaches a fragment whose chips were
        // not built yet.
        currentRef = WeakReference(this)
        if (!RoleChooseFlowState.hasInterestTagCategories(RoleChooseFlowState.roleId)) {
            requestInterestTagsFromUnity("step_four_enter")
        }

        continueBtn.setOnClickListener {
            // Clicks below three tags do nothing, matching the disabled state set in
            // renderSelectionState.
            if (selectedTags.size < MIN_REQUIRED_TAGS) {
                return@setOnClickListener
            }
            RoleChooseGuideTracker.track("guide_interested_tags", RoleChooseFlowState.roleId)
            notifyUnityInterestSubmit()
            // The value is consumed only in the non-empty branch below, after it has been sent to
            // Unity.
            val googleDeepLinkValue = GatewayManager.peekGoogleAdsDeepLinkValue().trim()
            RoleChooseTrace.trace(
                "google_deeplink_check_step4",
                "value=$googleDeepLinkValue selectedTags=${selectedTags.size}"
            )
            // The interest submit has already gone out in both branches. A deeplink value also
            // triggers the deeplink event, clears the progress store and calls hideFragment
            // instead of moving to step five.
            if (googleDeepLinkValue.isNotEmpty()) {
                notifyUnityGoogleDeeplinkSubmit(googleDeepLinkValue)
                GatewayManager.consumeGoogleAdsDeepLinkValue()
                RoleChooseProgressStore.clear()
                hideFragment(requireActivity())
            } else {
                showRoleChooseStepFiveFragment()
            }
        }
        return root
    }

    override fun onDestroyView() {
        // The identity check stops an older instance being torn down from unregistering a newer
        // one that has already registered.
        if (currentRef?.get() === this) {
            currentRef = null
        }
        super.onDestroyView()
    }

    /**
     * 获取分类数据
     */
    private fun loadCategoriesForRender(): List<TagCategory> {
        // 获取当前角色的兴趣分类
        val dynamicCategories = RoleChooseFlowState.getInterestTagCategories(RoleChooseFlowState.roleId)
            .map { category ->
                // 处理标题
                val title = category.title.trim()
                // 去除空的字符，之后拼成标签列表
                val tags = category.tags.map { tag ->
                    RoleChooseFlowState.InterestTag(
                        tagId = tag.tagId.trim(),
                        tagName = tag.tagName.trim()
                    )
                }.filter { it.tagName.isNotEmpty() }
                // Tag ids and names are trimmed, and tags with blank names are dropped; a category
                // left with no tags is filtered out right after this line.
                RoleChooseFlowState.InterestTagCategory(title = title, tags = tags)
            }.filter { it.tags.isNotEmpty() }

        if (dynamicCategories.isEmpty()) {
            return fallbackCategories
        }

        // Only four slot pairs exist, so at most four categories are used, matched by position to
        // the built-in entries whose view ids they borrow. With six cached categories, the first
        // four fill the Entertainment, Life, Culture and Social slots and the last two are
        // ignored.
        val merged = dynamicCategories.take(fallbackCategories.size)
            .mapIndexed { index, dynamicCategory ->
                val fallback = fallbackCategories[index]
                // A blank cached title falls back to the built-in one for that slot.
                val title = dynamicCategory.title.ifBlank { fallback.title }
                // 使用 tagId 或 tagName 进行去重，保持原顺序。
                val uniqueTags = dynamicCategory.tags
                    .distinctBy { tag -> tag.tagId.ifEmpty { tag.tagName } }
                    .map { tag -> TagItem(tagId = tag.tagId, tagName = tag.tagName) }
                // Copying the built-in entry keeps its titleViewId and containerId; only the title
                // and tags change.
                fallback.copy(
                    title = title,
                    tags = uniqueTags
                )
            }
        return merged.ifEmpty { fallbackCategories }
    }

    /**
     *  使用分类数据来加载页面，切换到主线程完成变更。
     */
    private fun applyCategoriesFromCache(trigger: String) {
        // Without an attached fragment there is no context for getString or dp, so nothing is
        // done.
        if (!isAdded) return
        // The order matters: chips must be rebuilt before reconcile and render, and reconcile must
        // run before render so that removed tags are not drawn.
        val applyAction: () -> Unit = {
            categories = loadCategoriesForRender()
            initCategoryTags()
            reconcileSelectedTagsWithCurrentCategories()
            renderSelectionState()
            SDKLog.i(TAG, "apply categories from cache trigger=$trigger categoryCount=${categories.size}")
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyAction()
        } else {
            // Off the main thread the work is posted to the UI thread. isAdded is checked again
            // because the fragment may detach before the runnable runs. If activity is already
            // null, the update is dropped.
            activity?.runOnUiThread {
                if (!isAdded) return@runOnUiThread
                applyAction()
            }
        }
    }


    /**
     * 向 Unity 发送事件，请求返回分类和标签。
     */
    private fun requestInterestTagsFromUnity(trigger: String) {
        val roleId = RoleChooseFlowState.roleId
        // A negative roleId sends nothing and only logs an error.
        if (roleId < 0) {
            SDKLog.e(TAG, "requestInterestTagsFromUnity ignored: roleId=$roleId")
            return
        }
        // The id comes from flow state per role and is sent as a string.
        val requestId = RoleChooseFlowState.nextInterestTagsRequestId(roleId)
        val data = JSONHelper().apply {
            put("event", EVENT_INTEREST_TAGS)
            put("role_id", roleId)
            put("request_id", requestId.toString())
            put("trigger", trigger)
        }
        // Same envelope used by all three senders: the moudle key carries MODULE_NAME and data
        // carries the event fields.
        val message = JSONHelper().apply {
            put("moudle", MODULE_NAME)
            put("data", data.jsonObject())
        }
        RoleChooseTrace.trace(
            "request_interest_tags_step4",
            "roleId=$roleId requestId=$requestId trigger=$trigger payload=$message"
        )
        NativeInterface.nativeInterface.sendDataToUnity(message.toString())
        SDKLog.i(TAG, "request interest tags requestId=$requestId roleId=$roleId trigger=$trigger")
    }

    /**
     * 将用户选择的兴趣标签提交给 Unity。
     */
    private fun notifyUnityInterestSubmit() {
        // Falls back to the fragment argument when flow state holds no nickname.
        val nickname = RoleChooseFlowState.nickname.trim().ifEmpty { arguments?.getString(KEY_NICKNAME).orEmpty().trim() }
        val selectedTagList = selectedTags.toList()
        // Each name is sent as its id, or as the name itself when no id is known. A built-in
        // "Music" tag, whose id is "", is sent as "Music".
        val selectedTagIds = selectedTagList.map { tagName ->
            tagIdByName[tagName].orEmpty().trim().ifEmpty { tagName }
        }
        RoleChooseFlowState.nickname = nickname
        // Writes the final list and nickname back so later steps and a return to this screen see
        // them.
        RoleChooseFlowState.selectedInterests = selectedTagList.toMutableList()
        RoleChooseProgressStore.markNickname(nickname)

        val tagsArray = JSONArray().apply {
            selectedTagIds.forEach { put(it) }
        }
        val data = JSONHelper().apply {
            put("event", EVENT_INTEREST_SUBMIT)
            put("nickname", nickname)
            put("selected_tags", tagsArray)
        }
        val message = JSONHelper().apply {
            put("moudle", MODULE_NAME)
            put("data", data.jsonObject())
        }
        RoleChooseTrace.trace(
            "interest_submit_to_unity",
            "nickname=$nickname tagCount=${selectedTagIds.size} selectedTagIds=${selectedTagIds.joinToString(",")} payload=$message"
        )
        NativeInterface.nativeInterface.sendDataToUnity(message.toString())
    }

    private fun notifyUnityGoogleDeeplinkSubmit(googleDeepLinkValue: String) {
        val data = JSONHelper().apply {
            put("event", EVENT_GOOGLE_DEEPLINK_SUBMIT)
            put("google_deeplink_value", googleDeepLinkValue)
        }
        val message = JSONHelper().apply {
            put("moudle", MODULE_NAME)
            put("data", data.jsonObject())
        }
        RoleChooseTrace.trace(
            "google_deeplink_submit_to_unity",
            "value=$googleDeepLinkValue payload=$message"
        )
        LoginDebugTracer.recordStage(
            "google_deeplink_submit_to_unity",
            "google_deeplink_value=$googleDeepLinkValue"
        )
        NativeInterface.nativeInterface.sendDataToUnity(message.toString())
        // The same data object goes both to Unity and to Sdk.taEvent, under the same event name.
        Sdk.getInstance().taEvent(EVENT_GOOGLE_DEEPLINK_SUBMIT, data.jsonObject())
    }

    private fun initCategoryTags() {
        topTagViews.clear()
        tagIdByName.clear()

        // All four slots are hidden and emptied first, so slots that no current category fills
        // stay hidden, for example when only two cached categories exist.
        fallbackCategories.forEach { fallback ->
            rootView.findViewById<TextView>(fallback.titleViewId)?.visibility = View.GONE
            rootView.findViewById<FlexboxLayout>(fallback.containerId)?.apply {
                removeAllViews()
                visibility = View.GONE
            }
        }

        categories.forEach { category ->
            val titleView = rootView.findViewById<TextView>(category.titleViewId)
            // A category whose container is missing from the layout is skipped silently.
            val container = rootView.findViewById<FlexboxLayout>(category.containerId) ?: return@forEach
            if (category.tags.isEmpty()) {
                titleView?.visibility = View.GONE
                container.visibility = View.GONE
                return@forEach
            }
            titleView?.apply {
                text = category.title
                visibility = View.VISIBLE
            }
            container.visibility = View.VISIBLE
            category.tags.forEach { tag ->
                val chip = createTopChip(tag.tagName)
                // Keyed by name. A name that appears in two categories keeps only the later chip
                // and id here.
                topTagViews[tag.tagName] = chip
                tagIdByName[tag.tagName] = tag.tagId
                container.addView(chip)
            }
        }
    }

    // 以最新分类为准，清理无效选项。
    private fun reconcileSelectedTagsWithCurrentCategories() {
        val currentTagNames = categories
            .flatMap { it.tags }
            .map { it.tagName }
            .toSet()
        // Drops selected names that no longer appear in any rendered category. Flow state is
        // rewritten only when something was actually removed.
        val removed = selectedTags.removeAll { it !in currentTagNames }
        if (removed) {
            RoleChooseFlowState.selectedInterests = selectedTags.toMutableList()
        }
    }

    // 创建一个分类标签，点击可以切换选中
    private fun createTopChip(tag: String): TextView {
        return TextView(requireContext()).apply {
            text = tag
            gravity = Gravity.CENTER
            includeFontPadding = false
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            layoutParams = FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dp(33)
            ).apply {
                setMargins(0, 0, dp(4), dp(8))
            }
            setPadding(dp(14), 0, dp(14), 0)
            setOnClickListener { toggleTag(tag) }
            // The first look comes from the current selection, so restored picks show as selected
            // as soon as the chip is built.
            updateTopChipVisual(this, selectedTags.contains(tag))
        }
    }

    // 点击切换选中，上限8个
    private fun toggleTag(tag: String) {
        if (selectedTags.contains(tag)) {
            selectedTags.remove(tag)
        } else if (selectedTags.size < MAX_SELECTABLE_TAGS) {
            selectedTags.add(tag)
        } else {
            return
        }
        RoleChooseFlowState.selectedInterests = selectedTags.toMutableList()
        renderSelectionState()
    }

    // 把分类标签和底部已选择标签刷新到当前选择状态，若数量达到3时，切换确认按钮到可点击状态
    private fun renderSelectionState() {
        topTagViews.forEach { (tag, chip) ->
            updateTopChipVisual(chip, selectedTags.contains(tag))
        }
        renderSelectedBottomTags()
        val count = selectedTags.size
        // The whole UI is recomputed from selectedTags on every call rather than updated one
        // change at a time.
        selectedCountText.text = getString(R.string.bamboo_core_role_choose_step_four_selected_format, count)

        // With one tag selected, the hint shows that two more are needed and the button stays
        // disabled; at three or more it turns active.
        if (count >= MIN_REQUIRED_TAGS) {
            statusHintText.text = getString(R.string.bamboo_core_role_choose_step_four_proceed)
            continueBtn.text = getString(R.string.bamboo_core_role_choose_step_four_continue_ready)
            continueBtn.setBackgroundResource(R.drawable.role_choose_continue_bg)
            continueBtn.setTextColor(0xFFFFFFFF.toInt())
        } else {
            statusHintText.text = getString(
                R.string.bamboo_core_role_choose_step_four_need_more_format,
                MIN_REQUIRED_TAGS - count
            )
            continueBtn.text = getString(R.string.bamboo_core_role_choose_step_four_continue_format, count)
            continueBtn.setBackgroundResource(R.drawable.role_choose_step_three_continue_disabled_bg)
            continueBtn.setTextColor(0xFF9AA1AF.toInt())
        }
        continueBtn.isEnabled = count >= MIN_REQUIRED_TAGS

        // One bar segment lights per selected tag, and the eight segments match the eight-tag
        // maximum. Three picks light segments 0 to 2.
        progressSegments.forEachIndexed { index, segment ->
            segment.setBackgroundResource(
                if (index < count) {
                    R.drawable.role_choose_step_four_progress_active_bg
                } else {
                    R.drawable.role_choose_step_four_progress_inactive_bg
                }
            )
        }
    }

    // 更新分类标签
    private fun updateTopChipVisual(chip: TextView, selected: Boolean) {
        if (selected) {
            chip.setBackgroundResource(R.drawable.role_choose_step_four_chip_selected_bg)
            chip.setTextColor(0xFFFFFFFF.toInt())
            // setCompoundDrawablesRelative draws using the drawable's own bounds, which is why
            // sizedDrawable sets them first.
            chip.setCompoundDrawablesRelative(
                sizedDrawable(R.drawable.role_choose_step_four_selected_icon, SELECTED_ICON_WIDTH_DP, SELECTED_ICON_HEIGHT_DP),
                null,
                null,
                null
            )
            chip.compoundDrawablePadding = dp(3)
        } else {
            chip.setBackgroundResource(R.drawable.role_choose_step_four_chip_default_bg)
            chip.setTextColor(0xFF2F333A.toInt())
            // Zero resource ids clear every compound drawable for the unselected look.
            chip.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            chip.compoundDrawablePadding = 0
        }
    }

    // 底部已选标签
    private fun renderSelectedBottomTags() {
        // The bottom row is rebuilt from scratch each time, in selection order.
        selectedTagsContainer.removeAllViews()
        selectedTags.forEach { tag ->
            selectedTagsContainer.addView(createBottomSelectedChip(tag))
        }
    }

    private fun createBottomSelectedChip(tag: String): TextView {
        return TextView(requireContext()).apply {
            text = tag
            gravity = Gravity.CENTER
            includeFontPadding = false
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
            layoutParams = FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dp(28)
            ).apply {
                setMargins(0, 0, dp(6), dp(6))
            }
            setPadding(dp(10), 0, dp(10), 0)
            setBackgroundResource(R.drawable.role_choose_step_four_chip_selected_bg)
            setTextColor(0xFFFFFFFF.toInt())
            setCompoundDrawablesRelative(
                sizedDrawable(R.drawable.role_choose_step_four_remove_icon, REMOVE_ICON_SIZE_DP, REMOVE_ICON_SIZE_DP),
                null,
                null,
                null
            )
            compoundDrawablePadding = dp(3)
            // The tag is always selected here, so the click removes it.
            setOnClickListener { toggleTag(tag) }
        }
    }


    private fun sizedDrawable(resId: Int, widthDp: Int, heightDp: Int): Drawable? {
        // A missing drawable gives null, and the chip is then drawn without an icon.
        val drawable = ContextCompat.getDrawable(requireContext(), resId) ?: return null
        drawable.setBounds(0, 0, dp(widthDp), dp(heightDp))
        return drawable
    }

    private fun dp(value: Int): Int {
        // The result is truncated. At density 2.75, dp(33) is 90.75, which becomes 90 px.
        return (value * requireContext().resources.displayMetrics.density).toInt()
    }

    companion object {
        private const val KEY_NICKNAME = "key_nickname"
        private const val TAG = "RoleChooseStepFour"
        private const val MODULE_NAME = "role_choose"
        private const val EVENT_INTEREST_TAGS = "role_choose_interest_tags_request"
        private const val EVENT_INTEREST_SUBMIT = "role_choose_interest_submit"
        private const val EVENT_GOOGLE_DEEPLINK_SUBMIT = "role_choose_google_deeplink_enter"
        /**
         * MIN_REQUIRED_TAGS gates the continue button; MAX_SELECTABLE_TAGS caps toggleTag and
         * equals the number of progress segments.
         */
        private const val MIN_REQUIRED_TAGS = 3
        private const val MAX_SELECTABLE_TAGS = 8
        private const val SELECTED_ICON_WIDTH_DP = 10
        private const val SELECTED_ICON_HEIGHT_DP = 9
        private const val REMOVE_ICON_SIZE_DP = 8

        /**
         * Read by notifyCategoriesUpdated, whose apply path allows calls from threads other than
         * the main thread.
         */
        @Volatile
        private var currentRef: WeakReference<RoleChooseStepFourFragment>? = null

        /**
         * The nickname travels in the arguments bundle so it is still available when the view is
         * created later.
         */
        fun create(nickname: String): RoleChooseStepFourFragment {
            return RoleChooseStepFourFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_NICKNAME, nickname)
                }
            }
        }

        /**
         * Does nothing when no view is live; a fragment created later reads the cache itself in
         * onCreateView.
         */
        fun notifyCategoriesUpdated() {
            currentRef?.get()?.applyCategoriesFromCache("receiver_notify")
        }
    }
}
