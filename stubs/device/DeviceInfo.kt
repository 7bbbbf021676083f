// Stand-in for the vstb7 SDK's device facts (the SDK runtime is not here): memory from /proc/meminfo, CPU
// cores, secure decoders from MediaCodecList, and a tier from memory and cores.
package device

import android.media.MediaCodecList
import java.io.File

enum class DeviceTier { HIGH_END, MID_RANGE, LOW_END }

object DeviceInfo {
    fun getTotalRamInGB(): Float {
        val kb = runCatching {
            File("/proc/meminfo").useLines { lines -> lines.first { it.startsWith("MemTotal:") } }
                .filter { it.isDigit() }.toLong()
        }.getOrDefault(0L)
        return kb / (1024f * 1024f)
    }

    fun getCpuCoreCount(): Int = Runtime.getRuntime().availableProcessors()

    /** The most instances any secure (DRM) video decoder supports; 0 without one. */
    fun getMaxSecuredDecoderInstances(): Int =
        MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.filter { !it.isEncoder && it.name.endsWith(".secure") }
            .maxOfOrNull { info -> info.supportedTypes.maxOf { info.getCapabilitiesForType(it).maxSupportedInstances } } ?: 0

    fun getDeviceTier(): DeviceTier {
        val ram = getTotalRamInGB()
        val cores = getCpuCoreCount()
        return when {
            ram >= 6 && cores >= 8 -> DeviceTier.HIGH_END
            ram >= 3 && cores >= 4 -> DeviceTier.MID_RANGE
            else -> DeviceTier.LOW_END
        }
    }
}
