package com.symenex.splash

/** Names one stored splash video: one per device type and orientation. */
data class VideoKey(val deviceType: DeviceType, val orientation: Orientation) {

    /** For example "phone_portrait"; used in file names, preference keys and work names. */
    fun label(): String = "${deviceType.value}_${orientation.value}"
}
