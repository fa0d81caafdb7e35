/*
 * Handles role-choose events that Unity sends during character selection and customization.
 * receiver finds the event name under several possible keys, normalizes it, then branches by event
 * set. Customize callbacks resolve a role id, fill in hero, thumb and name resources, update
 * RoleChooseFlowState and RoleChooseProgressStore and move the fragment stack. Nickname and
 * interest-tag results are parsed leniently from the root or nested data and cached in
 * RoleChooseFlowState before the matching fragment is notified. The parsing helpers accept arrays,
 * JSON array text or comma lists, and they drop duplicates while keeping order.
 */
package com.welnevia.datareceiver

import android.view.View
import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.debug.RoleChooseTrace
import com.welnevia.ui.RoleChooseFlowState
import com.welnevia.ui.RoleChooseGuideTracker
import com.welnevia.ui.RoleChooseProgressStore
import com.welnevia.ui.RoleChooseStepFourFragment
import com.welnevia.ui.RoleChooseStepOneFragment
import com.welnevia.ui.RoleChooseStepThreeFragment
import com.welnevia.ui.RoleChooseStepTwoFragment
import com.welnevia.ui.RoleChooseWelcomeFragment
import com.welnevia.ui.showFragmentContentOnly
import com.welnevia.ui.showRoleChooseStepThreeFragmentNoFlash
import com.welnevia.ui.showRoleChooseStepTwoFragment
import com.selteto.common.SDKLog
import com.selteto.common.helper.JSONHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import kotlin.random.Random

private const val TAG = "RoleChooseDataReceiver"
//nickname max length is 20
private const val MAX_NICKNAME_LENGTH = 20

/**
 * Registered under module name role_choose; only the string receiver acts, while the byte-array
 * receiver just delegates to the interface default.
 */
class RoleChooseDataReceiver : DataReceiver {

    override fun receiver(event: String, data: ByteArray) {
        super.receiver(event, data)
    }

    override fun moduleName(): String = MODULE_NAME

