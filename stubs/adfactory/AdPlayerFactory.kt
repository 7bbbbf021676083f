// Stand-in for the vstb7 SDK's ad player factory (the SDK runtime is not here): builds an ad player from a
// builder that the caller sets up, sets it up (initialize, on the caller's coroutine), builds it and registers
// the React Native ad listener of the player id with it.
package adfactory

import ads.AdComposedPlayer
import brightcove.BrightcoveAdsPlayerBuilder
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.ixletor.playback.AdPlayerListener
import errors.Error
import errors.createError
import mediatailor.MediaTailorAdsPlayerBuilder
import results.Result2

class AdPlayerFactory {
    suspend fun <B : Any> createPlayer(
        playerId: Int,
        playbackProperties: ReadableMap?,
        reactContext: ReactApplicationContext,
        listeners: MutableMap<Int, AdPlayerListener>,
        builder: () -> B,
        setup: suspend (B) -> Unit,
    ): Result2<AdComposedPlayer, Error?> = try {
        val b = builder()
        setup(b)
        val player = when (b) {
            is BrightcoveAdsPlayerBuilder -> b.build()
            is MediaTailorAdsPlayerBuilder -> b.build()
            else -> throw IllegalArgumentException("no ad player for ${b.javaClass.simpleName}")
        }
        playbackProperties?.takeIf { it.hasKey("initialStartTimeMillis") }
            ?.let { player.playbackSettings().setInitialStartTimeMs(it.getDouble("initialStartTimeMillis").toLong()) }
        listeners[playerId] = AdPlayerListener(reactContext, playerId).also { player.addAdListener(it) }
        Result2.Success(player)
    } catch (e: RuntimeException) {
        Result2.Failure(createError(4003, e.message ?: e.javaClass.simpleName))
    }
}
