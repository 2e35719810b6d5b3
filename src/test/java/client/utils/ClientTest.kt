/*
 * Tests the client helpers against a real CService, which each test-class instance starts on its
 * own free port and stops after each test. Subscription tests poll the service's set before
 * asserting; update tests run the suspending updater under a timeout and read back the stored
 * JSON.
 */
package client.utils

import crdtlib.crdt.LWWRegister
import crdtlib.utils.ClientUId
import cservice.CService
import freePort
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import waitUntil
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ClientTest {
    private val port = freePort()
    private val url = "http://127.0.0.1:$port"
    private val user = ClientUId("alice")
    /**
     * Same order as the fields CService reads for a subscription: app name, collection, then the
     * user's name.
     */
    private val entry = listOf("db", "notes", "alice")
    private val uid = CObjectUId("notes", "n1")
    /**
     * Quotes, backslashes, a newline and a tab check that the CRDT JSON survives escaping on its
     * way to the service.
     */
    private val crdt = LWWRegister().apply { assign("it's \"a\\b\\\"\"\n\ttab", user) }
    private val service = CService(port)

    @AfterTest
    fun stop() = service.stop()

    @Test
    fun subscribeRegistersTheUser() {
        CServiceAdapter.subscribe(url, "db", "notes", user)
        waitUntil { entry in service.subscriptions }
        assertTrue(entry in service.subscriptions)
    }

    @Test
    fun unsubscribeRemovesTheUser() {
        // Seeded directly so this test does not depend on subscribe.
        service.subscriptions.add(entry)
        CServiceAdapter.unsubscribe(url, "db", "notes", user)
        waitUntil { entry !in service.subscriptions }
        assertFalse(entry in service.subscriptions)
    }

    @Test
    fun updateStoresTheCrdtJson() = runBlocking {
        withTimeout(5000) { ObjectUpdater(crdt, url, "db", uid).update() }
        // CService keys documents by app name and the id's JSON text, so the uid is encoded the
        // same way here.
        assertEquals(crdt.toJson(), service.documents["db" to Json.encodeToString(uid)])
    }

    @Test
    fun updateRetriesUntilTheServiceIsUp() = runBlocking {
        // Nothing listens on this port for 1.5 s, so the job finishes within the timeout only if
        // update keeps retrying.
        val later = freePort()
        val job = launch { ObjectUpdater(crdt, "http://127.0.0.1:$later", "db", uid).update() }
        delay(1500)
        val started = CService(later)
        withTimeout(5000) { job.join() }
        started.stop()
        assertTrue(started.documents.isNotEmpty())
    }
}