    /**
     * When data is non-empty and has an event, that nested object becomes json, so
     * {"data":{"event":"customize_back","role_id":2}} is handled as the inner object. The event
     * sets are checked in a fixed order and every matching branch returns, so one payload triggers
     * at most one handler.
     */
    override fun receiver(data: String) {
        RoleChooseTrace.trace("receiver_enter", "raw=${safePreview(data)}")
        val payload = JSONHelper(data)
        val nestedData = payload.getJSONObject("data")
        val json = if (nestedData.notEmpty() && nestedData.getString("event").isNotEmpty()) {
            nestedData
        } else {
            payload
        }
        // Passing json, nestedData and payload makes the search look in the chosen object first,
        // then the nested data, then the raw root.
        val event = resolveEvent(json, nestedData, payload)
        if (event.isBlank()) {
            SDKLog.i("RoleChooseDataReceiver", "ignore payload without event: $data")
            RoleChooseTrace.trace("receiver_ignore", "reason=empty_event raw=${safePreview(data)}")
            return
        }
        // Lowercased with Locale.ROOT so matching against the lowercase sets doesn't depend on the
        // device locale; Customize_Back becomes customize_back.
        val normalizedEvent = event.trim().lowercase(Locale.ROOT)

        SDKLog.i("RoleChooseDataReceiver", "receive event=$event payload=$json")
        RoleChooseTrace.trace("receiver_event", "event=$event payload=${safePreview(json.toString())}")

        // Add-event completion only sets a flag and notifies step two; it reads no role data.
        if (normalizedEvent in CUSTOMIZE_ADD_EVENT_COMPLETE_EVENTS) {
            RoleChooseFlowState.markCustomizeAddEventComplete()
            RoleChooseTrace.trace("customize_add_event_complete_received", "event=$event payload=${safePreview(json.toString())}")
            RoleChooseStepTwoFragment.onUnityAddEventComplete()
            return
        }

        // Preload-ready records the guide entry once, using the callback's role id when it is in
        // 0..7 and otherwise the flow state's current roleId.
        if (normalizedEvent in CUSTOMIZE_PRELOAD_READY_EVENTS) {
            RoleChooseFlowState.markCustomizePreloadReady()
            val rid = resolveCustomizeCallbackRoleId(json, event)
            RoleChooseTrace.trace("customize_preload_ready_received", "event=$event payload=${safePreview(json.toString())}")
            RoleChooseGuideTracker.trackEnterCustomizeFaceOnce(
                roleId = if (isValidRoleId(rid)) rid else RoleChooseFlowState.roleId
            )
            RoleChooseStepTwoFragment.onUnityCustomizePreloadReady()
            return
        }

        // When every fallback fails, resolveCustomizeCallbackRoleId gives -1, and the event is
        // dropped without touching any state.
        if (normalizedEvent in CUSTOMIZE_BACK_EVENTS) {
            val resolvedRoleId = resolveCustomizeCallbackRoleId(json, event)
            if (!isValidRoleId(resolvedRoleId)) {
                SDKLog.e("RoleChooseDataReceiver", "customize_back ignored: role state not ready")
                RoleChooseTrace.trace("customize_back_skip", "reason=invalid_role_state roleId=$resolvedRoleId")
                return
            }
            // Resources come from the flow state first and the static table last (see
            // resolveHeroRes). Step 3 is saved before navigating, so it is stored even when no
            // fragment change follows.
            val resource = roleAssetsForRoleId(resolvedRoleId)
            val heroRes = resolveHeroRes(resolvedRoleId, resource)
            val thumbRes = resolveThumbRes(resolvedRoleId, resource)
            val roleName = resolveRoleName(resolvedRoleId, resource)
            RoleChooseFlowState.updateRole(resolvedRoleId, heroRes, thumbRes, roleName)
            RoleChooseProgressStore.markRoleId(resolvedRoleId)
            RoleChooseProgressStore.markStep(3)
            val activity = Sdk.getInstance().fragmentActivity
            val currentFragment = activity.supportFragmentManager
                .findFragmentById(R.id.fragment_content)

            // Already on step two, so only the content container is made visible and no new
            // fragment is added.
            if (currentFragment is RoleChooseStepTwoFragment) {
                showFragmentContentOnly(activity)
                return
            }
            if (currentFragment is RoleChooseStepThreeFragment) {
                // Unity customize-back return: pop Step3 to Step2 instead of creating another Step2.
                activity.runOnUiThread {
                    val fragmentManager = activity.supportFragmentManager
                    // popBackStack after onSaveInstanceState throws IllegalStateException, so the
                    // pop is skipped in that case, but the content view is still made visible.
                    if (!fragmentManager.isStateSaved) {
                        fragmentManager.popBackStack()
                        RoleChooseTrace.trace("customize_back_pop_to_step_two", "roleId=$resolvedRoleId")
                    } else {
                        RoleChooseTrace.trace("customize_back_pop_skip", "reason=state_saved roleId=$resolvedRoleId")
                    }
                    activity.findViewById<View>(R.id.fragment_content).visibility = View.VISIBLE
                }
                return
            }
            // From step one or the welcome screen, a back event does not push step two; only
            // visibility is restored.
            if (currentFragment is RoleChooseStepOneFragment || currentFragment is RoleChooseWelcomeFragment) {
                showFragmentContentOnly(activity)
                RoleChooseTrace.trace(
                    "customize_back_ignore",
                    "reason=already_on_step_one current=${currentFragment.javaClass.simpleName} roleId=$resolvedRoleId"
                )
                return
            }

            // Any other current fragment, including none, leads to showing step two with the
            // resolved role.
            showFragmentContentOnly(activity)
            showRoleChooseStepTwoFragment(
                roleId = resolvedRoleId,
                heroRes = heroRes,
                thumbRes = thumbRes,
                roleName = roleName
            )
            return
        }

        // Customize complete follows the back branch but saves step 4 and moves on to step three,
        // with the thumbnail as the portrait. If step three is already shown, only visibility is
        // restored.
        if (normalizedEvent in CUSTOMIZE_COMPLETE_EVENTS) {
            val resolvedRoleId = resolveCustomizeCallbackRoleId(json, event)
            if (!isValidRoleId(resolvedRoleId)) {
                SDKLog.e("RoleChooseDataReceiver", "customize_complete ignored: role state not ready")
                RoleChooseTrace.trace("customize_complete_skip", "reason=invalid_role_state roleId=$resolvedRoleId")
                return
            }
            val resource = roleAssetsForRoleId(resolvedRoleId)
            val heroRes = resolveHeroRes(resolvedRoleId, resource)
            val thumbRes = resolveThumbRes(resolvedRoleId, resource)
            val roleName = resolveRoleName(resolvedRoleId, resource)
            RoleChooseFlowState.updateRole(resolvedRoleId, heroRes, thumbRes, roleName)
            RoleChooseProgressStore.markRoleId(resolvedRoleId)
            RoleChooseProgressStore.markStep(4)

            val activity = Sdk.getInstance().fragmentActivity
            val current = activity.supportFragmentManager.findFragmentById(R.id.fragment_content)
            if (current is RoleChooseStepThreeFragment) {
                showFragmentContentOnly(activity)
                return
            }
            showRoleChooseStepThreeFragmentNoFlash(
                roleId = resolvedRoleId,
                portraitRes = thumbRes
            )
            return
        }

        // The nickname lists are read under name_list and under the key with a trailing space, and
        // the values are merged without duplicates.
        if (normalizedEvent in RANDOM_NICKNAME_RESULT_EVENTS) {
            val nestedData = json.getJSONObject("data")
            val payloadRoleId = resolveRoleIdForRandomNickname(json)
            val surnameList = parseStringList(
                root = json,
                nested = nestedData,
                keys = listOf("surname_list")
            )
            val nameList = parseStringList(
                root = json,
                nested = nestedData,
                keys = listOf("name_list", "name_list ")
            )
            // The lists are cached for the role only when the id is at least 0 and both lists are
            // non-empty; the nickname that is shown still comes from resolveRandomNickname.
            if (payloadRoleId >= 0 && surnameList.isNotEmpty() && nameList.isNotEmpty()) {
                RoleChooseFlowState.cacheRandomNicknamePool(
                    roleId = payloadRoleId,
                    surnameList = surnameList,
                    nameList = nameList
                )
                RoleChooseTrace.trace(
                    "random_nickname_pool_cached",
                    "roleId=$payloadRoleId surnameCount=${surnameList.size} nameCount=${nameList.size}"
                )
            }
            val resolved = resolveRandomNickname(json)
            val name = resolved.nickname
            // The result is empty when there is no direct nickname and at least one list is empty;
            // in that case the fragment is not updated.
            if (name.isEmpty()) {
                SDKLog.e("RoleChooseDataReceiver", "random nickname result missing nickname field")
                RoleChooseTrace.trace("random_nickname_invalid", "reason=empty_nickname payload=${safePreview(json.toString())}")
                return
            }
            RoleChooseTrace.trace(
                "random_nickname_apply",
                "source=${resolved.source}, nickname=$name, surnameCount=${resolved.surnameCount}, nameCount=${resolved.nameCount}, payload=${safePreview(json.toString())}"
            )
            RoleChooseStepThreeFragment.updateNicknameFromUnity(name)
            return
        }

        if (normalizedEvent in INTEREST_TAGS_RESULT_EVENTS) {
            // A valid role_id in the payload replaces the flow state's role before caching, so the
            // tags are stored under it; otherwise they go under the existing roleId without a
            // range check.
            val roleIdFromEvent = json.getInt("role_id", -1)
            if (isValidRoleId(roleIdFromEvent)) {
                RoleChooseFlowState.roleId = roleIdFromEvent
            }
            val resolvedRoleId = RoleChooseFlowState.roleId
            val categories = parseInterestTagCategories(json)
            // Empty categories come from a missing categories field or from entries with no tag
            // names; these are logged and dropped, and any earlier cache is left as it was.
            if (categories.isEmpty()) {
                SDKLog.e("RoleChooseDataReceiver", "interest_tags_result ignored: categories empty payload=$json")
                RoleChooseTrace.trace("interest_tags_invalid", "reason=empty_categories payload=${safePreview(json.toString())}")
                return
            }
            RoleChooseFlowState.cacheInterestTagCategories(
                roleId = resolvedRoleId,
                categories = categories
            )
            val totalTags = categories.sumOf { it.tags.size }
            SDKLog.i(
                "RoleChooseDataReceiver",
                "interest_tags_result cached roleId=$resolvedRoleId categoryCount=${categories.size}"
            )
            RoleChooseTrace.trace(
                "interest_tags_cached",
                "roleId=$resolvedRoleId, categoryCount=${categories.size}, totalTagCount=$totalTags, firstCategory=${categories.firstOrNull()?.title ?: ""}, payload=${safePreview(json.toString())}"
            )
            RoleChooseStepFourFragment.notifyCategoriesUpdated()
            return
        }
    }

