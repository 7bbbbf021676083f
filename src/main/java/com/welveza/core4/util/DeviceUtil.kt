package com.welveza.core4.util

import android.os.Build

private val VERSION_SEPARATOR = """\."""

fun compareVersions(o1: String, o2: String): VersionResult {
    val a1 = if (o1.isNotEmpty()) o1.split(Regex(VERSION_SEPARATOR)) else emptyList()
    val a2 = if (o2.isNotEmpty()) o2.split(Regex(VERSION_SEPARATOR)) else emptyList()
    // An empty version is only comparable with another empty version.
    if (a1.size != a2.size && (a1.isEmpty() || a2.isEmpty())) {
        return VersionResult.INCOMPARABLE
    }
    for (i in 0 until a1.size.coerceAtLeast(a2.size)) {
        try {
            // Missing parts count as 0, so 1.2 equals 1.2.0 and is below 1.2.1.
            val i1 = if (i < a1.size) a1[i].toInt() else 0
            val i2 = if (i < a2.size) a2[i].toInt() else 0
            when {
                i1 < i2 -> return VersionResult.BELOW
                i1 > i2 -> return VersionResult.ABOVE
            }
        } catch (e: NumberFormatException) {
            // Any non-numeric part, for example "2-beta", makes the pair incomparable.
            return VersionResult.INCOMPARABLE
        }
    }

    return VersionResult.EQUAL
}

fun getDeviceManufacturerAndModel(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    return buildString {
        // The manufacturer is skipped when the model already contains it.
        if (!model.contains(manufacturer)) {
            append(manufacturer).append(" ")
        }
        append(model)
    }
}
