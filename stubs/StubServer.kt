// Stand-in for the app's four API hosts (service.example, channels-api.example, api.example,
// updates.example), which cannot be reached here. One small HTTPS server on 127.0.0.1:443 that
// answers from data.json beside this file and from what it is sent. The JVM maps the host names
// to 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts) and trusts the certificate that stubs/cert.sh
// makes (-Djavax.net.ssl.trustStore), so the app's URLs stay as written.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Base64
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * What a run may change, as system properties so that every class loader sees the same server:
 * stub.version (the version updates.example reports), stub.fail (pages answered with 503),
 * stub.empty (pages answered 200 with an empty object), stub.feedback (set by the server to the
 * last feedback it accepted, decoded).
 */
object StubServer {
    private val data: JSONObject by lazy {
        JSONObject(File(System.getProperty("stub.data", "stubs"), "data.json").readText())
    }

    /** Starts the server once per JVM; later calls do nothing. */
    fun start() = synchronized(System.getProperties()) {
        if (System.getProperty("stub.started") != null) return@synchronized
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("stub.keystore", "target/stub.p12")).use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, password)
        val tls = SSLContext.getInstance("TLS")
        tls.init(keys.keyManagers, null, null)
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(tls)
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        System.setProperty("stub.started", "true")
    }

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host")?.substringBefore(':') ?: ""
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val page = query["page"] ?: ""
        if (page in (System.getProperty("stub.fail") ?: "").split(',')) return reply(exchange, 503, "{}")
        if (page in (System.getProperty("stub.empty") ?: "").split(',')) return reply(exchange, 200, "{}")
        val answer = when {
            host in setOf("service.example", "channels-api.example") && page == "get-all-channels-json" -> channels(query)
            host == "api.example" && page == "countries-json" -> countries(query["l"] ?: "")
            host == "api.example" && page == "send-app-feedback-json" && exchange.requestMethod == "POST" ->
                feedback(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            host == "updates.example" && page == "app-update-json" ->
                JSONObject().put("version", System.getProperty("stub.version") ?: data.getString("version"))
            else -> return reply(exchange, 404, "{}")
        }
        reply(exchange, 200, answer.toString())
    }

    /** live=1 keeps channels whose ls is not 0; filter_ids=a,b keeps those ci. Text fields go out in Base64. */
    private fun channels(query: Map<String, String>): JSONObject {
        val ids = query["filter_ids"]?.split(',')?.map { it.trim() }?.toSet()
        val out = JSONArray()
        val all = data.getJSONArray("channels")
        for (i in 0 until all.length()) {
            val channel = all.getJSONObject(i)
            if (query["live"] == "1" && channel.getInt("ls") == 0) continue
            if (ids != null && channel.getLong("ci").toString() !in ids) continue
            val entry = JSONObject(channel.toString())
            for (key in listOf("ct", "cy", "co", "lo", "ig", "tw", "wb", "yt", "yl", "et")) entry.put(key, encode(channel.getString(key)))
            out.put(entry)
        }
        return JSONObject().put("channels", out)
    }

    private fun countries(language: String): JSONObject {
        val out = JSONArray()
        val all = data.getJSONArray("countries")
        for (i in 0 until all.length()) {
            val country = all.getJSONObject(i)
            out.put(JSONObject().put("c", encode(country.getString("c"))).put("n", encode(country.getString("n"))))
        }
        return JSONObject().put("lang", language).put("countries", out)
    }

    /** Accepts a form whose email and message decode to text; keeps what it accepted in stub.feedback. */
    private fun feedback(body: String): JSONObject {
        val form = try { JSONObject(body) } catch (e: Exception) { JSONObject() }
        val decoded = JSONObject()
        for (key in form.keys()) decoded.put(key, decode(form.optString(key)))
        val accepted = decoded.optString("email").isNotBlank() && decoded.optString("message").isNotBlank()
        if (accepted) {
            System.setProperty("stub.feedback", decoded.toString())
            println("[stub] feedback received: $decoded")
        }
        return JSONObject()
            .put("time", System.currentTimeMillis() / 1000)
            .put("result", if (accepted) 1 else 0)
            .put("message", encode(if (accepted) "Thank you for your message." else "Email and message are required."))
    }

    private fun encode(text: String) = Base64.getEncoder().encodeToString(text.toByteArray(Charsets.UTF_8))

    private fun decode(text: String) = try { String(Base64.getDecoder().decode(text), Charsets.UTF_8) } catch (e: IllegalArgumentException) { "" }

    private fun reply(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