    /**
     * Prefers an explicit value from nickname, name or nickname_value, checking root before nested
     * for each key, and caps it at 20 characters. Otherwise it builds one from a random surname, a
     * random given name and a suffix in 10..99, so Li + Wei + 42 gives LiWei42, also capped at 20.
     * If either list is empty, the result is empty with source empty.
     */
    private fun resolveRandomNickname(payload: JSONHelper): NicknameResult {
        val nestedData = payload.getJSONObject("data")
        val direct = findFirstNonBlank(
            payload,
            nestedData,
            "nickname",
            "name",
            "nickname_value"
        )
        if (direct.isNotEmpty()) {
            return NicknameResult(direct.take(20), "direct", 0, 0)
        }

        val surnameList = parseStringList(payload, nestedData, listOf("surname_list"))
        val nameList = parseStringList(payload, nestedData, listOf("name_list", "name_list "))
        if (surnameList.isNotEmpty() && nameList.isNotEmpty()) {
            val surname = surnameList[Random.nextInt(surnameList.size)]
            val givenName = nameList[Random.nextInt(nameList.size)]
            val suffix = Random.nextInt(10, 100)
            val generated = "$surname$givenName$suffix".trim()
            val fallback = generated.ifEmpty { "$surname$givenName".trim() }
            return NicknameResult(fallback.take(20), "surname_name_list", surnameList.size, nameList.size)
        }

        return NicknameResult("", "empty", surnameList.size, nameList.size)
    }

