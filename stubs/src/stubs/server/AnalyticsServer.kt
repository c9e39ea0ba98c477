/*
 * STAND-IN for the analytics server, which is not available here: a small HTTP server on this
 * machine (the JDK's com.sun.net.httpserver) answering the SDK's four calls with JSON.
 * - POST /config: an eltenix id of its own for each device id (the same again for the same
 *   device), its clock as serverTime, and its session timeout.
 * - POST /report: keeps each report; reports() lists them back.
 * - POST /verify: a billing check, so every receipt is ReceiptNotValid unless a test's own call
 *   markReceiptValid() marked it valid.
 * - POST /messaging: the push categories that setPushCategories() gave it.
 * Start it alone with: java ... stubs.server.AnalyticsServerKt [port]
 */
package stubs.server

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class AnalyticsServer(port: Int = 0, var sessionTimeout: Long = 600_000) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val eltenixIds = mutableMapOf<String, Long>()
    private val nextEltenixId = AtomicLong(1000)
    private val validReceipts = mutableSetOf<String>()
    private val reports = CopyOnWriteArrayList<JSONObject>()

    @Volatile
    private var categories = JSONArray()

    /**
     * The address to give the SDK's server setting.
     */
    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        handle("/config") { request ->
            val id = synchronized(eltenixIds) {
                eltenixIds.getOrPut(request.getString("deviceId")) { nextEltenixId.getAndIncrement() }
            }
            JSONObject()
                .put("sessionTimeout", sessionTimeout)
                .put("serverTime", System.currentTimeMillis())
                .put("eltenixId", id)
                .put("eltenixIdTimestamp", System.currentTimeMillis())
        }
        handle("/report") { request ->
            reports.add(request)
            JSONObject()
        }
        handle("/verify") { request ->
            val valid = synchronized(validReceipts) { request.getString("receipt") in validReceipts }
            JSONObject().put("receiptStatus", if (valid) 0 else 1)
        }
        handle("/messaging") { JSONObject().put("categories", categories) }
    }

    fun start(): AnalyticsServer = apply { server.start() }

    fun stop() = server.stop(0)

    /**
     * The report requests received, in order, each with its "report" object.
     */
    fun reports(): List<JSONObject> = reports.toList()

    fun markReceiptValid(receipt: String) {
        synchronized(validReceipts) { validReceipts.add(receipt) }
    }

    /**
     * Categories as id to name.
     */
    fun setPushCategories(byId: Map<String, String>) {
        categories = JSONArray(byId.map { JSONObject().put("id", it.key).put("name", it.value) })
    }

    private fun handle(path: String, answer: (JSONObject) -> JSONObject) {
        server.createContext(path) { exchange ->
            try {
                val request = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                val body = answer(request).toString().toByteArray(Charsets.UTF_8)
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            } catch (e: Exception) {
                exchange.sendResponseHeaders(400, -1)
            }
            exchange.close()
        }
    }
}

fun main(args: Array<String>) {
    val server = AnalyticsServer(args.firstOrNull()?.toInt() ?: 0).start()
    println("Analytics server stand-in at ${server.url}")
}
