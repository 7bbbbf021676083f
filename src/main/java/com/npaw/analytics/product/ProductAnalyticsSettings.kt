package com.npaw.analytics.product

import com.npaw.shared.extensions.Log

class ProductAnalyticsSettings {

    /**
     * Whether anonymous users are managed.
     */
    var manageAnonymousUsers: Boolean = false

    /**
     * Number of milliseconds after which content is highlighted. By default it is
     * **[HIGHLIGHT_CONTENT_AFTER_MINIMUM]**, unless a number equal or bigger is passed.
     */
    var highlightContentAfter: Long = HIGHLIGHT_CONTENT_AFTER_MINIMUM

    // Public methods
    /**
     * Validates all params stored in this instance.
     */
    fun validate() {
        // Values below the minimum, including zero and negatives, are replaced rather than
        // rejected. For example, 500 becomes 1000.
        if (highlightContentAfter < HIGHLIGHT_CONTENT_AFTER_MINIMUM) {
            // This block puts that object's members and extensions in scope for the call below.
            with(com.npaw.analytics.utils.Log) {
                Log.getAnalytics().warn("Invalid highlightContentAfter value. Using default value instead.")
            }
            highlightContentAfter = HIGHLIGHT_CONTENT_AFTER_MINIMUM
        }
    }

    // Companion object
    companion object {
        /**
         * The minimum number of milliseconds for [highlightContentAfter], also used as its default value.
         */
        private const val HIGHLIGHT_CONTENT_AFTER_MINIMUM = 1000L
    }

}
