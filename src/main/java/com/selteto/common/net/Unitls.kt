/*
 * Runs MTR network diagnostics against a host taken from a URL or IPv4 string and uploads each
 * result as a JSON log over HTTP. initNetworkDiagnosis configures the SLS SDK, records the uid in
 * shared volatile state and builds a LogProducerClient once under a lock. networkDiagnosisUrl,
 * explicitTrackNetworkDiagnosis and explicitTrackApiFailureWithMtr all end in NetworkDiagnosis mtr
 * calls. Each mtr callback hands its content to explicitTrackDiagnosisResult, which clips it,
 * strips appKey, flattens it into bounded fields and posts it with OkHttp on an IO coroutine. Only
 * the API-failure path initializes the SDK on demand, and every step reports through
 * NetworkDiagnosisTrace.
 */
package com.selteto.common.net

import android.content.Context
import com.aliyun.sls.android.core.SLSAndroid
import com.aliyun.sls.android.core.configuration.Credentials
import com.aliyun.sls.android.core.configuration.UserInfo
import com.aliyun.sls.android.network_diagnosis.INetworkDiagnosis
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis
import com.aliyun.sls.android.producer.LogProducerCallback
import com.aliyun.sls.android.producer.LogProducerClient
import com.aliyun.sls.android.producer.LogProducerConfig
import com.aliyun.sls.android.producer.LogProducerResult
import com.selteto.common.Common
import com.selteto.common.model.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * 阿里云主初始化 AccessKeyId
 */
private const val NETWORK_DIAG_ACCESS_KEY_ID =
    "YOUR_ACCESS_KEY_ID"

/**
 * 阿里云主初始化 AccessKeySecret，与 [NETWORK_DIAG_ACCESS_KEY_ID] 成对维护。
 */
private const val NETWORK_DIAG_ACCESS_KEY_SECRET =
    "YOUR_ACCESS_KEY_SECRET"

/**
 * 阿里云日志服务 Endpoint。
 */
private const val NETWORK_DIAG_ENDPOINT = "https://ap-southeast-1.log.aliyuncs.com"

/**
 * 阿里云日志服务 Project 名称。
 */
private const val NETWORK_DIAG_PROJECT = "mass-network"

/**
 * 阿里云日志服务 Logstore 名称。
 */
private const val NETWORK_DIAG_LOGSTORE = "mtr-client-data"

/**
 * 记录到诊断日志 __logs__[0].action 的默认值（未单独指定 actionName 时）。
 */
private const val NETWORK_DIAG_ACTION_DEFAULT = "network_diagnosis_result"

/**
 * 接口请求失败并附带 MTR 时使用的 action。
 */
private const val NETWORK_DIAG_ACTION_GATEWAY_LOGIN_FAIL = "gateway_login_request_mtr_result"

/**
 * Upload bounds: content is cut to 6000 characters before parsing, the flat map stops at 220
 * entries, only the first 10 items of each array are expanded, and each flat value keeps at most
 * 2000 characters.
 */
private const val NETWORK_DIAG_RESULT_CONTENT_MAX_LEN = 6000
private const val NETWORK_DIAG_FLAT_MAX_FIELDS = 220
private const val NETWORK_DIAG_FLAT_MAX_ARRAY_ITEMS = 10
private const val NETWORK_DIAG_FLAT_MAX_VALUE_LEN = 2000

private val IPV4_PATTERN: Pattern =
    Pattern.compile("\\b((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.|$)){4}\\b")

/**
 * Written only inside initExplicitLogProducer while holding explicitProducerInitLock; volatile so
 * the unlocked null check before the lock sees a client set by another thread.
 */
@Volatile
private var explicitLogProducerClient: LogProducerClient? = null

/**
 * Set to true only after every SDK call in initNetworkDiagnosis has returned without throwing;
 * ensureDiagnosisReadyForFailure reads it to avoid a second initialization.
 */
@Volatile
private var networkDiagnosisInitialized = false

/**
 * Copied into the uid field of every uploaded log item; it stays empty until initNetworkDiagnosis
 * runs.
 */
@Volatile
private var networkDiagnosisUid: String = ""

/**
 * Guards both initializations. JVM monitors are reentrant, so initExplicitLogProducer can take
 * this lock again when ensureDiagnosisReadyForFailure calls it while already holding the lock.
 */
