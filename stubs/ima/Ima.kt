// Stand-in for the vstb7 SDK's IMA players (the SDK runtime is not here; IMA renders nothing on the JVM):
// client-side ads from an ad tag (a VMAP document whose breaks AdBreakPlayer plays), and DAI server-side ad
// streams, whose ads are stitched into the stream the content player reads; each keeps the ad tag parameters
// and stream id it was given.
package ima

import adrequest.AdsRequest
import adrequest.SSAIAdsRequest
import ads.AdBreakPlayer
import ads.AdUiVisibility
import android.content.Context
import android.view.View
import com.ixletor.vstb7.player.ima.model.ssai.live.LiveSSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.vod.VodSSAIAdsRequest
import errors.Error
import errors.createError
import player.AdPlayer
import player.PlayerBuilder
import results.Result
import java.util.UUID

class ImaPlayer internal constructor(content: AdPlayer, val request: AdsRequest, val adUiVisibility: AdUiVisibility) :
    AdBreakPlayer(content, request.adTagUrl.takeIf { request !is SSAIAdsRequest }) {
    /** The DAI stream's id (server-side requests only). */
    val streamId: String? = if (request is SSAIAdsRequest) UUID.randomUUID().toString() else null
    var adTagParameters: Map<String, String> = (request as? SSAIAdsRequest)?.adTagParameters.orEmpty()
        private set

    fun replaceAdTagParameters(parameters: Map<String, String>) { adTagParameters = parameters }
}

object ImaPlayerFactory {
    @JvmStatic fun withClientSideAds(player: AdPlayer, request: AdsRequest): ImaPlayer =
        ImaPlayer(player, request, AdUiVisibility.AD_ATTRIBUTION_AND_COUNTDOWN)

    @JvmStatic fun withImaExtension(player: AdPlayer, request: AdsRequest, visibility: AdUiVisibility): ImaPlayer =
        ImaPlayer(player, request, visibility)
}

class ImaDaiPlayerBuilder : PlayerBuilder() {
    var adUiVisibility = AdUiVisibility.AD_ATTRIBUTION_AND_COUNTDOWN; private set
    var streamUrlLoadTimeoutMs = 10_000L; private set
    var vodAdConfig: Any? = null; private set
    fun setAdUiVisibility(visibility: AdUiVisibility) = apply { adUiVisibility = visibility }
    fun setStreamUrlLoadTimeoutMs(ms: Long) = apply { streamUrlLoadTimeoutMs = ms }
    fun setVodAdConfig(config: Any) = apply { vodAdConfig = config }

    /** The DAI stream player over [destinationView]; fails for a request that is no DAI stream request. */
    fun build(context: Context, request: AdsRequest, destinationView: View): Result<ImaPlayer?, Error> = when (request) {
        is LiveSSAIAdsRequest, is VodSSAIAdsRequest -> {
            (request as SSAIAdsRequest).contentUrl?.let { setMediaUrl(it) }
            Result.Success(ImaPlayer(build(context), request, adUiVisibility))
        }
        else -> Result.Failure(createError(4002, "not a DAI stream request: ${request.javaClass.simpleName}"))
    }
}
