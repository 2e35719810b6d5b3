// Stand-in for the CRDT library's DeltaCRDT: a delta CRDT whose state serializes to JSON.
package crdtlib.crdt

abstract class DeltaCRDT {
    abstract fun toJson(): String
}