private val explicitProducerInitLock = Any()

/**
 * Created on first upload and then shared. The 8-second connect, read and write limits bound how
 * long one blocking post in postWebTrackingLog can occupy an IO thread.
 */
private val webTrackingClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .writeTimeout(8, TimeUnit.SECONDS)
        .build()
}

private val NETWORK_DIAG_TRACK_URL: String = run {
    val host = NETWORK_DIAG_ENDPOINT
        .removePrefix("https://")
        .removePrefix("http://")
    "https://${NETWORK_DIAG_PROJECT}.$host/logstores/${NETWORK_DIAG_LOGSTORE}/track"
}

/**
 * 初始化阿里云日志服务（网络诊断）。
 * @param context 应用上下文（建议 [Context.getApplicationContext]）。
 * @param massUserid 用户 ID，将写入阿里云 UserInfo.uid。
 */
fun initNetworkDiagnosis(context: Context, massUserid: String) {
    // Traced before any SDK call, so a failing initialize still leaves a start marker in the
    // trace.
    NetworkDiagnosisTrace.trace(
        "init_start",
        "uid=$massUserid endpoint=$NETWORK_DIAG_ENDPOINT project=$NETWORK_DIAG_PROJECT logstore=$NETWORK_DIAG_LOGSTORE"
    )
    // The diagnosis credentials use the same endpoint, project, logstore and key pair as the
    // explicit LogProducer built at the end of this function.
    val credentialsConfig = Credentials().apply {
        networkDiagnosisCredentials.apply {

            secretKey = "YOUR_NETWORK_DIAGNOSIS_SECRET_KEY"
            endpoint = NETWORK_DIAG_ENDPOINT
            project = NETWORK_DIAG_PROJECT
            logstore = NETWORK_DIAG_LOGSTORE
            accessKeyId = NETWORK_DIAG_ACCESS_KEY_ID
            accessKeySecret = NETWORK_DIAG_ACCESS_KEY_SECRET
        }
    }

    // The options lambda switches on the network diagnosis feature that the mtr calls in this file
    // use.
    SLSAndroid.initialize(context, credentialsConfig) { options ->
        // 启用网络诊断服务
        options.enableNetworkDiagnosis = true
    }
    SLSAndroid.setUserInfo(UserInfo().apply { uid = massUserid })
    SLSAndroid.setUtdid(context, DeviceInfo.getDeviceId())
    // The uid and the flag are written only after the SDK calls return. If any of those calls
    // throws, the flag stays false and a later failure report will try to initialize again.
    networkDiagnosisUid = massUserid
    networkDiagnosisInitialized = true
    // Passes the application context to the producer config rather than the context the caller
    // supplied.
    initExplicitLogProducer(context.applicationContext)
    NetworkDiagnosisTrace.trace("init_done", "trace_path=${NetworkDiagnosisTrace.getTracePath()}")
}

/**
 * 传入完整 URL（或 IPv4），解析为 host 后触发 MTR，结果在 [networkDiagnosis] 回调中输出。
 */
fun networkDiagnosisUrl(urlStr: String) {
    NetworkDiagnosisTrace.trace("url_received", "raw=${safePreview(urlStr)}")
    // Blank input returns here, before any coroutine is started.
    if (urlStr.isBlank()) {
        NetworkDiagnosisTrace.trace("url_parse_error", "blank_url")
        return
    }
    try {
        // Starts a new unbound scope on each call. Parsing and the mtr request run on an IO
        // thread, so this function returns before the diagnosis begins.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A bare IPv4 string is used as both the MTR target and the reported url.
                if (isIPv4(urlStr)) {
                    NetworkDiagnosisTrace.trace("url_parse", "ip=$urlStr")
                    networkDiagnosis(urlStr, urlStr)
                } else {
                    val domain = URL(urlStr).host.replace("http://", "").replace("https://", "")
                    NetworkDiagnosisTrace.trace(
                        "url_parse",
                        "domain=$domain from=${safePreview(urlStr)}"
                    )
                    networkDiagnosis(domain, urlStr)
                }
            } catch (e: Exception) {
                NetworkDiagnosisTrace.trace(
                    "url_parse_error",
                    "${e.javaClass.simpleName}: ${e.message}"
                )
            }
        }
    } catch (e: Exception) {
        // This outer catch only covers failures while launching the coroutine; parse errors inside
        // it are handled by the inner catch.
        NetworkDiagnosisTrace.trace(
            "url_parse_error",
            "${e.javaClass.simpleName}: ${e.message}"
        )
        e.printStackTrace()
    }
}