    /**
     * Checks keys in the given order and, for each key, the root before the nested object; the
     * first non-blank value wins and is returned trimmed, or an empty string when none match.
     */
    private fun findFirstNonBlank(root: JSONHelper, nested: JSONHelper, vararg keys: String): String {
        for (key in keys) {
            val fromRoot = root.getStringIfHas(key)
            if (fromRoot.isNotBlank()) return fromRoot.trim()
            val fromNested = nested.getStringIfHas(key)
            if (fromNested.isNotBlank()) return fromNested.trim()
        }
        return ""
    }

    /**
     * Picks the role id for caching the nickname pool: a valid root role_id, then a valid nested
     * role_id, then the role a nickname was last requested for, and finally the current flow
     * roleId with no range check.
     */
    private fun resolveRoleIdForRandomNickname(payload: JSONHelper): Int {
        val payloadRoleId = payload.getInt("role_id", -1)
        if (isValidRoleId(payloadRoleId)) return payloadRoleId
        val nestedRoleId = payload.getJSONObject("data").getInt("role_id", -1)
        if (isValidRoleId(nestedRoleId)) return nestedRoleId
        if (isValidRoleId(RoleChooseFlowState.lastRandomNicknameRequestRoleId)) {
            return RoleChooseFlowState.lastRandomNicknameRequestRoleId
        }
        return RoleChooseFlowState.roleId
    }

