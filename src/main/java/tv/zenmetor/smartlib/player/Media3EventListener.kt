/*
 * Picks DASH callback event messages out of Media3 metadata and hands their UTF-8 decoded
 * eventMessage.e bytes to the adapter's onDashEvent.
 */
package tv.zenmetor.smartlib.player

import androidx.media3.common.Metadata
import androidx.media3.exoplayer.metadata.MetadataOutput
import androidx.media3.extractor.metadata.emsg.EventMessage

import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler

class Media3EventListener(private val adapter: PlayerAdapterHandler) : MetadataOutput {
    companion object {
        private const val TAG = "BpkMedia3EventListener"
    }

    override fun onMetadata(metadata: Metadata) {
        LoggerManager.getInstance().printDebugLogs(TAG, "Event received")
        // Entries of other types, and event messages with any other scheme, are ignored; each
        // matching message causes its own onDashEvent call.
        for (i in 0 until metadata.e()) {
            if (metadata.get(i) is EventMessage) {
                val eventMessage: EventMessage = metadata.get(i) as EventMessage
                if (eventMessage.a == "urn:mpeg:dash:event:callback:2015") {
                    val message = String(eventMessage.e, Charsets.UTF_8)
                    adapter.onDashEvent(message)
                }
            }
        }
    }
}