/**
 * @param urlDomain 参与网络诊断的域名或 IP（写入 MtrRequest.domain）
 * @param sourceUrl 原始请求 URL（用于日志与上报字段 `url`）
 */
fun networkDiagnosis(urlDomain: String, sourceUrl: String) {
    NetworkDiagnosisTrace.trace("start", "domain=$urlDomain url=${safePreview(sourceUrl)}" )
    // Only the domain is set on the request.
    val mtrRequest = INetworkDiagnosis.MtrRequest().apply {
        domain = urlDomain
    }
    NetworkDiagnosis.getInstance().mtr(mtrRequest) {
        // A null result yields null content, and explicitTrackDiagnosisResult then skips the
        // upload as empty.
        val content = it?.content
        NetworkDiagnosisTrace.trace("mtr_done", "domain=$urlDomain content=${safePreview(content)}")
        explicitTrackDiagnosisResult("mtr", urlDomain, sourceUrl, content)
    }
}

/**
 * 去除首尾空白后对 URL 触发网络诊断，空 URL 时跳过。
 * @param trigger 日志中带上的触发标记
 */
fun explicitTrackNetworkDiagnosis(url: String, trigger: String = "unity_network_diagnosis") {
    val trimmedUrl = url.trim()
    if (trimmedUrl.isBlank()) {
        NetworkDiagnosisTrace.trace("explicit_webtrack_diag_skip", "reason=blank_url trigger=$trigger")
        return
    }
    NetworkDiagnosisTrace.trace(
        "explicit_network_diag_bridge",
        "trigger=$trigger url=${safePreview(trimmedUrl)}"
    )
    networkDiagnosisUrl(trimmedUrl)
}

/**
 * 显式上报网络诊断结果（MTR 等）。
 * @param actionName 写入阿里云日志 payload 的 `action`；默认 [NETWORK_DIAG_ACTION_DEFAULT]。
 * @param extraFields 额外顶层字段，键值均非空时直接写入 payload
 */
private fun explicitTrackDiagnosisResult(
    method: String,
    domain: String,
    sourceUrl: String,
    content: String?,
    extraFields: Map<String, String>? = null,
    actionName: String = NETWORK_DIAG_ACTION_DEFAULT
) {
    // Both null and blank content return here, without starting a coroutine.
    val raw = content.orEmpty()
    if (raw.isBlank()) {
        NetworkDiagnosisTrace.trace(
            "explicit_webtrack_diag_skip",
            "method=$method domain=$domain reason=empty_content"
        )
        return
    }
    // The steps below run on IO because postWebTrackingLog blocks on OkHttp execute; the caller is
    // often the SDK's mtr callback thread.
    CoroutineScope(Dispatchers.IO).launch {
        // Clipping happens before parsing. A 9000-character result is cut to 6000, which usually
        // breaks the JSON. In that case normalizeDiagnosisContent falls back to regex removal,
        // parseMtrResultSize returns 0 and flattening records parse_error.
        val clipped = if (raw.length <= NETWORK_DIAG_RESULT_CONTENT_MAX_LEN) raw
        else raw.substring(0, NETWORK_DIAG_RESULT_CONTENT_MAX_LEN)
        val normalizedContent = normalizeDiagnosisContent(clipped)
        // Non-mtr methods get -1 so the field is left out; for mtr even 0 is written.
        val mtrSize = if (method.equals("mtr", ignoreCase = true)) {
            parseMtrResultSize(normalizedContent)
        } else {
            -1
        }
        // linkedMapOf keeps insertion order, so flat fields are copied into the payload in the
        // order they were flattened.
        val fields = linkedMapOf<String, String>()
        var flattenError: String? = null
        try {
            flattenJsonValue(prefix = "", value = JSONObject(normalizedContent), out = fields)
        } catch (e: Exception) {
            flattenError = "${e.javaClass.simpleName}:${safePreview(e.message)}"
        }

        // Put order matters because JSONObject.put replaces existing keys. A flattened top-level
        // key such as "url" or "domain" overwrites the fixed value above it, and extraFields
        // override both.
        val logItem = JSONObject().apply {
            put("action", actionName)
            put("method", method)
            put("domain", domain)
            put("url", sourceUrl)
            put("uid", networkDiagnosisUid)
            // 完整保留诊断结果文本
            put("content_raw", normalizedContent)
            if (mtrSize >= 0) {
                put("mtr_result_size", mtrSize.toString())
            }
            flattenError?.takeIf { it.isNotBlank() }?.let { put("parse_error", it) }
            fields.forEach { (k, v) -> put(k, v) }
            extraFields.orEmpty().forEach { (k, v) ->
                if (k.isNotBlank() && v.isNotBlank()) put(k, v)
            }
        }
        // Traces content_raw in full, without the 240-character preview cut.
        NetworkDiagnosisTrace.trace(
            "mtr_payload_full",
            "domain=$domain content_raw=${normalizedContent}"
        )
        val payloadJson = logItem.toString()
        NetworkDiagnosisTrace.trace(actionName, payloadJson)
        postWebTrackingLog(
            logItem = logItem,
            successTag = "explicit_webtrack_diag_ok",
            failTag = "explicit_webtrack_diag_fail",
            errorTag = "explicit_webtrack_diag_error",
            summary = "method=$method domain=$domain url=${safePreview(sourceUrl)} flatFields=${fields.size} contentLen=${normalizedContent.length}"
        )
    }
}

