/*
 * Stand-in for Segment's tracking API (whose servers can't be had), served by StandInServer: the batches that the
 * app's Segment client uploads, their events kept per write key.
 */
package standin.server

import com.google.gson.JsonObject

/** Each write key's tracked events in the order received, as {"event", "properties"}. All methods are synchronized. */
class SegmentStore {

    private val byWriteKey = HashMap<String, MutableList<Map<String, Any?>>>()

    /** Keeps the track events of an uploaded batch ({"batch": [...], "writeKey": ...}); false without a write key. */
    @Synchronized
    fun add(batch: JsonObject): Boolean {
        val writeKey = batch["writeKey"]?.asString ?: return false
        val events = byWriteKey.getOrPut(writeKey) { ArrayList() }
        batch.getAsJsonArray("batch")?.map { it.asJsonObject }?.filter { it["type"]?.asString == "track" }?.forEach { event ->
            val properties = event.getAsJsonObject("properties")?.entrySet()?.associate { (k, v) -> k to (if (v.isJsonPrimitive) v.asString else v.toString()) }
            events.add(mapOf("event" to event["event"].asString, "properties" to properties.orEmpty()))
        }
        return true
    }

    /** The write key's events so far. */
    @Synchronized
    fun events(writeKey: String): List<Map<String, Any?>> = byWriteKey[writeKey].orEmpty().toList()
}