    /**
     * Collects strings for every key, root first and then nested, into an insertion-ordered set,
     * so duplicates collapse and the first-seen order is kept. Root ["Li","Wang"] with nested
     * "Wang,Zhao" gives [Li, Wang, Zhao].
     */
    private fun parseStringList(
        root: JSONHelper,
        nested: JSONHelper,
        keys: List<String>
    ): List<String> {
        val result = linkedSetOf<String>()
        keys.forEach { key ->
            appendFromField(result, root, key)
            appendFromField(result, nested, key)
        }
        return result.toList()
    }

    private fun appendFromField(
        target: LinkedHashSet<String>,
        json: JSONHelper,
        key: String
    ) {
        if (!json.has(key)) return
        // Accepts three shapes: an array, a string (JSON array text or a comma list), or a single
        // object whose name is taken. Numbers and other types are ignored.
        when (val value = json.jsonObject().opt(key)) {
            is JSONArray -> appendFromJsonArray(target, value)
            is String -> appendFromRaw(target, value)
            is JSONObject -> {
                val name = value.optString("name").trim()
                if (name.isNotEmpty()) {
                    target.add(name)
                }
            }
        }
    }

    private fun appendFromJsonArray(target: LinkedHashSet<String>, array: JSONArray?) {
        if (array == null) return
        for (index in 0 until array.length()) {
            // Items may be plain strings or objects with a name field; blank values and other item
            // types are skipped.
            when (val item = array.opt(index)) {
                is String -> item.trim().takeIf { it.isNotEmpty() }?.let(target::add)
                is JSONObject -> item.optString("name").trim().takeIf { it.isNotEmpty() }?.let(target::add)
            }
        }
    }

    private fun appendFromRaw(target: LinkedHashSet<String>, raw: String) {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return
        // Text that looks like a JSON array is parsed as one; otherwise it is split on commas, so
        // " a, b,,c" gives a, b and c.
        val jsonArray = parseArrayFromString(trimmed)
        if (jsonArray != null) {
            appendFromJsonArray(target, jsonArray)
            return
        }
        trimmed.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .forEach(target::add)
    }

    /**
     * An absent key yields an empty string before getString is ever called.
     */
    private fun JSONHelper.getStringIfHas(key: String): String {
        if (!has(key)) return ""
        return getString(key)
    }

    /**
     * Looks for the categories array in four places in turn: a real array at the root, then in
     * data, then array text at the root, then in data. If none is found it returns an empty list.
     * Each item is either a category with a tags array or a flat tag row, and tags are grouped by
     * category title in first-seen order.
     */
    private fun parseInterestTagCategories(payload: JSONHelper): List<RoleChooseFlowState.InterestTagCategory> {
        val categoriesArray = payload.getJSONArray("categories")
            ?: payload.getJSONObject("data").getJSONArray("categories")
            ?: parseArrayFromString(payload.getString("categories"))
            ?: parseArrayFromString(payload.getJSONObject("data").getString("categories"))
            ?: return emptyList()

        val grouped = linkedMapOf<String, MutableList<RoleChooseFlowState.InterestTag>>()
        for (index in 0 until categoriesArray.length()) {
            // Entries that are not objects are skipped.
            val categoryObj = categoriesArray.optJSONObject(index) ?: continue
            val nestedTags = categoryObj.optJSONArray("tags")
            if (nestedTags != null) {
                // The title falls back from tag_category to category, then title, then Other.
                val categoryTitle = categoryObj.optString("tag_category")
                    .ifEmpty { categoryObj.optString("category") }
                    .ifEmpty { categoryObj.optString("title") }
                    .ifEmpty { "Other" }

                appendNestedTags(grouped, categoryTitle, nestedTags)
                continue
            }

            // Compatible with flat item: { tag_category, tag_id, tag_name }
            val categoryTitle = categoryObj.optString("tag_category")
                .ifEmpty { categoryObj.optString("category") }
                .ifEmpty { categoryObj.optString("title") }
                .ifEmpty { "Other" }
            // Each flat row adds one tag, and rows sharing a tag_category end up in one group; two
            // rows with tag_category Music form a single Music category holding both tags.
            val tagId = categoryObj.optString("tag_id")
                .ifEmpty { categoryObj.optString("tagId") }
                .ifEmpty { categoryObj.optString("id") }
                .trim()
            val tagName = categoryObj.optString("tag_name")
                .ifEmpty { categoryObj.optString("tag_desc") }
                .ifEmpty { categoryObj.optString("name") }
                .trim()
            appendTag(grouped, categoryTitle, tagId, tagName)
        }

        return grouped.map { (title, tags) ->
            RoleChooseFlowState.InterestTagCategory(
                title = title,
                tags = tags.toList()
            )
        }
    }

