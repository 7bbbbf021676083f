/*
 * Compares dotted numeric version strings part by part, and builds a device label from the build's
 * manufacturer and model.
 */
package com.welveza.core4.util

import android.os.Build

private val VERSION_SEPARATOR = """\."""

fun compareVersions(baseVersion: String, comparedVersion: String): VersionResult {
    val baseParts = if (baseVersion.isNotEmpty()) baseVersion.split(Regex(VERSION_SEPARATOR)) else emptyList()
    val comparedParts = if (comparedVersion.isNotEmpty()) comparedVersion.split(Regex(VERSION_SEPARATOR)) else emptyList()
    // An empty string compared with a non-empty one is incomparable; two empty strings skip the
    // loop and come out EQUAL.
    if (baseParts.size != comparedParts.size && (baseParts.isEmpty() || comparedParts.isEmpty())) {
        return VersionResult.INCOMPARABLE
    }
    for (i in 0 until baseParts.size.coerceAtLeast(comparedParts.size)) {
        try {
            // Missing parts count as 0, so "1.2" equals "1.2.0". Parts compare as numbers, so
            // "1.10" is ABOVE "1.9". A non-numeric part gives INCOMPARABLE only if the loop
            // reaches it before finding a part that differs.
            val basePart = if (i < baseParts.size) baseParts[i].toInt() else 0
            val comparedPart = if (i < comparedParts.size) comparedParts[i].toInt() else 0
            when {
                basePart < comparedPart -> return VersionResult.BELOW
                basePart > comparedPart -> return VersionResult.ABOVE
            }
        } catch (e: NumberFormatException) {
            return VersionResult.INCOMPARABLE
        }
    }

    return VersionResult.EQUAL
}

fun getDeviceManufacturerAndModel(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    return buildString {
        // The manufacturer is left out when the model already contains it; the check is
        // case-sensitive.
        if (!model.contains(manufacturer)) {
            append(manufacturer).append(" ")
        }
        append(model)
    }
}