/**
 * 接口请求失败时对目标域名触发 MTR，并将失败信息与网络诊断结果一起上报。
 *
 * @param requestUrl 失败请求的 URL，为空时跳过
 * @param requestPath 失败请求的接口路径
 * @param stage 阶段标签
 * @param code 失败码
 * @param errorMsg 异常消息；`null` 或空时不上报
 * @param category 分类，如 `request_failure`
 * @param trigger 日志中带上的触发标记
 */
fun explicitTrackApiFailureWithMtr(
    requestUrl: String,
    requestPath: String,
    stage: String,
    code: Int,
    errorMsg: String?,
    category: String = "request_failure",
    trigger: String = "gateway_login_request_failure"
) {
    val url = requestUrl.trim()
    if (url.isBlank()) {
        NetworkDiagnosisTrace.trace(
            "explicit_api_fail_diag_skip",
            "reason=blank_url category=$category stage=$stage code=$code trigger=$trigger"
        )
        return
    }
    // Initializes the SDK on the calling thread before NetworkDiagnosis.getInstance() is used;
    // this may block on the init lock.
    ensureDiagnosisReadyForFailure()
    // Uses the URL host when it parses. Otherwise the trimmed string itself becomes the target, so
    // "api.host/login" without a scheme goes to MTR unchanged.
    val targetDomain = parseDomainOrRaw(url).ifBlank { url }
    // These become top-level payload keys. explicitTrackDiagnosisResult keeps an entry only when
    // both key and value are non-blank, so an empty requestPath or stage is dropped.
    val amendedExtraFields = linkedMapOf<String, String>()
    amendedExtraFields["request_fail_category"] = category
    amendedExtraFields["request_fail_stage"] = stage
    amendedExtraFields["request_fail_code"] = code.toString()
    amendedExtraFields["request_fail_path"] = requestPath
    amendedExtraFields["request_fail_trigger"] = trigger
    amendedExtraFields["request_fail_url"] = url
    // The error message is capped at 1200 characters; a null or blank message adds no field.
    errorMsg?.takeIf { it.isNotBlank() }?.let { amendedExtraFields["request_fail_error_msg"] = safeValue(it) }
    NetworkDiagnosisTrace.trace(
        "explicit_api_fail_diag_start",
        "category=$category stage=$stage code=$code domain=$targetDomain url=${safePreview(url)} trigger=$trigger"
    )
    // This catch only covers exceptions thrown while building or submitting the request, not those
    // raised later inside the callback.
    try {
        val request = INetworkDiagnosis.MtrRequest().apply {
            domain = targetDomain
        }
        NetworkDiagnosis.getInstance().mtr(request) {
            val content = it?.content
            NetworkDiagnosisTrace.trace(
                "explicit_api_fail_diag_mtr_done",
                "category=$category stage=$stage domain=$targetDomain content=${safePreview(content)}"
            )
            // Uses the same upload path as a plain diagnosis, but with the failure action name and
            // the request_fail_* fields.
            explicitTrackDiagnosisResult(
                "mtr",
                targetDomain,
                url,
                content,
                amendedExtraFields,
                actionName = NETWORK_DIAG_ACTION_GATEWAY_LOGIN_FAIL
            )
        }
    } catch (e: Exception) {
        NetworkDiagnosisTrace.trace(
            "explicit_api_fail_diag_error",
            "category=$category stage=$stage domain=$targetDomain code=$code ${e.javaClass.simpleName}: ${safePreview(e.message)}"
        )
    }
}

