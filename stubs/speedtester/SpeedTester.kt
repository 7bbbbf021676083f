// Stand-in for the vstb7 SDK's network speed tester (the SDK runtime is not here): downloads the low, medium and
// high test files in turn, timing the host lookup and the transfer, reporting the speed after each file.
package speedtester

import errors.Error
import errors.createError
import speedtest.SpeedTestResult
import speedtest.SpeedTestUrls
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL

object SpeedTester {
    fun runSpeedTest(
        speedTestUrls: SpeedTestUrls,
        onProgress: (Double, Long) -> Unit,
        onSuccess: (SpeedTestResult) -> Unit,
        onError: (Error) -> Unit,
    ) {
        val start = System.nanoTime()
        val speeds = ArrayList<Double>()
        val lookups = ArrayList<Double>()
        try {
            for (url in listOf(speedTestUrls.lowSrc, speedTestUrls.mediumSrc, speedTestUrls.highSrc)) {
                val dns = System.nanoTime()
                InetAddress.getByName(url.host)
                lookups += (System.nanoTime() - dns) / 1e6
                val (bytes, nanos) = download(url)
                val mbps = bytes * 8 / 1e6 / (nanos.coerceAtLeast(1) / 1e9)
                speeds += mbps
                onProgress(mbps, (System.nanoTime() - start) / 1_000_000)
            }
            onSuccess(SpeedTestResult(speeds.average(), lookups.average(), (System.nanoTime() - start) / 1e6))
        } catch (e: Exception) {
            onError(createError(-1, "Speed test failed: ${e.message}", e.javaClass.name))
        }
    }

    private fun download(url: URL): Pair<Long, Long> {
        val connection = url.openConnection() as HttpURLConnection
        try {
            val began = System.nanoTime()
            if (connection.responseCode !in 200..299) throw IllegalStateException("HTTP ${connection.responseCode} for $url")
            var total = 0L
            val buffer = ByteArray(16 * 1024)
            connection.inputStream.use { input -> while (true) { val n = input.read(buffer); if (n < 0) break; total += n } }
            return total to (System.nanoTime() - began)
        } finally {
            connection.disconnect()
        }
    }
}
