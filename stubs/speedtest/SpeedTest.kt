// Stand-in for the vstb7 SDK's network speed test types (the SDK runtime is not here).
package speedtest

import java.net.URL

/** One test file per quality level; the test downloads each in turn. */
data class SpeedTestUrls(val lowSrc: URL, val mediumSrc: URL, val highSrc: URL)

data class SpeedTestResult(
    val averageSpeedMbps: Double,
    val averageDnsResolutionTimeMs: Double,
    val totalTestDurationMs: Double,
)
