package com.symenex.splash

/** The orientation a stored splash video is made for. */
enum class Orientation(val value: String) {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape");

    companion object {
        /** Unknown values are taken as [PORTRAIT]. */
        fun fromValue(value: String): Orientation =
            entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: PORTRAIT
    }
}
