/*
 * Sends network module messages after startApp and reads the answers back. resolver answers the
 * host with its address, or the text null when lookup fails. get_gateway_dns answers only gateway
 * hosts that resolved. The diagnosis test first logs in as guest through AppDriver. A blank url
 * must be dropped with a trace line, while a URL and a bare IP each need an mtr_done trace line
 * and an SlsRoutes record carrying the user id.
 */
package com.welnevia.datareceiver

import com.selteto.common.net.NetworkDiagnosisTrace
import com.welnevia.server.SlsRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    /**
     * Every test needs the started app and its NativeInterface, so the start runs before each one.
     */
    @Before
    fun start() = startApp()

    @Test
    fun resolverAnswersTheResolvedAddress() {
        deliver("network", """{"action":"resolver","data":{"host":"localhost"}}""")
        val data = awaitReply("network", "resolver")
        assertEquals("localhost", data.getString("host"))
        // localhost must resolve to the IPv4 loopback address.
        assertEquals("127.0.0.1", data.getString("ip"))
    }

    @Test
    fun unresolvableHostAnswersWithoutAnAddress() {
        deliver("network", """{"action":"resolver","data":{"host":"no-such-host.invalid"}}""")
        val data = awaitReply("network", "resolver")
        assertEquals("no-such-host.invalid", data.getString("host"))
        // A failed lookup still answers, with ip set to the literal text null.
        assertEquals("null", data.getString("ip"))
    }

    @Test
    fun gatewayDnsAnswersTheGatewayHostsTheStartResolved() {
        // The start fetched the gateway; its TCP and chat hosts have no address here, so the
        // answer names none.
        deliver("network", """{"action":"get_gateway_dns"}""")
        val hosts = awaitReply("network", "get_gateway_dns").getJSONObject("data")
        // The data's text is the failure message, so a wrong answer shows what it held.
        assertFalse(hosts.toString(), hosts.has("tcp_server_host_domain") || hosts.has("chat_server_host_domain"))
    }

    @Test
    fun networkDiagnosisAfterALoginReportsTheMtrOfAUrlAndAnIpAndDropsAnEmptyUrl() {
        // Waits for the guest button and taps it, because the records must carry a logged-in
        // user's id.
        driver.waitUntil("the login menu") { driver.findView("login_main_guest_iv") }
        driver.handle("click login_main_guest_iv")
        // Login gets 10 s instead of the 5 s default wait.
        val userId = awaitReply("account", "login_success", 10_000).getJSONObject("data").getString("user_id")
        val trace = File(NetworkDiagnosisTrace.getTracePath())
        // A url of only spaces counts as empty, and its drop reason is written to the trace at
        // once.
        deliver("network", """{"action":"network_diagnosis","data":{"url":"  "}}""")
        assertTrue(trace.readText().contains("native_receiver_drop reason=empty_url"))
        deliver("network", """{"action":"network_diagnosis","data":{"url":"https://api.game-server.example/app/user/info"}}""")
        // Here url sits at the top level rather than inside data, and this form must work too.
        deliver("network", """{"action":"network_diagnosis","url":"127.0.0.1"}""")
        // Waits up to 10 s for two records, one for each accepted diagnosis.
        driver.waitUntil("two records", 10_000) { (SlsRoutes.records().size >= 2).takeIf { it } }
        val text = trace.readText()
        assertTrue(text, text.contains("mtr_done domain=api.game-server.example"))
        assertTrue(text, text.contains("mtr_done domain=127.0.0.1"))
        val records = SlsRoutes.records().associateBy { it.get("domain").asString }
        assertEquals(setOf("api.game-server.example", "127.0.0.1"), records.keys)
        assertEquals("https://api.game-server.example/app/user/info", records.getValue("api.game-server.example").get("url").asString)
        // reachable is stored as the text false, and the IP is expected to count as unreachable.
        assertEquals("false", records.getValue("127.0.0.1").get("reachable").asString)
        // The records carry the logged-in user's id.
        assertTrue(records.values.all { it.get("uid").asString == userId })
    }
}
