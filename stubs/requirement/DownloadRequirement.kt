// Stand-in for the vstb7 SDK's download requirements (the SDK runtime is not here): the device conditions
// under which downloads run, as media3's scheduler Requirements flags.
package requirement

import androidx.media3.exoplayer.scheduler.Requirements

enum class DownloadRequirement(val flag: Int) {
    NETWORK(Requirements.NETWORK),
    NETWORK_UNMETERED(Requirements.NETWORK_UNMETERED),
    DEVICE_IDLE(Requirements.DEVICE_IDLE),
    DEVICE_CHARGING(Requirements.DEVICE_CHARGING),
    DEVICE_STORAGE_NOT_LOW(Requirements.DEVICE_STORAGE_NOT_LOW),
}

object RequirementDefaults {
    fun defaultRequirements(): List<DownloadRequirement> = listOf(DownloadRequirement.NETWORK)
    fun toRequirements(list: List<DownloadRequirement>) = Requirements(list.fold(0) { acc, r -> acc or r.flag })
}
