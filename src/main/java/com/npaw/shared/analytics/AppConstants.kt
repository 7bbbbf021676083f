/*
 * Keys naming the app analytics product and its shared app session variable.
 */
package com.npaw.shared.analytics

object AppConstants {
    const val PRODUCT_KEY = "appAnalytics"
    const val APP_SESSION_COMMON_VARIABLE = "appSession"
}
