/*
 * Handles JSON messages for the network module by their action field, tracing each step with
 * NetworkDiagnosisTrace. The resolver action looks up a host in the background, reports analytics
 * when no DNS result comes back, and answers Unity in both cases. get_gateway_dns forwards a
 * stored value to Unity, and network_diagnosis passes a trimmed URL to the diagnosis routine.
 */
package com.welnevia.datareceiver

import androidx.lifecycle.lifecycleScope
import com.welnevia.Sdk
import com.welnevia.ui.NativeInterface
import com.welnevia.utils.resultJsonDns
import com.selteto.common.helper.JSONHelper
import com.selteto.common.helper.NetworkHelper
import com.selteto.common.net.NetworkDiagnosisTrace
import com.selteto.common.net.dnsResolverHost
import com.selteto.common.net.networkDiagnosisUrl
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DnsDataReceiver : DataReceiver {

    override fun moduleName(): String {
        return "network"
    }

    override fun receiver(data: String) {

        val jsonHelper = JSONHelper(data)
        val action = jsonHelper.getString("action")
        NetworkDiagnosisTrace.trace("native_receiver_enter", "module=network action=$action payload=${safePreview(data)}")
        if (action == "resolver") {
            val dataJson = jsonHelper.getJSONObject("data")
            val host = dataJson.getString("host")
            // The lookup runs on the IO dispatcher off the main thread, and the coroutine belongs
            // to the activity's lifecycle scope, so it is cancelled if the activity is destroyed
            // first.
            Sdk.getInstance().fragmentActivity.lifecycleScope.launch(Dispatchers.IO) {
                val dnsResult = dnsResolverHost(host)
                val dns = dnsResult.first

                // A null or empty first value counts as a failure, and the pair's second value
                // adds error details and connectivity only when it is non-empty. Both events carry
                // the same JSON object.
                if (dns.isNullOrEmpty()) {
                    val obj = dnsResult.second
                    val logHelper = JSONHelper()
                    obj?.let {
                        if (it.length() > 0) {
                            logHelper.put("errorMsg", it.toString())
                            logHelper.put("net_connect", NetworkHelper.isNetworkConnected())
                        }
                    }
                    Sdk.getInstance().taEvent("Bamboo_DNSResolverRequestReportInfo", logHelper.jsonObject())
                    Sdk.getInstance().taEvent("native_dns_resolve_fail_report", logHelper.jsonObject())
                }
                // Runs after both success and failure, so Unity gets a reply for the host either
                // way.
                NativeInterface.nativeInterface.sendDataToUnity(resultJsonDns(host, dns))
            }
        } else if ("get_gateway_dns" == action) {
            // With no stored gateway value nothing is sent, so Unity gets no reply.
            if (gatewayLoginDns.isNullOrEmpty()) return
            NativeInterface.nativeInterface.sendDataToUnity(gatewayLoginDns)

        } else if ("network_diagnosis" == action) {
            // The URL is read from data.url first, and the top-level url is used only when that is
            // empty.
            var url = jsonHelper.getJSONObject("data").getString("url")
            if (url.isEmpty()) {
                url = jsonHelper.getString("url")
            }
            val targetUrl = url.trim()
            if (targetUrl.isEmpty()) {
                NetworkDiagnosisTrace.trace("native_receiver_drop", "reason=empty_url payload=${safePreview(data)}")
            } else {
                NetworkDiagnosisTrace.trace("native_receiver_forward", "url=$targetUrl")
                networkDiagnosisUrl(targetUrl)
            }
            Log.e("DnsDataReceiver", "network_diagnosis url=$targetUrl")
        } else {
            NetworkDiagnosisTrace.trace("native_receiver_ignore", "unknown_action=$action")
        }

    }

}