    /**
     * Only text that starts with [ and ends with ] once trimmed is parsed; malformed text returns
     * null instead of throwing, so callers move on to their next fallback.
     */
    private fun parseArrayFromString(raw: String): JSONArray? {
        val trimmed = raw.trim()
        if (!trimmed.startsWith("[") || !trimmed.endsWith("]")) return null
        return runCatching { JSONArray(trimmed) }.getOrNull()
    }

    /**
     * Each tag may be an object, with its id taken from tag_id, tagId or id and its name from
     * tag_name, name or title, or it may be a bare string with an empty id.
     */
    private fun appendNestedTags(
        grouped: LinkedHashMap<String, MutableList<RoleChooseFlowState.InterestTag>>,
        categoryTitle: String,
        tags: JSONArray
    ) {
        for (tagIndex in 0 until tags.length()) {
            when (val nestedRaw = tags.opt(tagIndex)) {
                is JSONObject -> {
                    val tagId = nestedRaw.optString("tag_id").ifEmpty { nestedRaw.optString("tagId") }
                        .ifEmpty { nestedRaw.optString("id") }
                        .trim()
                    val tagName = nestedRaw.optString("tag_name").ifEmpty { nestedRaw.optString("name") }
                        .ifEmpty { nestedRaw.optString("title") }
                        .trim()
                    appendTag(grouped, categoryTitle, tagId, tagName)
                }

                is String -> appendTag(grouped, categoryTitle, "", nestedRaw.trim())
                else -> Unit
            }
        }
    }

    /**
     * Drops tags with no name, files blank titles under Other, and skips duplicates within a
     * category: by id when the new tag has one, otherwise by name. So {5, A} then {5, B} keeps
     * only A, and two id-less A tags keep one.
     */
    private fun appendTag(
        grouped: LinkedHashMap<String, MutableList<RoleChooseFlowState.InterestTag>>,
        categoryTitle: String,
        tagId: String,
        tagName: String
    ) {
        if (tagName.isEmpty()) return
        val key = categoryTitle.ifBlank { "Other" }
        val tagList = grouped.getOrPut(key) { mutableListOf() }
        val duplicated = tagList.any {
            if (tagId.isNotEmpty()) it.tagId == tagId else it.tagName == tagName
        }
        if (!duplicated) {
            tagList.add(RoleChooseFlowState.InterestTag(tagId = tagId, tagName = tagName))
        }
    }

    /**
     * Takes precedence inside this class over the file-level safePreview, with a 4000-character
     * limit and a marker; a 4100-character value becomes its first 4000 characters plus
     * ...(truncated).
     */
    private fun safePreview(value: String, maxLen: Int = 4000): String {
        if (value.length <= maxLen) return value
        return value.substring(0, maxLen) + "...(truncated)"
    }

    /**
     * Returns the first non-blank of event, action, cmd and type, checked in payload, then nested
     * data, then root; the value is trimmed, or empty when all are blank.
     */
    private fun resolveEvent(payload: JSONHelper, nestedData: JSONHelper, root: JSONHelper): String {
        val candidates = listOf(
            payload.getString("event"),
            payload.getString("action"),
            payload.getString("cmd"),
            payload.getString("type"),
            nestedData.getString("event"),
            nestedData.getString("action"),
            nestedData.getString("cmd"),
            nestedData.getString("type"),
            root.getString("event"),
            root.getString("action"),
            root.getString("cmd"),
            root.getString("type")
        )
        return candidates.firstOrNull { it.isNotBlank() }?.trim().orEmpty()
    }

