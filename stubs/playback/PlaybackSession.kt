// Stand-in for the vstb7 SDK's playback analytics session (the SDK runtime is not here); see ApplicationSession.
package playback

import application.AnalyticsSession
import errors.Error
import model.CustomEvent
import model.Metadata
import model.PlaybackRequest
import model.ReportingData

class PlaybackSession internal constructor(val reportingData: ReportingData) : AnalyticsSession("playback") {
    var player: Any? = null
        private set
    fun attachPlayer(player: Any) { this.player = player; report("attachPlayer", mapOf("player" to player.javaClass.simpleName)) }
    fun addMetadata(metadata: Metadata) = report("metadata", metadata.values)
    fun updateMetadata(metadata: Metadata) = report("metadataUpdate", metadata.values)
    fun interruptStart(event: CustomEvent) = report("interruptStart", event.attributes + ("name" to event.name))
    fun interruptEnd(event: CustomEvent) = report("interruptEnd", event.attributes + ("name" to event.name))
    fun start(request: PlaybackRequest) = begin(mapOf("contentId" to request.contentId, "title" to request.title, "live" to request.isLive))
    fun stop(error: Error?) = end(error)
}
