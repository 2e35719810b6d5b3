package client.utils

import crdtlib.crdt.DeltaCRDT

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.coroutines.delay
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ObjectUpdater(private val crdt: DeltaCRDT, private val serviceUrl: String, private val dbName: String, private val objectUId: CObjectUId) {
    // retries with a fresh client every second until the update request succeeds
    suspend fun update() {
        while (true) {
            val client = HttpClient()

            try {
                // The quote replacement must stay last: it escapes every quote, including those
                // already escaped once backslashes are doubled, so the document nests as one JSON string
                // value.
                var crdtJson = crdt.toJson()
                // wrap all `\\` for proper json translation
                crdtJson = crdtJson.replace("\\", "\\\\")
                // wrap all `"` for proper json translation
                crdtJson = crdtJson.replace("\"", "\\\"")

                val responseInContainer: String = client.post {
                    url("${serviceUrl}/api/update-object")
                    contentType(ContentType.Application.Json)
                    // The id is JSON-encoded and its quotes escaped, so it also travels as a
                    // string inside the outer object.
                    body = "{\"appName\":\"$dbName\",\"id\":\"${Json.encodeToString(objectUId).replace("\"", "\\\"")}\", \"document\":\"${crdtJson}\"}"
                }
                return
            } catch (e: Exception) {
                delay(1000)
            } finally {
                // Runs on the success return too, so every attempt's client is closed.
                client.close()
            }
        }
    }
}
