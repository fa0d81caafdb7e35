package com.selteto.common.net

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * An HTTPS server on loopback for the tests (Call takes HTTPS only): a certificate for "localhost"
 * made with keytool, trusted as the default socket factory, and a handler per path that answers a
 * body ("redirect:LOCATION" answers 302). Every request is kept as "PATH BODY".
 */
class LoopbackHttps(private val answers: (path: String, body: String) -> String) {
    val requests = CopyOnWriteArrayList<String>()
    private val server: HttpsServer = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "https://localhost:${server.address.port}"

    init {
        server.httpsConfigurator = HttpsConfigurator(sslContext)
        server.createContext("/") { exchange: HttpExchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            requests.add("${exchange.requestURI.path} $body")
            val answer = answers(exchange.requestURI.path, body)
            if (answer.startsWith("redirect:")) {
                exchange.responseHeaders.add("Location", answer.removePrefix("redirect:"))
                exchange.sendResponseHeaders(302, -1)
                exchange.close()
            } else {
                val bytes = answer.toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
        }
        server.start()
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory)
    }

    fun stop() = server.stop(0)

    companion object {
        val sslContext: SSLContext by lazy {
            val store = File(Files.createTempDirectory("tls").toFile(), "localhost.p12")
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            ProcessBuilder(
                keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "changeit", "-keypass", "changeit"
            ).redirectErrorStream(true).start().waitFor()
            val keyStore = KeyStore.getInstance("PKCS12")
            store.inputStream().use { keyStore.load(it, "changeit".toCharArray()) }
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keys.init(keyStore, "changeit".toCharArray())
            val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trust.init(keyStore)
            SSLContext.getInstance("TLS").apply { init(keys.keyManagers, trust.trustManagers, null) }
        }
    }
}
