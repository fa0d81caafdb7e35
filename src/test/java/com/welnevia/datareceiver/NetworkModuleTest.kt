package com.welnevia.datareceiver

import com.selteto.common.helper.JSONHelper
import com.selteto.common.net.NetworkDiagnosisTrace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Module "network": DNS resolve, the gateway's DNS answer, network diagnosis. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NetworkModuleTest : ModuleAppTest() {

    @Before
    fun start() = startApp()

    @Test
    fun resolverAnswersTheResolvedAddress() {
        deliver("network", """{"action":"resolver","data":{"host":"localhost"}}""")
        val data = awaitReply("network", "resolver")
        assertEquals("localhost", data.getString("host"))
        assertEquals("127.0.0.1", data.getString("ip"))
    }

    @Test
    fun unresolvableHostAnswersWithoutAnAddress() {
        deliver("network", """{"action":"resolver","data":{"host":"no-such-host.invalid"}}""")
        val data = awaitReply("network", "resolver")
        assertEquals("no-such-host.invalid", data.getString("host"))
        assertEquals("null", data.getString("ip"))
    }

    @Test
    fun gatewayDnsAnswersTheGatewayHostsOnceResolved() {
        gatewayLoginDns = null
        deliver("network", """{"action":"get_gateway_dns"}""")
        assertTrue(settle("network").isEmpty())
        dnsResolverGateway(JSONHelper("""{"tcp_server_host_domain":"localhost","chat_server_host_domain":"localhost"}"""))
        val end = System.currentTimeMillis() + 5000
        while (gatewayLoginDns == null && System.currentTimeMillis() < end) Thread.sleep(20)
        deliver("network", """{"action":"get_gateway_dns"}""")
        val hosts = awaitReply("network", "get_gateway_dns").getJSONObject("data")
        assertEquals("127.0.0.1", hosts.getString("tcp_server_host_domain"))
        assertEquals("127.0.0.1", hosts.getString("chat_server_host_domain"))
    }

    @Test
    fun networkDiagnosisRunsOnTheUrlAndEmptyUrlIsDropped() {
        val trace = File(NetworkDiagnosisTrace.getTracePath())
        trace.delete()
        deliver("network", """{"action":"network_diagnosis","data":{"url":"  "}}""")
        assertTrue(trace.readText().contains("native_receiver_drop reason=empty_url"))
        deliver("network", """{"action":"network_diagnosis","url":"https://localhost/ping"}""")
        settle("network", 1500)
        val text = trace.readText()
        assertTrue(text, text.contains("native_receiver_forward url=https://localhost/ping"))
        assertTrue(text, text.contains("url_parse domain=localhost"))
    }
}
