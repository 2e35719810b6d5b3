/*
 * Demonstrates the client helpers against a CService on a free local port. It subscribes a user,
 * stores one register through ObjectUpdater, then unsubscribes, printing the service state after
 * each step.
 */
import client.utils.CObjectUId
import client.utils.CServiceAdapter
import client.utils.ObjectUpdater
import crdtlib.crdt.LWWRegister
import crdtlib.utils.ClientUId
import cservice.CService
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking

fun freePort() = ServerSocket(0).use { it.localPort }

fun waitUntil(check: () -> Boolean) {
    // Polls up to 100 times, 50 ms apart (about 5 s), and returns quietly if the check never
    // holds, so callers must check again themselves.
    repeat(100) { if (check()) return; Thread.sleep(50) }
}

fun main() = runBlocking {
    val port = freePort()
    val service = CService(port)
    val url = "http://127.0.0.1:$port"
    val user = ClientUId("alice")

    CServiceAdapter.subscribe(url, "notes-app", "notes", user)
    waitUntil { service.subscriptions.isNotEmpty() }
    println("subscriptions: ${service.subscriptions}")

    val note = LWWRegister().apply { assign("hello", user) }
    ObjectUpdater(note, url, "notes-app", CObjectUId("notes", "note1")).update()
    println("documents: ${service.documents}")

    CServiceAdapter.unsubscribe(url, "notes-app", "notes", user)
    waitUntil { service.subscriptions.isEmpty() }
    println("subscriptions: ${service.subscriptions}")
    service.stop()
}
