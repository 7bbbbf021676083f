package com.ixletor.playback

import adrequest.AdsRequest
import ima.ImaDaiPlayerBuilder
import ima.ImaPlayer
import android.view.View
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.ixletor.vstb7.player.ima.model.ssai.vod.VodSSAIAdsRequest
import core.SdkConfiguration
import player.AdPlayer
import results.Result

/**
 * Builds an [AdPlayer] for VOD Ads via DAI or SSAI, using [ImaPlayer] as the underlying player.
 * @param imaDaiPlayerBuilder The builder used to create the [ImaPlayer].
 * @param adRequest The ads request to build the player for.
 * @param destinationView The view the ads player is attached to.
 * @param adMediaPlayer The [AdPlayer] used as fallback.
 * @param startPosition The position applied to the content player for SSAI requests.
 * @return A prepared [AdPlayer] (either the built [ImaPlayer] or [adMediaPlayer]).
 */
internal suspend fun QpNxgPlayerModule.buildVodAdsPlayer(
    imaDaiPlayerBuilder: ImaDaiPlayerBuilder,
    adRequest: AdsRequest,
    destinationView: View,
    adMediaPlayer: AdPlayer,
    startPosition: Long,
): AdPlayer =
    when (
        val result =
            imaDaiPlayerBuilder.build(
                context = this.reactContext.applicationContext,
                request = adRequest,
                destinationView = destinationView,
            )
    ) {
        is Result.Success -> {
            // A successful build may still carry no player; the fallback player is used then, so a
            // player is always returned.
            val adPlayer = result.value ?: adMediaPlayer
            // A fresh configuration is applied to whichever player is returned, including the
            // fallback.
            adPlayer.setConfiguration(SdkConfiguration.create())
            if (adRequest is VodSSAIAdsRequest) {
                // Only SSAI requests move the content player to startPosition; other requests
                // leave its position unchanged.
                adPlayer.contentPlayer().seekTo(startPosition)
            }
            LogInstrumentation.d("QpNxgPlayer", "Successfully built VOD ads player: $adPlayer")
            adPlayer
        }
        is Result.Failure -> {
            LogInstrumentation.d("QpNxgPlayer", "Failed to build VOD IMAPlayer")
            // A failed build never throws from here; the caller gets the fallback player instead.
            adMediaPlayer
        }
    }
