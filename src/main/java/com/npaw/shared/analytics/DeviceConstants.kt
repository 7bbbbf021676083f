/*
 * Keys naming the device analytics product and its device string field.
 */
package com.npaw.shared.analytics

object DeviceConstants {
    const val PRODUCT_KEY = "deviceAnalytics"
    const val APP_ANALYTICS_DEVICE_STRING = "deviceString"
}
