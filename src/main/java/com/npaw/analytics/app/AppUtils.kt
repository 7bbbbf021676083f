package com.npaw.analytics.app

import com.npaw.core.util.StringUtil
import kotlin.jvm.JvmStatic

class AppUtils {

    companion object {

        // Public static methods
        /**
         * Returns *params* map with *dimensions* param added to it.
         */
        @JvmStatic
        fun populateDimensionsParams(
            dimensions: Map<String, String>,
            params: MutableMap<String, String> = mutableMapOf()
        ): Map<String, String> {
            // Empty dimensions add no key, so an existing "dimensions" entry is kept, not
            // overwritten.
            if (dimensions.isNotEmpty()) {
                params["dimensions"] = StringUtil.toString(dimensions)
            }
            // Returns the same map it was given, changed in place, so chained calls accumulate
            // keys.
            return params
        }

        /**
         * Returns *params* map with *eventName* param added to it.
         */
        @JvmStatic
        fun populateEventNameParams(
            eventName: String?,
            params: MutableMap<String, String> = mutableMapOf()
        ): Map<String, String> {
            // A null name leaves params unchanged. A non-null one replaces any existing "name".
            if (eventName != null) {
                params["name"] = eventName
            }
            return params
        }

        /**
         * Returns *params* map with *metrics* param added to it.
         */
        @JvmStatic
        fun populateMetricsParams(
            metrics: Map<String, Double>,
            params: MutableMap<String, String> = mutableMapOf()
        ): Map<String, String> {
            if (metrics.isNotEmpty()) {
                params["values"] = StringUtil.toString(metrics)
            }
            return params
        }

        /**
         * Returns *params* map with *screenName* param added to it (two times, once as *page* param, second as
         * *route* param).
         */
        @JvmStatic
        fun populateScreenNameParams(
            screenName: String?,
            params: MutableMap<String, String> = mutableMapOf()
        ): Map<String, String> {
            // The same value goes under both keys, and it overwrites any earlier "page" or
            // "route".
            if (screenName != null) {
                params["page"] = screenName
                params["route"] = screenName
            }
            return params
        }

    }

}
