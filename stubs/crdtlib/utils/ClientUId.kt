// Stand-in for the CRDT library's ClientUId: a client known by its name.
package crdtlib.utils

class ClientUId(val name: String) {
    override fun toString() = name
}
