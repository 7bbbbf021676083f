package com.iterable.iterableapi

import android.content.Context
import android.content.Intent
import android.net.Uri
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Stand-in for Iterable's Android SDK (com.iterable:iterableapi), which can't be had here. It keeps
 * what the app hands it (context, key as given, config, user email, push choice), gets the user's
 * in-app messages from the in-app API that [IterableInAppManager] names (the stand-in server; no
 * vendor server), and passes links to the config's URL handler.
 */
class IterableApi private constructor() {

    private var context: Context? = null
    private var apiKey: String? = null
    internal var config: IterableConfig? = null
        private set
    internal var email: String? = null
        private set
    private var pushRegistered = false

    /** In-app messages for the current user. */
    val inAppManager = IterableInAppManager(this)

    /** Sets the signed-in user; a different user starts with no messages, then gets theirs. */
    fun setEmail(email: String?) {
        if (email != this.email) inAppManager.clear()
        this.email = email
        inAppManager.syncInApp()
    }

    /** Marks push as wanted for the current user. */
    fun registerForPush() {
        pushRegistered = true
    }

    /** Marks push as turned off for the current user. */
    fun disablePush() {
        pushRegistered = false
    }

    /** Takes the message with this id off the in-app list, here and on the server. */
    fun inAppConsume(messageId: String) {
        inAppManager.remove(messageId)
        val email = email ?: return
        val base = IterableInAppManager.baseUrl() ?: return
        val body = JSONObject().put("email", email).put("messageId", messageId).toString()
        Thread({
            try {
                request("POST", "${base}api/events/inAppConsume", body)
            } catch (e: Exception) {
            }
        }, "iterable-in-app-consume").start()
    }

    /**
     * Opens a link as the SDK opens the links of its messages and pushes: the config's URL
     * handler first; a link that it leaves goes to the system as a VIEW intent. Returns whether
     * the link was opened.
     */
    fun handleAppLink(uri: String): Boolean {
        val link = Uri.parse(uri)
        if (config?.urlHandler?.handleIterableURL(link, IterableActionContext()) == true) return true
        val context = context ?: return false
        context.startActivity(Intent(Intent.ACTION_VIEW, link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    /** One call of the in-app API with the key as given; the answer's body. */
    internal fun request(method: String, url: String, body: String?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Api-Key", apiKey.orEmpty())
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            if (connection.responseCode / 100 != 2) error("in-app API answered ${connection.responseCode}")
            return connection.inputStream.use { String(it.readBytes()) }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        private val sharedInstance = IterableApi()

        /** Sets up the shared instance; the key is kept exactly as passed. */
        @JvmStatic
        fun initialize(context: Context, apiKey: String, config: IterableConfig) {
            sharedInstance.context = context.applicationContext ?: context
            sharedInstance.apiKey = apiKey
            sharedInstance.config = config
        }

        /** Gives the shared instance the app's context, before or without initialize. */
        @JvmStatic
        fun setContext(context: Context) {
            sharedInstance.context = context.applicationContext ?: context
        }

        /** The one shared instance, set up or not. */
        @JvmStatic
        fun getInstance(): IterableApi = sharedInstance
    }
}
