/*
 * Turns a Media3 player exception into an analytics error report, choosing how to report it from
 * the type of the exception's cause rather than the exception itself. The message and base
 * metadata are built once, up front, and then passed to one internal handler per known cause type;
 * unmatched causes are reported as fatal errors. The `when` branches are tested top to bottom, so
 * Media3's InvalidResponseCodeException, a subclass of HttpDataSourceException, must stay above it
 * to reach its own handler.
 */
package com.npaw.analytics.video.player.media3

import android.media.MediaCodec

import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException

import com.npaw.analytics.utils.Log.analytics
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.analytics.video.player.internal.buildBaseErrorMetadata
import com.npaw.analytics.video.player.internal.buildErrorMessage
import com.npaw.analytics.video.player.internal.fireErrorWithSwap
import com.npaw.analytics.video.player.internal.fireFatalErrorWithSwap
import com.npaw.analytics.video.player.internal.handleCryptoException
import com.npaw.analytics.video.player.internal.handleDecoderException
import com.npaw.analytics.video.player.internal.handleDecoderInitializationException
import com.npaw.analytics.video.player.internal.handleHttpDataSourceException
import com.npaw.analytics.video.player.internal.handleInvalidResponseCode
import com.npaw.analytics.video.player.internal.handleTimeoutException
import com.npaw.analytics.video.player.internal.handleUnrecognizedInputFormatException
import com.npaw.shared.extensions.Log

import org.json.JSONObject

/**
 * Reports a Media3 player [error] through this adapter, picking the handler by the type of its cause.
 */
fun PlayerAdapter<*>.handleMedia3PlayerError(
    error: Exception?,
    errorCode: String? = null,
    errorCodeName: String? = error?.message
) {
    // A null error is only logged as a warning and nothing is reported.
    if (error == null) {
        Log.analytics.warn("Cannot handle null instance of Media3 Exception")
    } else {
        // When the error has no cause, innerException and cause are both null, no `is` branch
        // matches, and the else branch reports a fatal error with a null cause name.
        val innerException = error.cause
        val cause = innerException?.javaClass?.name

        // The message and metadata are built outside the try so that the catch block can still
        // report them if a handler throws.
        val errorMessage = buildErrorMessage(errorCode, errorCodeName)

        // The metadata may be null; in that case details.toString() further down yields the text
        // "null" rather than throwing.
        val details: JSONObject? = buildBaseErrorMetadata(error)

        try {
            when (innerException) {
                is HttpDataSource.InvalidResponseCodeException -> {
                    handleInvalidResponseCode(
                        cause,
                        errorMessage,
                        details,
                        innerException.dataSpec?.uri,
                        innerException.responseMessage,
                        innerException.responseCode
                    )
                }

                is HttpDataSource.HttpDataSourceException -> {
                    handleHttpDataSourceException(
                        cause, errorMessage, details, innerException.dataSpec?.uri, innerException.type,
                        1,
                        2,
                        3,
                    )
                }

                is UnrecognizedInputFormatException -> {
                    handleUnrecognizedInputFormatException(cause, errorMessage, details, innerException.uri)
                }

                is BehindLiveWindowException -> {
                    // Falling behind the live window is reported through the non-fatal path,
                    // unlike unmatched causes, which are fatal.
                    fireErrorWithSwap(cause, errorMessage, details.toString())
                }

                is MediaCodecRenderer.DecoderInitializationException -> {
                    handleDecoderInitializationException(
                        cause,
                        errorMessage,
                        details,
                        innerException.codecInfo,
                        innerException.diagnosticInfo,
                        innerException.mimeType,
                        innerException.secureDecoderRequired
                    )
                }

                is MediaCodecDecoderException -> {
                    handleDecoderException(cause, errorMessage, details, innerException.codecInfo, innerException.diagnosticInfo)
                }

                is MediaCodec.CryptoException -> {
                    // The crypto handler receives the exception itself and no prebuilt message, so
                    // it derives its own report from the exception.
                    handleCryptoException(cause, details, innerException)
                }

                is ExoTimeoutException -> {
                    // The timeout handler gets the raw errorCodeName instead of the combined
                    // errorMessage.
                    handleTimeoutException(cause, errorCodeName, details, innerException.timeoutOperation)
                }

                else -> {
                    // Every cause type not listed above, including a missing cause, ends here as a
                    // fatal error.
                    fireFatalErrorWithSwap(cause, errorMessage, details.toString())
                }
            }
        } catch (e: Exception) {
            // Any failure while handling the cause is reported as a fatal error
            fireFatalErrorWithSwap(cause, errorMessage, details.toString())
        }
    }
}
