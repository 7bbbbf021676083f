package com.welveza.core4.util

/** How a version compares with another in [compareVersions]. */
enum class VersionResult { BELOW, EQUAL, ABOVE, INCOMPARABLE }
