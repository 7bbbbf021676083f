// Stand-in for the vstb7 SDK's Brightcove ad player builder (the SDK runtime is not here): a content player
// with client-side ads from the content's VMAP document (AdBreakPlayer plays its breaks).
package brightcove

import ads.AdBreakPlayer
import ads.AdComposedPlayer
import android.content.Context
import player.PlayerBuilder

class BrightcoveAdsPlayerBuilder : PlayerBuilder() {
    var vmapUrl: String? = null; private set
    var adConfiguration: Any? = null; private set
    private var context: Context? = null
    /** The VMAP document's URL. */
    fun setContentId(url: String) = apply { vmapUrl = url }
    fun setAdConfiguration(config: Any) = apply { adConfiguration = config }
    /** Whether playback starts again at the stream's end. */
    fun setAutoplay(repeat: Boolean) = apply { setRepeatPlayback(repeat) }
    /** The DRM licence URL. */
    fun setAdTag(url: String) = apply { setDrmLicenseUrl(url) }
    /** The preferred subtitle language. */
    fun setAdUrl(language: String) = apply { setPreferredSubtitleLanguage(language) }
    /** The preferred audio language. */
    fun setCustomData(language: player.AudioLanguage) = apply { setPreferredAudioLanguage(language) }
    /** The preferred MIME types. */
    fun setKeys(types: Array<String>) = apply { setPreferredMimeTypes(types) }
    fun initialize(context: Context) { this.context = context }

    fun build(): AdComposedPlayer = AdBreakPlayer(build(requireNotNull(context) { "initialize first" }), vmapUrl)
}
