/*
 * Stand-in for Iterable's in-app message API (whose vendor server can't be had), served by
 * StandInServer: messages sent to a user by email, kept in memory until the user's app consumes them.
 */
package standin.server

import com.google.gson.JsonObject

/**
 * Each user's unconsumed in-app messages in the order sent, in the JSON shape of the in-app API
 * (messageId, campaignId, customPayload, content.html, createdAt). All methods are synchronized.
 */
class InAppMessageStore {

    private val byEmail = HashMap<String, MutableList<Map<String, Any?>>>()
    private var nextId = 1

    /** Keeps a message for the user and returns it. */
    @Synchronized
    fun send(email: String, campaignId: Long?, html: String, customPayload: JsonObject?): Map<String, Any?> {
        val message = mapOf(
            "messageId" to "in-app-${nextId++}",
            "campaignId" to campaignId,
            "customPayload" to (customPayload ?: JsonObject()),
            "content" to mapOf("html" to html),
            "createdAt" to System.currentTimeMillis()
        )
        byEmail.getOrPut(email.trim().lowercase()) { ArrayList() }.add(message)
        return message
    }

    /** The user's first [count] messages not yet consumed. */
    @Synchronized
    fun messages(email: String, count: Int): List<Map<String, Any?>> =
        byEmail[email.trim().lowercase()].orEmpty().take(count)

    /** Drops the message; false when the user has no such message. */
    @Synchronized
    fun consume(email: String, messageId: String): Boolean =
        byEmail[email.trim().lowercase()]?.removeAll { it["messageId"] == messageId } ?: false
}
