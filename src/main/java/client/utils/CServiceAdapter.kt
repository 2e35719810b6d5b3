/*
 * Tells a remote service to add or remove a user's subscription to a collection by sending a JSON
 * POST. Both methods start a coroutine in GlobalScope and return at once. Each request gets its
 * own HTTP client, which is closed when the request ends.
 */
package client.utils

import crdtlib.utils.ClientUId

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CServiceAdapter {
    companion object {
        /**
         * Returns before the POST is sent, so the caller gets no result and sees no failure.
         */
        fun subscribe(serviceUrl: String, dbName: String, collectionUId: String, userId: ClientUId) {
            GlobalScope.launch {
                // A fresh client per call; the finally block closes it whether the post succeeds
                // or throws.
                val client = HttpClient()

                try {
                    // The response body is read but not used.
                    client.post<String> {
                        url("$serviceUrl/api/subscribe")
                        contentType(ContentType.Application.Json)
                        // dbName is sent under the key appName, and userId is written using its
                        // string form.
                        body = "{\"appName\":\"$dbName\",\"collectionUId\":\"$collectionUId\",\"userId\":\"$userId\"}"
                    }
                } finally {
                    client.close()
                }
            }
        }

        /**
         * Same as subscribe except for the path. Each call launches its own coroutine, so a
         * subscribe followed by an unsubscribe may reach the service in either order.
         */
        fun unsubscribe(serviceUrl: String, dbName: String, collectionUId: String, userId: ClientUId) {
            GlobalScope.launch {
                val client = HttpClient()

                try {
                    // The response body is read but not used.
                    client.post<String> {
                        url("$serviceUrl/api/unsubscribe")
                        contentType(ContentType.Application.Json)
                        body = "{\"appName\":\"$dbName\",\"collectionUId\":\"$collectionUId\",\"userId\":\"$userId\"}"
                    }
                } finally {
                    client.close()
                }
            }
        }
    }
}
