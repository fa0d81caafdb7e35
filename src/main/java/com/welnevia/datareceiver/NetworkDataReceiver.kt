/*
 * Resolves the gateway's TCP and chat server host domains and keeps the reply in gatewayLoginDns,
 * wrapped as a get_gateway_dns message for the network module.
 */
package com.welnevia.datareceiver

import com.selteto.common.helper.JSONHelper
import com.selteto.common.net.dnsResolverUrls
import org.json.JSONObject

private const val TAG = "DnsDataReceiver"

//存储询后的结果
internal var gatewayLoginDns: String? = null

/**
 * Cuts a value to its first 240 characters, so a 300-character string comes back as 240 and
 * shorter ones come back unchanged.
 */
internal fun safePreview(value: String): String {
    return if (value.length > 240) value.substring(0, 240) else value
}

fun dnsResolverGateway(gatewayJSON: JSONHelper) {
    val tcpServerHostDomain = gatewayJSON.getString("tcp_server_host_domain")
    val chatServerHostDomain = gatewayJSON.getString("chat_server_host_domain")
    dnsResolverUrls(
        mapOf(
            "tcp_server_host_domain" to tcpServerHostDomain,
            "chat_server_host_domain" to chatServerHostDomain
        )
    ) { savePairs ->
        val returnMessage = JSONHelper().apply {
            put("action", "get_gateway_dns")
            val jsonObject = JSONObject().also { jObj ->
                savePairs.forEach { pair ->
                    jObj.put(pair.first, pair.second)
                }
            }
            put("data", jsonObject)
        }
        val message = JSONHelper().apply {
            put("data", returnMessage.jsonObject())
            put("moudle", "network")
        }
        // The callback only stores the finished JSON string and sends nothing; each new resolution
        // overwrites the previous result.
        gatewayLoginDns = message.toString()
    }
}
