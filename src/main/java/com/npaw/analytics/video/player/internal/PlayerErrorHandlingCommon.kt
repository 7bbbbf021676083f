/*
 * Shared helpers turn player exceptions into analytics error reports. A caller builds a JSONObject
 * with buildBaseErrorMetadata and passes it to one of the handle extensions. The handler adds
 * exception-specific fields to that same object in place, serializes it and reports it through
 * fireErrorWithSwap or fireFatalErrorWithSwap. Those two set the argument order for fireError or
 * fireFatalError from the adapter's legacyErrorNames setting. Only handleInvalidResponseCode
 * reports a non-fatal error; every other handler reports a fatal one.
 */
package com.npaw.analytics.video.player.internal

import android.media.MediaCodec
import android.media.MediaDrm
import android.os.Build
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.analytics.video.player.exoplayer.HDCPLevelCodes
import com.npaw.analytics.video.player.exoplayer.MediaDrmErrorCodes
import org.json.JSONObject
import java.util.UUID

/**
 * Scheme identifier for the MediaDrm instance that tryAddHdcpLevel opens to read the output
 * protection level.
 */
private val WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")

fun buildBaseErrorMetadata(error: Throwable): JSONObject = JSONObject().apply {
    // Android's org.json removes a key when it is put with a null value, so a throwable with no
    // message yields metadata without error.message.
    put("error.message", error.message)
    // Stack trace is capped at 10000 characters
    put("error.trace", error.stackTraceToString().take(10000))
}

fun buildErrorMessage(errorCode: String?, errorCodeName: String?): String? =
    combineWithParentheses(errorCodeName, errorCode)

/**
 * Returns "first (second)" when both are present, whichever one is non-null otherwise, and null
 * when both are null; for example ("NAME", 4) gives "NAME (4)" and (null, 4) gives "4".
 */
fun combineWithParentheses(first: String?, second: Any?): String? =
    second?.toString()?.let { code ->
        first?.let { "$it ($code)" } ?: code
    } ?: first

fun PlayerAdapter<*>.fireErrorWithSwap(code: String?, msg: String?, metadata: String?) {
    // Per-adapter options win, and analyticsOptions is consulted only when options or its flag is
    // null, with false as the default. When the flag is true, code is passed first; otherwise msg
    // and code trade places.
    val legacyErrorNames = this.videoAdapter?.options?.legacyErrorNames
        ?: this.videoAdapter?.analyticsOptions?.legacyErrorNames
        ?: false
    if (legacyErrorNames) fireError(code, msg, metadata) else fireError(msg, code, metadata)
}

fun PlayerAdapter<*>.fireFatalErrorWithSwap(code: String?, msg: String?, metadata: String?) {
    // Same option lookup and argument order as fireErrorWithSwap, but reports a fatal error.
    val legacyErrorNames = this.videoAdapter?.options?.legacyErrorNames
        ?: this.videoAdapter?.analyticsOptions?.legacyErrorNames
        ?: false
    if (legacyErrorNames) fireFatalError(code, msg, metadata) else fireFatalError(msg, code, metadata)
}

fun PlayerAdapter<*>.handleCryptoException(
    classError: String?,
    errorCodeMetadata: JSONObject,
    cryptoException: MediaCodec.CryptoException
) {
    // If no MediaDrmErrorCodes entry has this code, errorCode is just the numeric code as a
    // string.
    val errorCodeMediaDrm = MediaDrmErrorCodes.entries.firstOrNull { it.errorCode == cryptoException.errorCode }
    val errorCode = combineWithParentheses(errorCodeMediaDrm?.name, cryptoException.errorCode)

    // Only this crypto error code gets an hdcpLevel field; other crypto errors are reported
    // without one.
    if (cryptoException.errorCode == MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION) {
        tryAddHdcpLevel(errorCodeMetadata)
    }

    // classError fills the code position and the combined error code fills the message position
    // before any swap.
    fireFatalErrorWithSwap(classError, errorCode, errorCodeMetadata.toString())
}

/**
 * Adds hdcpLevel as an HDCPLevelCodes name when it can be read; any failure returns without adding
 * anything, so the caller still sends its report.
 */
