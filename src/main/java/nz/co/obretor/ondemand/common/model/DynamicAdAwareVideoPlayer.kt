package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.play.model.DynamicAdIngestConfig
import nz.co.obretor.ondemand.play.model.VideoPlayer

/**
 * A video player whose stream can carry dynamically inserted ads: its ad ingest configuration (slot, custom
 * parameters) is sent with the stream's request.
 */
open class DynamicAdAwareVideoPlayer : VideoPlayer() {
    @SerializedName("dynamicAdIngestConfig")
    var dynamicAdIngestConfig: DynamicAdIngestConfig? = null
}
