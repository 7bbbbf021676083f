/*
 * Carries only five settings; Iterable's own IterableConfig.Builder also offers others, such as
 * setCustomActionHandler, which this builder lacks.
 */
package com.iterable.iterableapi

/**
 * Stand-in for Iterable's Android SDK configuration, which can't be had here. It carries the
 * settings the app chooses through [Builder].
 */
class IterableConfig private constructor(builder: Builder) {
    internal val pushIntegrationName: String? = builder.pushIntegrationName
    internal val autoPushRegistration: Boolean = builder.autoPushRegistration
    internal val inAppHandler: IterableInAppHandler? = builder.inAppHandler
    internal val urlHandler: IterableUrlHandler? = builder.urlHandler
    internal val logLevel: Int = builder.logLevel

    class Builder {
        internal var pushIntegrationName: String? = null
        internal var autoPushRegistration = true
        internal var inAppHandler: IterableInAppHandler? = null
        internal var urlHandler: IterableUrlHandler? = null
        internal var logLevel = android.util.Log.ERROR

        fun setPushIntegrationName(name: String): Builder = apply { pushIntegrationName = name }

        fun setAutoPushRegistration(enabled: Boolean): Builder = apply { autoPushRegistration = enabled }

        fun setInAppHandler(handler: IterableInAppHandler): Builder = apply { inAppHandler = handler }

        fun setUrlHandler(handler: IterableUrlHandler): Builder = apply { urlHandler = handler }

        fun setLogLevel(level: Int): Builder = apply { logLevel = level }

        fun build(): IterableConfig = IterableConfig(this)
    }
}
