// Stand-in for the vstb7 SDK's React Native converters and listener of downloads (the SDK runtime is not here):
// download requests from JavaScript maps, downloads back as maps, and download changes as JavaScript events.
package converters

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import download.DownloadEntry
import download.DownloadManager
import errors.Error
import media.DrmScheme
import media.MediaType2

fun ReadableMap.toDownloadRequest(): DownloadRequest = DownloadRequest.Builder().apply {
    mediaURL(requireNotNull(string("mediaURL")) { "mediaURL is required" })
    string("mediaType")?.let { t -> mediaType(MediaType2.values().first { it.name.equals(t, ignoreCase = true) }) }
    drmScheme(string("drmScheme")?.let { s -> DrmScheme.values().first { it.name.equals(s, ignoreCase = true) } } ?: DrmScheme.NONE)
    string("drmLicenseURL")?.let { drmLicenseURL(it) }
    string("metadata")?.let { metadata(it) }
    string("id")?.let { id(it) }
    if (hasKey("expiration")) expiration(getDouble("expiration").toLong())
    int("videoBitrate")?.let { preferredVideoBitrate(it) }
}.build()

fun DownloadEntry.toWritableMap(): WritableMap = Arguments.createMap().apply {
    putString("id", id)
    putString("mediaURL", request.mediaURL)
    putString("metadata", request.metadata)
    putString("state", stateName)
    putDouble("percentDownloaded", percentDownloaded.toDouble())
    putDouble("bytesDownloaded", bytesDownloaded.toDouble())
    putDouble("expiration", request.expiration.toDouble())
}

@JvmName("downloadsToWritableArray")
fun List<DownloadEntry>.toWritableArray(): WritableArray = Arguments.createArray().also { a -> forEach { a.pushMap(it.toWritableMap()) } }

fun Error.toErrorMessage(): String = "$errorCode: $description"

/** Sends each download change to JavaScript as "onDownloadChanged" / "onDownloadRemoved". */
class DownloadManagerListener(private val reactContext: ReactContext) : DownloadManager.Listener {
    private fun emit(name: String, entry: DownloadEntry) =
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(name, entry.toWritableMap())

    override fun onDownloadChanged(entry: DownloadEntry) = emit("onDownloadChanged", entry)
    override fun onDownloadRemoved(entry: DownloadEntry) = emit("onDownloadRemoved", entry)
}
