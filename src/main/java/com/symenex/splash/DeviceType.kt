package com.symenex.splash

/** The kind of device a splash video is made for. */
enum class DeviceType(val value: String) {
    PHONE("phone"),
    TABLET("tablet");

    companion object {
        /** Unknown values are taken as [PHONE]. */
        fun fromValue(value: String): DeviceType =
            entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: PHONE
    }
}
