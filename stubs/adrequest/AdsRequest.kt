// Stand-in for the vstb7 SDK's ad request types (the SDK runtime is not here): what an ad player is asked to
// load, client-side (an ad tag) or server-side (a stream with ads stitched in).
package adrequest

import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.player.ad.IMAAdRenderingConfiguration
import media.ContentSource
import overlay.AdOverlayUIScope

interface AdsRequest {
    var adTagUrl: String?
    val adOverlayUIScopes: List<AdOverlayUIScope>?
    val loadMediaTimeoutMs: Int?
    val languageTag: String?
    /** How client-side ads are rendered (IMA). */
    val adRenderingConfiguration: IMAAdRenderingConfiguration? get() = null
    /** The content, as the ad SDK's PAL nonce wants it. */
    val palConfiguration: ContentSource? get() = null
}

interface SSAIAdsRequest : AdsRequest {
    val adsId: String?
    val apiKey: String?
    val streamActivityMonitorId: String?
    val adTagParameters: Map<String, String>?
    val manifestSuffix: String?
    val contentUrl: String?
    val format: MediaType
    val networkCode: String?
}
