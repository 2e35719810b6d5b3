/*
 * Names an object by its collection and name; serializable, so it can travel as JSON.
 */
package client.utils

import kotlinx.serialization.Serializable

@Serializable
data class CObjectUId(val collectionUId: String, val name: String)