    /**
     * Picks the role id for customize callbacks: root role_id, then nested role_id, then the role
     * last entered into customization, then the current flow roleId, each only if it is in 0..7.
     * It returns -1 when none qualifies. A payload id of at least 0 that is out of range, such as
     * 9, is traced before falling back.
     */
    private fun resolveCustomizeCallbackRoleId(payload: JSONHelper, event: String): Int {
        val payloadRoleId = payload.getInt("role_id", -1)
        if (isValidRoleId(payloadRoleId)) return payloadRoleId
        val nestedRoleId = payload.getJSONObject("data").getInt("role_id", -1)
        if (isValidRoleId(nestedRoleId)) return nestedRoleId
        if (payloadRoleId >= 0 || nestedRoleId >= 0) {
            RoleChooseTrace.trace(
                "customize_callback_invalid_role",
                "event=$event payloadRoleId=$payloadRoleId nestedRoleId=$nestedRoleId"
            )
        }
        if (isValidRoleId(RoleChooseFlowState.lastCustomizeEnterRoleId)) {
            RoleChooseTrace.trace(
                "customize_callback_fallback_last_enter",
                "event=$event roleId=${RoleChooseFlowState.lastCustomizeEnterRoleId}"
            )
            return RoleChooseFlowState.lastCustomizeEnterRoleId
        }
        if (isValidRoleId(RoleChooseFlowState.roleId)) {
            RoleChooseTrace.trace(
                "customize_callback_fallback_state",
                "event=$event roleId=${RoleChooseFlowState.roleId}"
            )
            return RoleChooseFlowState.roleId
        }
        return -1
    }

    /**
     * Prefers the flow state's hero image when it belongs to this role and is set. Next comes the
     * image saved on customize entry for this role, then the static table, and 0 when the role has
     * no entry.
     */
    private fun resolveHeroRes(roleId: Int, resource: RoleAssets?): Int =
        when {
            RoleChooseFlowState.roleId == roleId && RoleChooseFlowState.heroRes != 0 -> RoleChooseFlowState.heroRes
            RoleChooseFlowState.lastCustomizeEnterRoleId == roleId && RoleChooseFlowState.lastCustomizeEnterHeroRes != 0 ->
                RoleChooseFlowState.lastCustomizeEnterHeroRes
            else -> resource?.heroRes ?: 0
        }

    /**
     * Uses the same order as resolveHeroRes, applied to the thumbnail.
     */
    private fun resolveThumbRes(roleId: Int, resource: RoleAssets?): Int =
        when {
            RoleChooseFlowState.roleId == roleId && RoleChooseFlowState.thumbRes != 0 -> RoleChooseFlowState.thumbRes
            RoleChooseFlowState.lastCustomizeEnterRoleId == roleId && RoleChooseFlowState.lastCustomizeEnterThumbRes != 0 ->
                RoleChooseFlowState.lastCustomizeEnterThumbRes
            else -> resource?.thumbRes ?: 0
        }

    /**
     * Uses the same order for the name, treating blank as unset, with an empty string as the last
     * fallback.
     */
    private fun resolveRoleName(roleId: Int, resource: RoleAssets?): String =
        when {
            RoleChooseFlowState.roleId == roleId && RoleChooseFlowState.roleName.isNotBlank() -> RoleChooseFlowState.roleName
            RoleChooseFlowState.lastCustomizeEnterRoleId == roleId && RoleChooseFlowState.lastCustomizeEnterRoleName.isNotBlank() ->
                RoleChooseFlowState.lastCustomizeEnterRoleName
            else -> resource?.roleName.orEmpty()
        }