/**
 * Double-checked: the fast path skips locking once initialized, and the recheck under the lock
 * makes concurrent failures initialize only once.
 */
private fun ensureDiagnosisReadyForFailure() {
    if (networkDiagnosisInitialized) return
    synchronized(explicitProducerInitLock) {
        if (networkDiagnosisInitialized) return
        // With no context available it returns without initializing; the caller still goes on to
        // request MTR.
        val context = Common.get().context ?: return
        // Before any explicit init the uid is blank, so the device id is used instead.
        val uidToUse = networkDiagnosisUid.ifBlank { DeviceInfo.getDeviceId() }
        try {
            initNetworkDiagnosis(context, uidToUse)
            NetworkDiagnosisTrace.trace("explicit_api_fail_diag_init", "init_with_uid=${safePreview(uidToUse)}")
        } catch (e: Exception) {
            NetworkDiagnosisTrace.trace(
                "explicit_api_fail_diag_init_fail",
                "${e.javaClass.simpleName}: ${safePreview(e.message)}"
            )
        }
    }
}

/** 解析 MTR 结果中 result 列表最大长度 */
private fun parseMtrResultSize(content: String): Int {
    // Returns the longest result array across paths. For result lengths 3 and 7 it returns 7.
    // Missing paths, non-object entries and invalid JSON contribute 0.
    return try {
        val obj = JSONObject(content)
        val pathsArr = obj.optJSONArray("paths") ?: return 0
        var maxSize = 0
        for (i in 0 until pathsArr.length()) {
            val pathObj = pathsArr.optJSONObject(i) ?: continue
            val resultArr = pathObj.optJSONArray("result") ?: continue
            val size = resultArr.length()
            if (size > maxSize) {
                maxSize = size
            }
        }
        maxSize
    } catch (_: Exception) {
        0
    }
}

/**
 * Parsing and reserializing removes only the top-level appKey. flattenJsonValue separately skips
 * appKey keys at any depth.
 */
private fun normalizeDiagnosisContent(content: String): String {
    return try {
        val obj = JSONObject(content)
        obj.remove("appKey")
        obj.toString()
    } catch (_: Exception) {
        // 非 JSON 时直接尝试移除 appKey 文本段，避免敏感字段上报。
        content.replace(Regex("\"appKey\"\\s*:\\s*\"[^\"]*\"\\s*,?"), "")
    }
}

/**
 * Joins nested keys with underscores. For {"paths":[{"result":[{"host":"h"}]}]} it yields
 * paths_size=1, paths_0_result_size=1 and paths_0_result_0_host=h.
 */
private fun flattenJsonValue(prefix: String, value: Any?, out: MutableMap<String, String>) {
    // The field cap is checked on entry and again inside each loop, so recursion stops as soon as
    // 220 entries exist.
    if (out.size >= NETWORK_DIAG_FLAT_MAX_FIELDS) return
    when (value) {
        // Null and JSON null values add nothing.
        null, JSONObject.NULL -> Unit
        is JSONObject -> {
            val keys = value.keys()
            while (keys.hasNext() && out.size < NETWORK_DIAG_FLAT_MAX_FIELDS) {
                val rawKey = keys.next()
                if (rawKey.equals("appKey", ignoreCase = true)) continue
                val key = sanitizeFlatKey(rawKey)
                if (key.isEmpty()) continue
                val nextPrefix = if (prefix.isEmpty()) key else "${prefix}_$key"
                flattenJsonValue(nextPrefix, value.opt(rawKey), out)
            }
        }
        is JSONArray -> {
            val len = value.length()
            // The size is recorded before the items. A root array with an empty prefix gets no
            // size key, and its items are named "0", "1" and so on.
            if (prefix.isNotEmpty()) putFlatValue(out, "${prefix}_size", len.toString())
            // For an array of 15 items, indexes 0 to 9 are expanded and prefix_truncated=true is
            // added.
            val limit = minOf(len, NETWORK_DIAG_FLAT_MAX_ARRAY_ITEMS)
            for (i in 0 until limit) {
                if (out.size >= NETWORK_DIAG_FLAT_MAX_FIELDS) break
                val p = if (prefix.isEmpty()) i.toString() else "${prefix}_$i"
                flattenJsonValue(p, value.opt(i), out)
            }
            if (len > limit && prefix.isNotEmpty()) {
                putFlatValue(out, "${prefix}_truncated", "true")
            }
        }
        else -> {
            // A scalar with an empty prefix, meaning a bare root value, is dropped. Numbers and
            // booleans are stored through toString.
            if (prefix.isNotEmpty() && !prefix.equals("appKey", ignoreCase = true)) {
                putFlatValue(out, prefix, value.toString())
            }
        }
    }
}

