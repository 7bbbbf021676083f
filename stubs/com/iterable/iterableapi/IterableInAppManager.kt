package com.iterable.iterableapi

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Stand-in for Iterable's Android SDK in-app manager, which can't be had here. It holds the in-app
 * messages of the current user, fetched from the in-app API at the base URL that the system
 * property "iterable.api.baseUrl" names (the stand-in server serves it); without it no message
 * arrives. Each message new to it goes to the config's in-app handler, on the main thread.
 */
class IterableInAppManager internal constructor(private val api: IterableApi) {

    private val stored = ArrayList<IterableInAppMessage>()

    /** A copy of the messages not yet consumed. */
    val messages: List<IterableInAppMessage>
        @Synchronized get() = ArrayList(stored)

    /**
     * Fetches the current user's messages in the background and keeps them; messages gone from the
     * server are dropped.
     */
    fun syncInApp() {
        val email = api.email ?: return
        val base = baseUrl() ?: return
        Thread({
            val fetched = try {
                val json = JSONObject(api.request("GET", "${base}api/inApp/getMessages?email=${URLEncoder.encode(email, "UTF-8")}&count=100", null))
                val list = json.optJSONArray("inAppMessages")
                (0 until (list?.length() ?: 0)).map { parse(list!!.getJSONObject(it)) }
            } catch (e: Exception) {
                return@Thread
            }
            val added = synchronized(this) {
                if (email != api.email) return@Thread
                val known = stored.map { it.messageId }.toSet()
                stored.clear()
                stored.addAll(fetched)
                fetched.filter { it.messageId !in known }
            }
            Handler(Looper.getMainLooper()).post {
                added.forEach { api.config?.inAppHandler?.onNewInApp(it) }
            }
        }, "iterable-in-app-sync").start()
    }

    private fun parse(json: JSONObject) = IterableInAppMessage(
        json.getString("messageId"),
        if (json.isNull("campaignId")) null else json.get("campaignId").toString(),
        json.optJSONObject("customPayload") ?: JSONObject(),
        IterableInAppMessage.Content(json.getJSONObject("content").optString("html"))
    )

    @Synchronized
    internal fun remove(messageId: String) {
        stored.removeAll { it.messageId == messageId }
    }

    @Synchronized
    internal fun clear() {
        stored.clear()
    }

    internal companion object {
        const val BASE_URL_PROPERTY = "iterable.api.baseUrl"

        fun baseUrl(): String? = System.getProperty(BASE_URL_PROPERTY)?.let { if (it.endsWith("/")) it else "$it/" }
    }
}
