package com.iterable.iterableapi

import android.content.Context

/**
 * Stand-in for Iterable's Android SDK (com.iterable:iterableapi), which can't be had here. It keeps
 * what the app hands it (context, key as given, config, user email, push choice) and talks to no
 * server, so no in-app message ever arrives.
 */
class IterableApi private constructor() {

    private var context: Context? = null
    private var apiKey: String? = null
    private var config: IterableConfig? = null
    private var email: String? = null
    private var pushRegistered = false

    /** In-app messages for the current user; stays empty without the vendor's server. */
    val inAppManager = IterableInAppManager()

    /** Sets the signed-in user; a different user starts with no messages. */
    fun setEmail(email: String?) {
        if (email != this.email) inAppManager.clear()
        this.email = email
    }

    /** Marks push as wanted for the current user. */
    fun registerForPush() {
        pushRegistered = true
    }

    /** Marks push as turned off for the current user. */
    fun disablePush() {
        pushRegistered = false
    }

    /** Takes the message with this id off the in-app list. */
    fun inAppConsume(messageId: String) {
        inAppManager.remove(messageId)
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
