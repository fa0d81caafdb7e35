package com.selteto.common.net

import com.alibaba.pdns.DNSResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.URL

/**
 * The IP already resolved for the URL's host, or null to connect by the host name.
 */
fun hostToIP(url: String): String? {
    val host = runCatching { URL(url).host }.getOrNull()
    if (host.isNullOrEmpty() || isIPv4(host)) return null
    return DNSResolver.getInstance().getIPV4ByHostFromCache(host)
}

/**
 * Resolves [host] to an IPv4 address. first is the IP (null when none), second describes the
 * failure (empty on success).
 */
fun dnsResolverHost(host: String): Pair<String?, JSONObject?> {
    val error = JSONObject()
    val ip = try {
        DNSResolver.getInstance().getIPV4ByHost(host)
    } catch (e: Exception) {
        error.put("host", host)
        error.put("error", e.toString())
        null
    }
    if (ip.isNullOrEmpty() && error.length() == 0) {
        error.put("host", host)
        error.put("error", "no address")
    }
    return ip to error
}

/**
 * Resolves every value of [urls] off the main thread and calls back once with (key, ip) pairs.
 */
fun dnsResolverUrls(urls: Map<String, String>, callback: (List<Pair<String, String?>>) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        callback(urls.map { (key, host) -> key to dnsResolverHost(host).first })
    }
}