private fun tryAddHdcpLevel(errorCodeMetadata: JSONObject) {
    val mediaDrm: MediaDrm = try {
        MediaDrm(WIDEVINE_UUID)
    } catch (_: Throwable) {
        return
    }

    val hdcpLevel = try {
        // Below API 28 the level comes from the hdcpLevel property string, and unlisted strings
        // map to HDCP_LEVEL_UNKNOWN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            when (mediaDrm.getPropertyString("hdcpLevel")) {
                "HDCP-1.x" -> HDCPLevelCodes.HDCP_V1
                "HDCP-2.0" -> HDCPLevelCodes.HDCP_V2
                "HDCP-2.1" -> HDCPLevelCodes.HDCP_V2_1
                "HDCP-2.2" -> HDCPLevelCodes.HDCP_V2_2
                "HDCP-2.3" -> HDCPLevelCodes.HDCP_V2_3
                "Disconnected" -> HDCPLevelCodes.HDCP_NO_DIGITAL_OUTPUT
                "Unprotected" -> HDCPLevelCodes.HDCP_NONE
                "HDCP-2" -> HDCPLevelCodes.HDCP_V2
                else -> HDCPLevelCodes.HDCP_LEVEL_UNKNOWN
            }.level
        } else {
            // From API 28 connectedHdcpLevel is used, and if it throws, 0 is looked up instead.
            kotlin.runCatching {
                mediaDrm.connectedHdcpLevel
            }.getOrNull() ?: 0
        }
    } catch (_: Throwable) {
        // The MediaDrm instance is released on this failure path too.
        kotlin.runCatching { mediaDrm.release() }
        return
    }

    try {
        // Release runs before the lookup, so if it throws, no hdcpLevel is written.
        mediaDrm.release()

        // A level that matches no entry leaves the metadata unchanged.
        HDCPLevelCodes.entries
            .firstOrNull { it.level == hdcpLevel }
            ?.let {
                errorCodeMetadata.put("hdcpLevel", it.name)
            }

    } catch (_: Throwable) {
        return
    }
}

fun PlayerAdapter<*>.handleDecoderException(
    classError: String?,
    errorMessage: String?,
    errorCodeMetadata: JSONObject,
    codecInfo: Any?,
    diagnosticInfo: String?
) {
    codecInfo?.let {
        // Each optional field is written only when non-null.
        errorCodeMetadata.put("codecInfo", codecInfo)
    }

    diagnosticInfo?.let {
        errorCodeMetadata.put("diagnosticInfo", diagnosticInfo)
    }

    fireFatalErrorWithSwap(classError, errorMessage, errorCodeMetadata.toString())
}

fun PlayerAdapter<*>.handleDecoderInitializationException(
    classError: String?,
    errorMessage: String?,
    errorCodeMetadata: JSONObject,
    codecInfo: Any?,
    diagnosticInfo: String?,
    mimeType: String?,
    secureDecoderRequired: Boolean
) {
    codecInfo?.let {
        errorCodeMetadata.put("codecInfo", codecInfo)
    }

    diagnosticInfo?.let {
        errorCodeMetadata.put("diagnosticInfo", diagnosticInfo)
    }

    mimeType?.let {
        errorCodeMetadata.put("mimeType", mimeType)
    }

    // secureDecoderRequired is always written, unlike the nullable fields above.
    errorCodeMetadata.put("secureDecoderRequired", secureDecoderRequired)

    fireFatalErrorWithSwap(classError, errorMessage, errorCodeMetadata.toString())
}

fun PlayerAdapter<*>.handleTimeoutException(
    classError: String?,
    errorCodeName: String?,
    errorCodeMetadata: JSONObject,
    timeoutOperation: Any?
) {
    // The message is the code name followed by the timeout operation in parentheses, or whichever
    // of the two is non-null.
    fireFatalErrorWithSwap(
        classError,
        combineWithParentheses(errorCodeName, timeoutOperation),
        errorCodeMetadata.toString()
    )
}

fun PlayerAdapter<*>.handleUnrecognizedInputFormatException(
    classError: String?,
    errorMessage: String?,
    errorCodeMetadata: JSONObject, uri: Any?
) {
    // The uri is stored in its string form and omitted when null.
    uri?.toString()?.let {
        errorCodeMetadata.put("uri", it)
    }

    fireFatalErrorWithSwap(classError, errorMessage, errorCodeMetadata.toString())
}

fun PlayerAdapter<*>.handleInvalidResponseCode(
    classError: String?,
    errorMessage: String?,
    errorCodeMetadata: JSONObject,
    dataSpecUri: Any?,
    responseMessage: String?,
    responseCode: Int
) {
    dataSpecUri?.toString()?.let {
        errorCodeMetadata.put("dataSpec.uri", it)
    }

    responseMessage?.let {
        errorCodeMetadata.put("responseMessage", responseMessage)
    }

    // responseCode is always recorded, even when responseMessage is absent.
    errorCodeMetadata.put("responseCode", responseCode)

    fireErrorWithSwap(classError, errorMessage, errorCodeMetadata.toString())
}

fun PlayerAdapter<*>.handleHttpDataSourceException(
    classError: String?,
    errorMessage: String?,
    errorCodeMetadata: JSONObject,
    dataSpecUri: Any?,
    type: Int,
    typeOpen: Int, typeRead: Int, typeClose: Int
) {
    dataSpecUri?.toString()?.let {
        errorCodeMetadata.put("dataSpec.uri", it)
    }

    errorCodeMetadata.put(
        "HttpDataSourceException.type",
        when (type) {
            typeOpen -> "OPEN"
            typeRead -> "READ"
            typeClose -> "CLOSE"
            else -> type.toString()
        }
    )

    fireFatalErrorWithSwap(classError, errorMessage, errorCodeMetadata.toString())
}