/**
 * Sanitizing can merge keys, so "a-b" and "a.b" both become "a_b". The second is renamed "a_b_1",
 * then "a_b_2" and so on up to "a_b_98". After that the last candidate is written over.
 */
private fun putFlatValue(out: MutableMap<String, String>, key: String, value: String) {
    if (out.size >= NETWORK_DIAG_FLAT_MAX_FIELDS) return
    val safeKey = sanitizeFlatKey(key)
    if (safeKey.isEmpty() || safeKey.equals("appKey", ignoreCase = true)) return
    var finalKey = safeKey
    var idx = 1
    while (out.containsKey(finalKey) && idx < 99) {
        finalKey = "${sanitizeFlatKey(key)}_$idx"
        idx++
    }
    // Each stored value is truncated to 2000 characters.
    out.put(finalKey, value.take(NETWORK_DIAG_FLAT_MAX_VALUE_LEN))
}

/**
 * "x.y--z_" becomes "x_y_z". A key made only of symbols, such as "@#", becomes empty and callers
 * skip it.
 */
private fun sanitizeFlatKey(key: String): String {
    val normalized = key.replace(Regex("[^A-Za-z0-9_]"), "_").replace(Regex("_+"), "_")
    return normalized.trim('_')
}

/**
 * Wraps the single log item in a __logs__ array with topic and source, then posts it
 * synchronously. Every outcome is traced under the matching tag, and no exception escapes.
 */
private fun postWebTrackingLog(
    logItem: JSONObject,
    successTag: String,
    failTag: String,
    errorTag: String,
    summary: String
) {
    try {
        val root = JSONObject()
        root.put("__topic__", "network_diagnosis")
        root.put("__source__", "android")
        root.put("__logs__", JSONArray().put(logItem))
        val body = root.toString()
        // The raw-size header counts UTF-8 bytes, not characters, so a non-ASCII body reports more
        // than its string length.
        val rawBodySize = body.toByteArray(Charsets.UTF_8).size
        val request = Request.Builder()
            .url(NETWORK_DIAG_TRACK_URL)
            .addHeader("Content-Type", "application/json")
            .addHeader("x-log-apiversion", "0.6.0")
            .addHeader("x-log-bodyrawsize", rawBodySize.toString())
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        // execute blocks until the response arrives or a timeout fires; use closes the response.
        webTrackingClient.newCall(request).execute().use { response ->
            val reqId = response.header("x-log-requestid").orEmpty()
            // The body is read every time but kept only as a 240-character preview.
            val responseBody = safePreview(response.body?.string())
            if (response.isSuccessful) {
                NetworkDiagnosisTrace.trace(
                    successTag,
                    "code=${response.code} reqId=${safePreview(reqId)} $summary"
                )
            } else {
                NetworkDiagnosisTrace.trace(
                    failTag,
                    "code=${response.code} reqId=${safePreview(reqId)} body=${safePreview(responseBody)} $summary"
                )
            }
        }
    } catch (e: Exception) {
        NetworkDiagnosisTrace.trace(
            errorTag,
            "${e.javaClass.simpleName}: ${safePreview(e.message)} $summary"
        )
    }
}

/**
 * 初始化显式上报用 LogProducer（固定目标 endpoint），依次尝试多组配置，优先开启 useWebTracking。
 */
