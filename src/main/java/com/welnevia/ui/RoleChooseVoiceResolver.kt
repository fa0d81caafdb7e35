/*
 * Builds ordered lists of .mp3 voice clip file names for the role-choosing screens. Each queue
 * takes one language from the device login language and one gender suffix from the role id, then
 * turns each prefix into a file name. A name from a JSON asset map is preferred, with
 * "<prefix>_<lang>_<gender>" as the fallback. The asset is parsed at most once and kept in a
 * cache. If there is no context or loading fails, an empty map is cached, so later calls use only
 * the pattern names and never reload.
 */
package com.welnevia.ui

import com.selteto.common.Common
import com.selteto.common.helper.DeviceHelper
import java.util.Locale
import org.json.JSONObject
import kotlin.jvm.JvmStatic

internal object RoleChooseVoiceResolver {

    @JvmStatic
    fun buildStepTwoQueue(roleId: Int): List<String> {
        return buildVoiceQueue(roleId, listOf("hi", "look"))
    }

    @JvmStatic
    fun buildStepFiveQueue(roleId: Int): List<String> {
        return buildVoiceQueue(roleId, listOf("thank", "first"))
    }

    @JvmStatic
    fun buildVoiceQueue(roleId: Int, prefixes: List<String>): List<String> {
        // Language and gender are resolved once per call, so every name in a queue shares them;
        // e.g. role 5 on a "ja" device with no map entry for "hi" gives "hi_jp_nan.mp3".
        val lang = resolveVoiceLanguage()
        val gender = resolveGenderSuffix(roleId)
        return prefixes.map { prefix ->
            var name = resolveVoiceBaseName(prefix, lang, gender)
            // Mapped names may already carry the extension, so it is added only when missing: "a"
            // becomes "a.mp3", while "a.mp3" stays as it is.
            if (!name.endsWith(VOICE_EXT)) {
                name += VOICE_EXT
            }
            name
        }
    }

    // Roles 4..7 use the male voice set, all others the female one.
    @JvmStatic
    fun resolveGenderSuffix(roleId: Int): String = if (roleId in 4..7) GENDER_MALE else GENDER_FEMALE

    @JvmStatic
    fun resolveVoiceLanguage(): String {
        // Any exception from the helper falls back to DEFAULT_LANG. Lowercasing with Locale.US
        // keeps codes such as "EN_US" → "en_us" independent of the device's own locale rules.
        val dialect = runCatching { DeviceHelper.getLoginLanguageSys() }.getOrDefault(DEFAULT_LANG).lowercase(Locale.US)
        return normalizeVoiceLanguage(dialect)
    }

    private fun normalizeVoiceLanguage(dialect: String): String {
        if (dialect.isBlank()) {
            return DEFAULT_LANG
        }
        // Region and variant codes are folded into voice codes, e.g. "zh_hk" → "zh" and "in" →
        // "idn". Any other value is kept only if it is listed in supportedVoiceLangs, so "fr" →
        // "en".
        return when (dialect) {
            "us", "en_us" -> DEFAULT_LANG
            "tw", "zh_tw", "zh_hk", "zh_mo" -> "zh"
            "ph", "fil", "tl", "en_ph" -> "ph"
            "id", "in" -> "idn"
            "ja" -> "jp"
            "ko" -> "kr"
            else -> {
                if (dialect in supportedVoiceLangs) {
                    dialect
                } else {
                    DEFAULT_LANG
                }
            }
        }
    }

    // Uses the mapped file name if present, otherwise "<prefix>_<lang>_<gender>".
    private fun resolveVoiceBaseName(prefix: String, lang: String, gender: String): String {
        val map = loadVoiceMapIfNeeded()
        // Looks up by prefix, then by language; a miss at either level gives null and the pattern
        // name.
        val mapped = map[prefix]?.get(lang)
        if (mapped != null) {
            val baseName = if (gender == GENDER_MALE) mapped.male else mapped.female
            // A blank name for the chosen gender falls through to the pattern name, even when the
            // other gender has a name.
            if (baseName.isNotBlank()) {
                return baseName
            }
        }
        return "${prefix}_${lang}_$gender"
    }

    /**
     * Volatile so the unlocked read in loadVoiceMapIfNeeded sees a map fully assigned by another
     * thread.
     */
    @Volatile
    private var cachedVoiceMap: Map<String, Map<String, VoicePair>>? = null

    private fun loadVoiceMapIfNeeded(): Map<String, Map<String, VoicePair>> {
        cachedVoiceMap?.let { return it }
        synchronized(this) {
            // The second check inside the lock stops two threads from both reading the asset.
            cachedVoiceMap?.let { return it }
            val context = Common.get().context
            if (context == null) {
                cachedVoiceMap = emptyMap()
                return emptyMap()
            }
            // A missing asset or malformed JSON yields an empty map instead of throwing.
            val loaded = runCatching {
                context.assets.open(VOICE_MAP_ASSET).use { input ->
                    val json = input.bufferedReader(Charsets.UTF_8).readText()
                    parseVoiceMap(json)
                }
            }.getOrDefault(emptyMap())
            cachedVoiceMap = loaded
            return loaded
        }
    }

    /**
     * Expects {"voices": {prefix: {lang: {"male": name, "female": name}}}}. Non-object entries are
     * skipped, language entries with both names blank are dropped, and prefixes left with no
     * language are omitted.
     */
    private fun parseVoiceMap(raw: String): Map<String, Map<String, VoicePair>> {
        val root = JSONObject(raw)
        val voices = root.optJSONObject("voices") ?: return emptyMap()
        val out = linkedMapOf<String, Map<String, VoicePair>>()
        val voiceKeys = voices.keys()
        while (voiceKeys.hasNext()) {
            val voiceKey = voiceKeys.next()
            val langObj = voices.optJSONObject(voiceKey) ?: continue
            val langMap = linkedMapOf<String, VoicePair>()
            val langKeys = langObj.keys()
            while (langKeys.hasNext()) {
                val lang = langKeys.next()
                val item = langObj.optJSONObject(lang) ?: continue
                // optString returns "" for an absent key, which the blank checks here and at
                // lookup treat as no name.
                val male = item.optString("male")
                val female = item.optString("female")
                if (male.isBlank() && female.isBlank()) {
                    continue
                }
                langMap[lang] = VoicePair(male = male, female = female)
            }
            if (langMap.isNotEmpty()) {
                out[voiceKey] = langMap
            }
        }
        return out
    }

    private data class VoicePair(
        val male: String,
        val female: String
    )

    private const val DEFAULT_LANG = "en"
    private const val GENDER_FEMALE = "nv"
    private const val GENDER_MALE = "nan"
    private const val VOICE_EXT = ".mp3"
    private const val VOICE_MAP_ASSET = "role_choose_voice_map.json"

    private val supportedVoiceLangs = setOf(
        "ar", "en", "es", "hi", "idn", "jp", "kr", "my", "ph", "pt", "th", "vi", "zh"
    )
}
