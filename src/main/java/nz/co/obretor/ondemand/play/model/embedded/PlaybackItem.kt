/*
 * Picks one stream from the JSON-mapped sources list. It prefers a dash+xml source when the device
 * reports support for the checked DRM scheme, and otherwise takes an x-mpegURL source served over
 * https.
 */
package nz.co.obretor.ondemand.play.model.embedded


import nz.co.obretor.ondemand.common.model.embedded.PlaybackItemSource
import android.media.MediaDrm
import android.os.Build

import com.google.gson.annotations.SerializedName

import java.util.UUID

class PlaybackItem : BaseMediaItem() {

    @SerializedName("sources")
    var sources: List<PlaybackItemSource> = listOf()

    /**
     * Returns null when neither rule matches, and within each rule the first matching source in
     * list order wins.
     */
    fun getBestSource(): PlaybackItemSource? {
        if (isWidevineModularAvailable()) {
            sources.find { it.mediaSubtype?.subtype == "dash+xml" }?.let { return it }
        }

        return sources.find { it.mediaSubtype?.subtype == "x-mpegURL" && it.src?.startsWith("https") ?: false }
    }

    private fun isWidevineModularAvailable(): Boolean {
        // The API level check comes first because MediaDrm only exists from API 18, so the scheme
        // query is never reached on older devices.
        val UUID_WIDEVINE_DRM = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && MediaDrm.isCryptoSchemeSupported(
            UUID_WIDEVINE_DRM
        )
    }

}