private fun initExplicitLogProducer(context: Context) {
    // Double-checked initialization under the shared lock. Configs are tried in order, the first
    // one whose constructors do not throw is kept, and later ones are never tried.
    if (explicitLogProducerClient != null) return
    synchronized(explicitProducerInitLock) {
        if (explicitLogProducerClient != null) return
        try {
            val endpoint = NETWORK_DIAG_ENDPOINT.removePrefix("https://").removePrefix("http://")
            val endpointVhost = "${NETWORK_DIAG_PROJECT}.$endpoint"
            // The five attempts are: project-prefixed host with web tracking, plain host with web
            // tracking, then both hosts without it, and finally the endpoint with its scheme still
            // on.
            data class TryCfg(val endpoint: String, val useWebTracking: Boolean)

            val tries = listOf(
                TryCfg(endpointVhost, true),
                TryCfg(endpoint, true),
                TryCfg(endpoint, false),
                TryCfg(endpointVhost, false),
                TryCfg(NETWORK_DIAG_ENDPOINT, false)
            )
            val callback = LogProducerCallback { resultCode, reqId, errorMessage, logBytes, _ ->
                val resultName = runCatching { LogProducerResult.fromInt(resultCode).name }.getOrDefault("UNKNOWN")
                NetworkDiagnosisTrace.trace(
                    "explicit_callback",
                    "resultCode=$resultCode result=$resultName reqId=${safePreview(reqId)} sentBytes=$logBytes error=${safePreview(errorMessage)}"
                )
            }
            for ((index, cfg) in tries.withIndex()) {
                try {
                    val config = LogProducerConfig(
                        context,
                        cfg.endpoint,
                        NETWORK_DIAG_PROJECT,
                        NETWORK_DIAG_LOGSTORE,
                        NETWORK_DIAG_ACCESS_KEY_ID,
                        NETWORK_DIAG_ACCESS_KEY_SECRET
                    )
                    config.setUseWebtracking(cfg.useWebTracking)
                    config.setCallbackFromSenderThread(false)
                    explicitLogProducerClient = LogProducerClient(config, callback)
                    NetworkDiagnosisTrace.trace(
                        "explicit_init_ok",
                        "attempt=${index + 1} endpoint=${cfg.endpoint} project=$NETWORK_DIAG_PROJECT logstore=$NETWORK_DIAG_LOGSTORE webTracking=${cfg.useWebTracking}"
                    )
                    break
                } catch (e: Exception) {
                    NetworkDiagnosisTrace.trace(
                        "explicit_init_try_fail",
                        "attempt=${index + 1} endpoint=${cfg.endpoint} webTracking=${cfg.useWebTracking} ${e.javaClass.simpleName}: ${safePreview(e.message)}"
                    )
                }
            }
            // If every attempt throws, the client stays null and a later initNetworkDiagnosis runs
            // the whole list again.
            if (explicitLogProducerClient == null) {
                NetworkDiagnosisTrace.trace("explicit_init_fail", "all_attempts_failed")
            }
        } catch (t: Throwable) {
            NetworkDiagnosisTrace.trace(
                "explicit_init_fail",
                "unexpected ${t.javaClass.simpleName}: ${safePreview(t.message)}"
            )
        }
    }
}

/**
 * Parses the same way as networkDiagnosisUrl, but falls back to the raw string instead of
 * aborting.
 */
private fun parseDomainOrRaw(url: String): String {
    return try {
        URL(url).host.ifBlank { url }
    } catch (_: Throwable) {
        url
    }
}
fun isIPv4(ip: String): Boolean {
    val parts = ip.split(".")
    if (parts.size != 4) return false

    return parts.all {
        try {
            val num = it.toInt()
            num in 0..255 && (it.length <= 1 || !it.startsWith("0")) // 防止 "01"
        } catch (e: NumberFormatException) {
            false
        }
    }
}

/**
 * Null or empty input gives "", and anything else is cut to its first 240 characters for trace
 * messages.
 */
private fun safePreview(value: String?): String {
    if (value.isNullOrEmpty()) return ""
    return value.take(240)
}

/**
 * Caps payload values such as the error message at 1200 characters.
 */
private fun safeValue(value: String): String {
    return value.take(1200)
}
