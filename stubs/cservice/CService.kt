// Stand-in for the collection service: an in-memory HTTP server on 127.0.0.1 at the given port.
package cservice

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class CService(port: Int) {
    val subscriptions: MutableSet<List<String>> = ConcurrentHashMap.newKeySet()
    val documents = ConcurrentHashMap<Pair<String, String>, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        val user = arrayOf("appName", "collectionUId", "userId")
        handle("subscribe", *user) { subscriptions.add(it) }
        handle("unsubscribe", *user) { subscriptions.remove(it) }
        handle("update-object", "appName", "id", "document") { documents[it[0] to it[1]] = it[2] }
        server.start()
    }

    private fun handle(path: String, vararg keys: String, act: (List<String>) -> Unit) {
        server.createContext("/api/$path") { exchange ->
            val code = try {
                val body = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
                act(keys.map { body.getValue(it).jsonPrimitive.content })
                200
            } catch (e: Exception) {
                400
            }
            exchange.sendResponseHeaders(code, -1)
            exchange.close()
        }
    }

    fun stop() = server.stop(0)
}
