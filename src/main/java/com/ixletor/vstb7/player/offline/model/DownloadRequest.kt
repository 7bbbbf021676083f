/*
 * Collects the settings for a content download through chained setters and turns them into an
 * immutable DownloadRequest. Each setter stores one value on the Builder and returns the same
 * Builder for chaining. build() checks the media URL and the scheme/license pairing, then packs
 * the video, audio and text preferences into a DownloadStreamPreference. The Builder keeps its
 * state after build(), so it can be reused or extended for later requests.
 */
package com.ixletor.vstb7.player.offline.model

import androidx.annotation.Keep
import media.DrmScheme
import media.MediaType2
import media.PlayerTrack

/**
 * Class defining the Content Download request
 *
 * @property mediaURL Media Content URL
 * @property drmLicenseURL DRM license URL ( Required for a protected content )
 * @property drmScheme DRM-Scheme ( DRM-Agent )
 * @property downloadStreamPreference @see[DownloadStreamPreference] Download Preference variants which can help selecting client preferred variants
 * @property id Download session Id  (optional), media-url is taken as id unless passed as explicitly by the client
 */
@Keep
data class DownloadRequest(
    val mediaURL: String,
    val mediaType: MediaType2,
    val drmLicenseURL: String?,
    val drmScheme: DrmScheme,
    val downloadStreamPreference: DownloadStreamPreference,
    val metadata: String,
    val id: String = mediaURL,
    val expiration: Long,
    val playbackExpiryDuration: Long
){

    @Keep
    class Builder{
        /**
         * Stays null unless drmLicenseURL() is called; build() passes an empty string instead when
         * scheme NONE lets it be missing.
         */
        private var drmLicenseURL: String? = null
        /**
         * Both expiry values default to 0 and pass into the request unchecked.
         */
        private var expiration: Long = 0
        private var playbackExpiryDuration = 0L
        private var mediaURL: String = ""
        private var mediaType: media.MediaType2 = media.MediaType2.DASH
        /**
         * Defaults to WIDEVINE, so build() demands a license URL unless drmScheme(DrmScheme.NONE)
         * is called.
         */
        private var drmScheme: DrmScheme = DrmScheme.WIDEVINE
        /**
         * Replaced rather than modified by preferredVideoBitrate(), and only built inside build().
         */
        private var preferredVideoVariantBuilder: PlayerTrack.Builder = PlayerTrack.videoBuilder()
        private var preferredAudioVariants = ArrayList<PlayerTrack>()
        private var preferredTextVariants = ArrayList<PlayerTrack>()
        private var metadata: String = ""
        /**
         * Left blank, the request id falls back to mediaURL.
         */
        private var downloadID: String = ""

        fun build() : DownloadRequest{
            // isBlank also rejects whitespace, so a URL of "  " throws here.
            if( mediaURL.isBlank() ) throw IllegalStateException("MediaURL cannot be empty ")
            // Example: WIDEVINE with no license URL throws, while NONE with no URL passes and the
            // request gets "".
            if( drmScheme != DrmScheme.NONE &&  (drmLicenseURL.isNullOrBlank()) )
                throw IllegalStateException("License URL is required for a Protected Content")

            // toTypedArray copies the lists, so later add calls on this Builder do not change a
            // request already built.
            return DownloadRequest(mediaURL,
                        mediaType,
                        drmLicenseURL ?: "",
                        drmScheme,
                        DownloadStreamPreference(
                                preferredVideoVariantBuilder.build(),
                                preferredAudioVariants.toTypedArray(),
                                preferredTextVariants.toTypedArray()
                            ),
                        metadata,
                        id =  if( downloadID.isBlank() ) mediaURL else downloadID,
                        expiration = expiration,
                        playbackExpiryDuration = playbackExpiryDuration
            )
        }

        /**
         * Each call starts from a fresh video builder, so only the last bitrate set counts.
         */
        fun preferredVideoBitrate( videoBitrate: Int) : Builder{
            preferredVideoVariantBuilder = PlayerTrack.videoBuilder().bitrate(videoBitrate)
            return this
        }

        /**
         * Appends in call order with no duplicate check, so adding "en" twice gives two entries.
         */
        fun addPreferredAudioLanguage( languageCode: String) : Builder{
            preferredAudioVariants.add(PlayerTrack.audioBuilder().language(languageCode).build())
            return this
        }

        /**
         * Follows the same accumulation rules as the audio list.
         */
        fun addPreferredTextLanguage( languageCode: String) : Builder{
            preferredTextVariants.add(PlayerTrack.textBuilder().language(languageCode).build())
            return this
        }

        fun mediaURL(url: String) : Builder{
            this.mediaURL = url
            return this
        }

        fun mediaType( type: media.MediaType2) : Builder{
            this.mediaType = type
            return this
        }

        fun drmLicenseURL(url: String) : Builder{
            this.drmLicenseURL = url
            return this
        }

        fun drmScheme( scheme: DrmScheme) : Builder{
            this.drmScheme = scheme
            return this
        }

        fun metadata( metadata: String) : Builder{
            this.metadata = metadata
            return this
        }

        /**
         * A blank id is ignored at build time in favour of mediaURL.
         */
        fun id( id: String) : Builder{
            this.downloadID = id
            return this
        }

        fun expiration( expiration: Long) : Builder{
            this.expiration = expiration
            return this
        }

        fun playbackExpiryDuration( playbackExpiryDuration: Long) : Builder{
            this.playbackExpiryDuration = playbackExpiryDuration
            return this
        }
    }
}
