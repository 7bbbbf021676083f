package com.symenex.splash

/** The orientation JavaScript asks the splash video for; "default" follows the device. */
enum class SplashOrientation(val value: String) {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape"),
    DEFAULT("default");

    companion object {
        /** Unknown values are taken as [DEFAULT]. */
        fun fromValue(value: String): SplashOrientation =
            entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: DEFAULT
    }
}
