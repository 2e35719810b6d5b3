// Stand-in for the CRDT library's LWWRegister: a last-writer-wins register of a string.
package crdtlib.crdt

import crdtlib.utils.ClientUId
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
class LWWRegister : DeltaCRDT() {
    private var value: String? = null
    private var timestamp = 0L
    private var writer = ""

    fun assign(value: String, by: ClientUId) {
        this.value = value
        timestamp++
        writer = by.name
    }

    override fun toJson() = Json.encodeToString(this)
}