    /**
     * Static assets for ids 0..7: ids 0 to 3 use the girl images and ids 4 to 7 the boy images;
     * any other id gives null.
     */
    private fun roleAssetsForRoleId(roleId: Int): RoleAssets? =
        when (roleId) {
            0 -> RoleAssets(R.drawable.role_hero_girl_01, R.drawable.role_thumb_girl_01, localizedRoleName(roleId))
            1 -> RoleAssets(R.drawable.role_hero_girl_02, R.drawable.role_thumb_girl_02, localizedRoleName(roleId))
            2 -> RoleAssets(R.drawable.role_hero_girl_03, R.drawable.role_thumb_girl_03, localizedRoleName(roleId))
            3 -> RoleAssets(R.drawable.role_hero_girl_04, R.drawable.role_thumb_girl_04, localizedRoleName(roleId))
            4 -> RoleAssets(R.drawable.role_hero_boy_01, R.drawable.role_thumb_boy_01, localizedRoleName(roleId))
            5 -> RoleAssets(R.drawable.role_hero_boy_02, R.drawable.role_thumb_boy_02, localizedRoleName(roleId))
            6 -> RoleAssets(R.drawable.role_hero_boy_03, R.drawable.role_thumb_boy_03, localizedRoleName(roleId))
            7 -> RoleAssets(R.drawable.role_hero_boy_04, R.drawable.role_thumb_boy_04, localizedRoleName(roleId))
            else -> null
        }

    /**
     * Uses the activity's localized string when an activity is available and the id maps to a
     * string resource. Otherwise it returns the English fallback for 0..7, or an empty string for
     * any other id.
     */
    private fun localizedRoleName(roleId: Int): String {
        val activity = Sdk.getInstance().fragmentActivity
        val stringId = when (roleId) {
            0 -> R.string.bamboo_core_role_choose_role_sweet
            1 -> R.string.bamboo_core_role_choose_role_elegant
            2 -> R.string.bamboo_core_role_choose_role_friendly
            3 -> R.string.bamboo_core_role_choose_role_lively
            4 -> R.string.bamboo_core_role_choose_role_cool
            5 -> R.string.bamboo_core_role_choose_role_confident
            6 -> R.string.bamboo_core_role_choose_role_fashionable
            7 -> R.string.bamboo_core_role_choose_role_mysterious
            else -> 0
        }
        return if (activity != null && stringId != 0) {
            activity.getString(stringId)
        } else {
            when (roleId) {
                0 -> "Sweet"
                1 -> "Elegant"
                2 -> "Friendly"
                3 -> "Lively"
                4 -> "Cool"
                5 -> "Confident"
                6 -> "Fashionable"
                7 -> "Mysterious"
                else -> ""
            }
        }
    }

    /**
     * Valid ids are 0 through 7, matching the eight entries in roleAssetsForRoleId.
     */
    private fun isValidRoleId(roleId: Int): Boolean = roleId in MIN_ROLE_ID..MAX_ROLE_ID

    private data class RoleAssets(
        val heroRes: Int,
        val thumbRes: Int,
        val roleName: String
    )

    /**
     * source records which path produced the nickname (direct, surname_name_list or empty), and
     * the counts are the list sizes, used only in tracing.
     */
    private data class NicknameResult(
        val nickname: String,
        val source: String,
        val surnameCount: Int,
        val nameCount: Int
    )

    companion object {
        private const val MODULE_NAME = "role_choose"
        private const val MIN_ROLE_ID = 0
        private const val MAX_ROLE_ID = 7
        /**
         * Each set holds the lowercase aliases of one event; receiver compares the lowercased
         * event name against them.
         */
        private val CUSTOMIZE_BACK_EVENTS = setOf(
            "role_choose_customize_back",
            "customize_back",
            "avatar_customize_back"
        )
        private val CUSTOMIZE_COMPLETE_EVENTS = setOf(
            "role_choose_customize_complete",
            "customize_complete",
            "avatar_customize_complete"
        )
        private val RANDOM_NICKNAME_RESULT_EVENTS = setOf(
            "role_choose_random_nickname_result",
            "random_nickname_result",
            "avatar_random_name_result"
        )
        private val INTEREST_TAGS_RESULT_EVENTS = setOf(
            "role_choose_interest_tags_result",
            "interest_tags_result"
        )
        private val CUSTOMIZE_ADD_EVENT_COMPLETE_EVENTS = setOf(
            "addevent_complete"
        )
        private val CUSTOMIZE_PRELOAD_READY_EVENTS = setOf(
            "role_choose_customize_preload_ready"
        )
    }
}
