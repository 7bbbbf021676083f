/*
 * Converts between JSON objects and ContentAuthorizationToken values with Moshi, using one
 * delegate adapter per property type that is fetched from the Moshi instance when the adapter is
 * built. fromJson reads the object once and matches each key to a position in a fixed name table.
 * It keeps decoded values in locals and clears bits in two masks for the five properties that may
 * fall back to their declared defaults. Finally it calls either the primary constructor directly
 * or a lazily cached reflective default-argument constructor. toJson writes all 45 properties back
 * under the same JSON keys, in the same order as the name table.
 */
package com.ixletor.vstb7.platform.model

import com.ixletor.vstb7.player.promo.Promo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter that reads and writes [ContentAuthorizationToken] as JSON.
 */
class ContentAuthorizationTokenJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContentAuthorizationToken>() {

    /**
     * The position of each name here is the index that selectName returns in fromJson, and the
     * when branches depend on that order. Adding, removing or reordering a name without
     * renumbering those branches would route values into the wrong properties. Several JSON keys
     * differ from the property names, for example "cmsID" fills contentSourceId and "keyframe"
     * fills keyframeMetadata.
     */
    private val options = JsonReader.Options.of(
        "contentId", "contentUrl", "licenseUrl", "licenseToken",
        "mediaFormat", "drm", "licenseProvider", "rentalExpiryTime", "heartbeatFlag", "heartbeatToken",
        "heartbeatFreq", "blackoutUrl", "blackoutAction", "ssaiEnabled", "assetKey", "cmsID",
        "liveStartTime", "liveEndTime", "pgmId", "pgmStartTime", "pgmEndTime", "pgmBlackout",
        "livePlaybackMode", "liveEventType", "preSlateStartTime", "preSlateEndTime", "preSlateContentUrl",
        "postSlateStartTime", "postSlateEndTime", "postSlateContentUrl", "licenseRefreshToken", "keyframe",
        "streamId", "bumperSegment", "adType", "ssaiAdProvider", "csaiAdProvider", "csaiAdCuePointVmap",
        "csaiAdCuePointVast", "live360Enabled", "live360StartTime", "live360EndTime", "live360ContentId",
        "playbackDuration", "custom"
    )

    /**
     * Shared by contentId, contentUrl and licenseUrl. A JSON null still comes back as null from
     * this adapter, so each caller checks for null and throws. The last argument is the name Moshi
     * uses when it reports errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "contentID")
    /**
     * One list adapter reads the "licenseToken" key; a JSON null or an absent key leaves
     * licenseTokens null.
     */
    private val nullableListOfLicenseTokenAdapter: JsonAdapter<List<LicenseToken>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, LicenseToken::class.java),
            emptySet(), "licenseTokens"
        )
    private val mediaTypeAdapter: JsonAdapter<MediaType> = moshi.adapter(MediaType::class.java, emptySet(), "mediaType")
    private val drmTypeAdapter: JsonAdapter<DrmType> = moshi.adapter(DrmType::class.java, emptySet(), "drmType")
    private val nullableLicenseProviderAdapter: JsonAdapter<LicenseProvider?> =
        moshi.adapter(LicenseProvider::class.java, emptySet(), "licenseProvider")
    /**
     * Uses the boxed Long type so a JSON null is accepted. Shared by rentalExpiryTime,
     * heartbeatFreq and playbackDuration.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "rentalExpiryTimeMs")
    /**
     * Boxed Boolean, shared by heartbeatFlag, ssaiEnabled and live360Enabled, so each of them may
     * be null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "heartbeatFlag")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "heartbeatToken")
    private val nullableBlackoutActionAdapter: JsonAdapter<BlackoutAction?> =
        moshi.adapter(BlackoutAction::class.java, emptySet(), "blackoutAction")
    /**
     * Primitive boolean adapter for pgmBlackout, the one boolean property that may not be null;
     * fromJson rejects a JSON null for it.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "programBlackout")
    private val nullablePlaybackModeAdapter: JsonAdapter<PlaybackMode?> =
        moshi.adapter(PlaybackMode::class.java, emptySet(), "livePlaybackMode")
    private val nullableKeyframeMetadataAdapter: JsonAdapter<KeyframeMetadata?> =
        moshi.adapter(KeyframeMetadata::class.java, emptySet(), "keyframeMetadata")
    private val nullableListOfPromoAdapter: JsonAdapter<List<Promo>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Promo::class.java),
            emptySet(), "bumperSegment"
        )
    private val nullableAdInsertionTypeAdapter: JsonAdapter<AdInsertionType?> =
        moshi.adapter(AdInsertionType::class.java, emptySet(), "adType")
    private val nullableListOfAdMetadataAdapter: JsonAdapter<List<AdMetadata>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, AdMetadata::class.java),
            emptySet(), "csaiAdCuePointVast"
        )
    /**
     * Reads the free-form "custom" object as a String-keyed map whose values are whatever Moshi's
     * generic object handling produces.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(), "custom"
        )

    @Volatile
    private var constructorRef: Constructor<ContentAuthorizationToken>? = null

    /**
     * The capacity 47 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 25 for the class name and 1 for ")".
     */
    override fun toString(): String =
        buildString(47) {
            append("GeneratedJsonAdapter(").append("ContentAuthorizationToken").append(')')
        }

    /**
     * Throws JsonDataException when contentId, contentUrl or mediaFormat is missing. It also
     * throws when any of those, licenseUrl, drm or pgmBlackout is given as JSON null. Unknown keys
     * are skipped. If a key repeats, the later value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): ContentAuthorizationToken {
        // Each set bit tells the default-argument constructor to use that parameter's declared
        // default. Starting at -1 sets every bit. mask0 covers constructor parameters 0 to 31, and
        // mask1 covers 32 to 44 at bit position index minus 32.
        var mask0: Int = -1
        var mask1: Int = -1

        var contentID: String? = null
        var contentURL: String? = null
        var licenseURL: String? = null
        var licenseTokens: List<LicenseToken>? = null
        var mediaType: MediaType? = null
        var drmType: DrmType? = null
        var licenseProvider: LicenseProvider? = null
        var rentalExpiryTimeMs: Long? = null
        var heartbeatFlag: Boolean? = null
        var heartbeatToken: String? = null
        var heartbeatFrequencyMs: Long? = null
        var blackoutUrl: String? = null
        var blackoutAction: BlackoutAction? = null
        var ssaiEnabled: Boolean? = null
        var assetKey: String? = null
        var contentSourceId: String? = null
        var liveStartTime: String? = null
        var liveEndTime: String? = null
        var programId: String? = null
        var programStartTime: String? = null
        var programEndTime: String? = null
        // Starts as false rather than null because the reflective path passes this value to a
        // primitive boolean parameter, and null cannot be unboxed there. While its mask bit stays
        // set, the constructor ignores this value and uses its own default.
        var programBlackout: Boolean? = false
        var livePlaybackMode: PlaybackMode? = null
        var liveEventType: String? = null
        var preSlateStartTime: String? = null
        var preSlateEndTime: String? = null
        var preSlateContentUrl: String? = null
        var postSlateStartTime: String? = null
        var postSlateEndTime: String? = null
        var postSlateContentUrl: String? = null
        var licenseRefreshToken: String? = null
        var keyframeMetadata: KeyframeMetadata? = null
        var streamID: String? = null
        var bumperSegment: List<Promo>? = null
        var adType: AdInsertionType? = null
        var ssaiAdProvider: String? = null
        var csaiAdProvider: String? = null
        var csaiAdCuePointVmap: String? = null
        var csaiAdCuePointVast: List<AdMetadata>? = null
        var live360Enabled: Boolean? = null
        var live360StartTime: String? = null
        var live360EndTime: String? = null
        var live360ContentId: String? = null
        var playbackExpiryDuration: Long? = null
        var custom: Map<String, Any>? = null

        // Everything is read inside one object, so a top-level array or scalar fails at
        // beginObject.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of a matching name in options, or -1 when the key is
            // not in the table.
            when (reader.selectName(options)) {
                0 -> {
                    contentID = stringAdapter.fromJson(reader)
                    if (contentID == null) {
                        throw Util.unexpectedNull("contentID", "contentId", reader)
                    }
                }
                1 -> {
                    contentURL = stringAdapter.fromJson(reader)
                    if (contentURL == null) {
                        throw Util.unexpectedNull("contentURL", "contentUrl", reader)
                    }
                }
                2 -> {
                    licenseURL = stringAdapter.fromJson(reader)
                    if (licenseURL == null) {
                        throw Util.unexpectedNull("licenseURL", "licenseUrl", reader)
                    }
                    // 0xfffffffb clears bit 2, which is parameter index 2 (licenseURL). This runs
                    // only after the null check, so a cleared bit guarantees a non-null
                    // licenseURL.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                // The list is not required, so a null or absent value is left as null. No mask bit
                // is involved, because this parameter has no default to fall back on.
                3 -> licenseTokens = nullableListOfLicenseTokenAdapter.fromJson(reader)
                4 -> {
                    mediaType = mediaTypeAdapter.fromJson(reader)
                    if (mediaType == null) {
                        throw Util.unexpectedNull("mediaType", "mediaFormat", reader)
                    }
                }
                5 -> {
                    drmType = drmTypeAdapter.fromJson(reader)
                    if (drmType == null) {
                        throw Util.unexpectedNull("drmType", "drm", reader)
                    }
                    // 0xffffffdf clears bit 5, the drmType parameter, and only after drmType has
                    // been checked as non-null.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> licenseProvider = nullableLicenseProviderAdapter.fromJson(reader)
                7 -> rentalExpiryTimeMs = nullableLongAdapter.fromJson(reader)
                8 -> heartbeatFlag = nullableBooleanAdapter.fromJson(reader)
                9 -> heartbeatToken = nullableStringAdapter.fromJson(reader)
                10 -> heartbeatFrequencyMs = nullableLongAdapter.fromJson(reader)
                11 -> blackoutUrl = nullableStringAdapter.fromJson(reader)
                12 -> blackoutAction = nullableBlackoutActionAdapter.fromJson(reader)
                13 -> ssaiEnabled = nullableBooleanAdapter.fromJson(reader)
                14 -> assetKey = nullableStringAdapter.fromJson(reader)
                15 -> contentSourceId = nullableStringAdapter.fromJson(reader)
                16 -> liveStartTime = nullableStringAdapter.fromJson(reader)
                17 -> liveEndTime = nullableStringAdapter.fromJson(reader)
                18 -> programId = nullableStringAdapter.fromJson(reader)
                19 -> programStartTime = nullableStringAdapter.fromJson(reader)
                20 -> programEndTime = nullableStringAdapter.fromJson(reader)
                21 -> {
                    programBlackout = booleanAdapter.fromJson(reader)
                    if (programBlackout == null) {
                        throw Util.unexpectedNull("programBlackout", "pgmBlackout", reader)
                    }
                    // 0xffdfffff clears bit 21, the programBlackout parameter. The null check
                    // above ensures the value given in its place is a real boolean.
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> livePlaybackMode = nullablePlaybackModeAdapter.fromJson(reader)
                23 -> liveEventType = nullableStringAdapter.fromJson(reader)
                24 -> preSlateStartTime = nullableStringAdapter.fromJson(reader)
                25 -> preSlateEndTime = nullableStringAdapter.fromJson(reader)
                26 -> preSlateContentUrl = nullableStringAdapter.fromJson(reader)
                27 -> postSlateStartTime = nullableStringAdapter.fromJson(reader)
                28 -> postSlateEndTime = nullableStringAdapter.fromJson(reader)
                29 -> postSlateContentUrl = nullableStringAdapter.fromJson(reader)
                30 -> licenseRefreshToken = nullableStringAdapter.fromJson(reader)
                31 -> {
                    keyframeMetadata = nullableKeyframeMetadataAdapter.fromJson(reader)
                    // Clears bit 31, the keyframeMetadata parameter. Unlike the bits above, it is
                    // cleared even when the JSON value is null, so an explicit null replaces the
                    // declared default.
                    mask0 = mask0 and 0x7fffffff
                }
                32 -> streamID = nullableStringAdapter.fromJson(reader)
                33 -> {
                    bumperSegment = nullableListOfPromoAdapter.fromJson(reader)
                    // bumperSegment is parameter 33, which maps to bit 1 of mask1, the bit that is
                    // clear in 0xfffffffd. mask1 starts at -1 and nothing else changes it, so this
                    // assignment gives the same result as AND-ing once. An explicit null also
                    // counts as supplied.
                    mask1 = 0xfffffffd.toInt()
                }
                34 -> adType = nullableAdInsertionTypeAdapter.fromJson(reader)
                35 -> ssaiAdProvider = nullableStringAdapter.fromJson(reader)
                36 -> csaiAdProvider = nullableStringAdapter.fromJson(reader)
                37 -> csaiAdCuePointVmap = nullableStringAdapter.fromJson(reader)
                38 -> csaiAdCuePointVast = nullableListOfAdMetadataAdapter.fromJson(reader)
                39 -> live360Enabled = nullableBooleanAdapter.fromJson(reader)
                40 -> live360StartTime = nullableStringAdapter.fromJson(reader)
                41 -> live360EndTime = nullableStringAdapter.fromJson(reader)
                42 -> live360ContentId = nullableStringAdapter.fromJson(reader)
                43 -> playbackExpiryDuration = nullableLongAdapter.fromJson(reader)
                44 -> custom = nullableMapOfStringAnyAdapter.fromJson(reader)
                -1 -> {
                    // Consumes both the unknown key and its whole value, including nested objects
                    // or arrays, so the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // contentID, contentURL and mediaType have no mask bits, so a missing one is detected by
        // the null checks made after the loop in both branches.
        reader.endObject()
        // 2145386459 is 0x7FDFFFDB, which is -1 with bits 2, 5, 21 and 31 cleared. The direct
        // constructor is used only when licenseUrl, drm, pgmBlackout, keyframe and bumperSegment
        // all appeared. Example: a payload that omits only "drm" leaves bit 5 set, so mask0
        // becomes 0x7FDFFFFB and the reflective branch runs.
        if (mask0 == 2145386459 && mask1 == 0xfffffffd.toInt()) {
            if (contentID == null) {
                throw Util.missingProperty("contentID", "contentId", reader)
            }
            if (contentURL == null) {
                throw Util.missingProperty("contentURL", "contentUrl", reader)
            }
            if (mediaType == null) {
                throw Util.missingProperty("mediaType", "mediaFormat", reader)
            }
            // These casts hold because a property's mask bit is cleared only after its null check
            // passed. Reaching this branch therefore means licenseURL, drmType and programBlackout
            // were read as non-null.
            return ContentAuthorizationToken(
                contentID = contentID,
                contentURL = contentURL,
                licenseURL = licenseURL as String,
                licenseTokens = licenseTokens,
                mediaType = mediaType,
                drmType = drmType as DrmType,
                licenseProvider = licenseProvider,
                rentalExpiryTimeMs = rentalExpiryTimeMs,
                heartbeatFlag = heartbeatFlag,
                heartbeatToken = heartbeatToken,
                heartbeatFrequencyMs = heartbeatFrequencyMs,
                blackoutUrl = blackoutUrl,
                blackoutAction = blackoutAction,
                ssaiEnabled = ssaiEnabled,
                assetKey = assetKey,
                contentSourceId = contentSourceId,
                liveStartTime = liveStartTime,
                liveEndTime = liveEndTime,
                programId = programId,
                programStartTime = programStartTime,
                programEndTime = programEndTime,
                programBlackout = programBlackout as Boolean,
                livePlaybackMode = livePlaybackMode,
                liveEventType = liveEventType,
                preSlateStartTime = preSlateStartTime,
                preSlateEndTime = preSlateEndTime,
                preSlateContentUrl = preSlateContentUrl,
                postSlateStartTime = postSlateStartTime,
                postSlateEndTime = postSlateEndTime,
                postSlateContentUrl = postSlateContentUrl,
                licenseRefreshToken = licenseRefreshToken,
                keyframeMetadata = keyframeMetadata,
                streamID = streamID,
                bumperSegment = bumperSegment,
                adType = adType,
                ssaiAdProvider = ssaiAdProvider,
                csaiAdProvider = csaiAdProvider,
                csaiAdCuePointVmap = csaiAdCuePointVmap,
                csaiAdCuePointVast = csaiAdCuePointVast,
                live360Enabled = live360Enabled,
                live360StartTime = live360StartTime,
                live360EndTime = live360EndTime,
                live360ContentId = live360ContentId,
                playbackExpiryDuration = playbackExpiryDuration,
                custom = custom
            )
        } else {
            // The parameter list must match the class's synthetic constructor exactly: the 45
            // property types in declaration order, then two Int masks, then the marker type. A
            // mismatch makes getDeclaredConstructor throw NoSuchMethodException. programBlackout
            // is the only primitive property type.
            val localConstructor: Constructor<ContentAuthorizationToken> =
                this.constructorRef ?: ContentAuthorizationToken::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java,
                    List::class.java, MediaType::class.java, DrmType::class.java, LicenseProvider::class.java, Long::class.javaObjectType,
                    Boolean::class.javaObjectType, String::class.java, Long::class.javaObjectType, String::class.java, BlackoutAction::class.java,
                    Boolean::class.javaObjectType, String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, PlaybackMode::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, KeyframeMetadata::class.java, String::class.java,
                    List::class.java, AdInsertionType::class.java, String::class.java, String::class.java, String::class.java, List::class.java,
                    Boolean::class.javaObjectType, String::class.java, String::class.java, String::class.java, Long::class.javaObjectType, Map::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    constructorRef = it
                }
            // Checked after the constructor lookup but before newInstance, so a payload missing a
            // required key still throws JsonDataException and not a reflection error.
            if (contentID == null) {
                throw Util.missingProperty("contentID", "contentId", reader)
            }
            if (contentURL == null) {
                throw Util.missingProperty("contentURL", "contentUrl", reader)
            }
            if (mediaType == null) {
                throw Util.missingProperty("mediaType", "mediaFormat", reader)
            }
            // Parameters whose mask bit is still set receive their declared defaults, and the
            // value passed for them is ignored. The trailing null fills the marker parameter. An
            // exception thrown inside the constructor reaches the caller wrapped in
            // InvocationTargetException.
            return localConstructor.newInstance(
                contentID, contentURL, licenseURL,
                licenseTokens, mediaType, drmType, licenseProvider, rentalExpiryTimeMs,
                heartbeatFlag, heartbeatToken, heartbeatFrequencyMs, blackoutUrl, blackoutAction,
                ssaiEnabled, assetKey, contentSourceId, liveStartTime, liveEndTime, programId,
                programStartTime, programEndTime, programBlackout, livePlaybackMode, liveEventType, preSlateStartTime,
                preSlateEndTime, preSlateContentUrl, postSlateStartTime, postSlateEndTime, postSlateContentUrl,
                licenseRefreshToken, keyframeMetadata, streamID, bumperSegment, adType, ssaiAdProvider,
                csaiAdProvider, csaiAdCuePointVmap, csaiAdCuePointVast, live360Enabled,
                live360StartTime, live360EndTime, live360ContentId, playbackExpiryDuration,
                custom,
                mask0, mask1,
                null
            )
        }
    }

    /**
     * Writes every property under the same key that fromJson reads, so output from this method can
     * be read back by fromJson.
     */
    override fun toJson(writer: JsonWriter, value_: ContentAuthorizationToken?) {
        // A null token cannot be written by this adapter itself. Callers must wrap it with
        // nullSafe to emit a JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Names and values are written in pairs, each name immediately followed by its value, as
        // JsonWriter requires. Whether a null value is written or dropped along with its name
        // depends on the writer's serializeNulls setting.
        writer.name("contentId")
        stringAdapter.toJson(writer, value_.contentID)
        writer.name("contentUrl")
        stringAdapter.toJson(writer, value_.contentURL)
        writer.name("licenseUrl")
        stringAdapter.toJson(writer, value_.licenseURL)
        // The singular key "licenseToken" holds the whole licenseTokens list, matching the key
        // that fromJson expects.
        writer.name("licenseToken")
        nullableListOfLicenseTokenAdapter.toJson(writer, value_.licenseTokens)
        writer.name("mediaFormat")
        mediaTypeAdapter.toJson(writer, value_.mediaType)
        writer.name("drm")
        drmTypeAdapter.toJson(writer, value_.drmType)
        writer.name("licenseProvider")
        nullableLicenseProviderAdapter.toJson(writer, value_.licenseProvider)
        writer.name("rentalExpiryTime")
        nullableLongAdapter.toJson(writer, value_.rentalExpiryTimeMs)
        writer.name("heartbeatFlag")
        nullableBooleanAdapter.toJson(writer, value_.heartbeatFlag)
        writer.name("heartbeatToken")
        nullableStringAdapter.toJson(writer, value_.heartbeatToken)
        writer.name("heartbeatFreq")
        nullableLongAdapter.toJson(writer, value_.heartbeatFrequencyMs)
        writer.name("blackoutUrl")
        nullableStringAdapter.toJson(writer, value_.blackoutUrl)
        writer.name("blackoutAction")
        nullableBlackoutActionAdapter.toJson(writer, value_.blackoutAction)
        writer.name("ssaiEnabled")
        nullableBooleanAdapter.toJson(writer, value_.ssaiEnabled)
        writer.name("assetKey")
        nullableStringAdapter.toJson(writer, value_.assetKey)
        writer.name("cmsID")
        nullableStringAdapter.toJson(writer, value_.contentSourceId)
        writer.name("liveStartTime")
        nullableStringAdapter.toJson(writer, value_.liveStartTime)
        writer.name("liveEndTime")
        nullableStringAdapter.toJson(writer, value_.liveEndTime)
        writer.name("pgmId")
        nullableStringAdapter.toJson(writer, value_.programId)
        writer.name("pgmStartTime")
        nullableStringAdapter.toJson(writer, value_.programStartTime)
        writer.name("pgmEndTime")
        nullableStringAdapter.toJson(writer, value_.programEndTime)
        writer.name("pgmBlackout")
        // programBlackout is a non-null Boolean, so the primitive adapter always writes true or
        // false here.
        booleanAdapter.toJson(writer, value_.programBlackout)
        writer.name("livePlaybackMode")
        nullablePlaybackModeAdapter.toJson(writer, value_.livePlaybackMode)
        writer.name("liveEventType")
        nullableStringAdapter.toJson(writer, value_.liveEventType)
        writer.name("preSlateStartTime")
        nullableStringAdapter.toJson(writer, value_.preSlateStartTime)
        writer.name("preSlateEndTime")
        nullableStringAdapter.toJson(writer, value_.preSlateEndTime)
        writer.name("preSlateContentUrl")
        nullableStringAdapter.toJson(writer, value_.preSlateContentUrl)
        writer.name("postSlateStartTime")
        nullableStringAdapter.toJson(writer, value_.postSlateStartTime)
        writer.name("postSlateEndTime")
        nullableStringAdapter.toJson(writer, value_.postSlateEndTime)
        writer.name("postSlateContentUrl")
        nullableStringAdapter.toJson(writer, value_.postSlateContentUrl)
        writer.name("licenseRefreshToken")
        nullableStringAdapter.toJson(writer, value_.licenseRefreshToken)
        writer.name("keyframe")
        nullableKeyframeMetadataAdapter.toJson(writer, value_.keyframeMetadata)
        writer.name("streamId")
        nullableStringAdapter.toJson(writer, value_.streamID)
        writer.name("bumperSegment")
        nullableListOfPromoAdapter.toJson(writer, value_.bumperSegment)
        writer.name("adType")
        nullableAdInsertionTypeAdapter.toJson(writer, value_.adType)
        writer.name("ssaiAdProvider")
        nullableStringAdapter.toJson(writer, value_.ssaiAdProvider)
        writer.name("csaiAdProvider")
        nullableStringAdapter.toJson(writer, value_.csaiAdProvider)
        writer.name("csaiAdCuePointVmap")
        nullableStringAdapter.toJson(writer, value_.csaiAdCuePointVmap)
        writer.name("csaiAdCuePointVast")
        nullableListOfAdMetadataAdapter.toJson(writer, value_.csaiAdCuePointVast)
        writer.name("live360Enabled")
        nullableBooleanAdapter.toJson(writer, value_.live360Enabled)
        writer.name("live360StartTime")
        nullableStringAdapter.toJson(writer, value_.live360StartTime)
        writer.name("live360EndTime")
        nullableStringAdapter.toJson(writer, value_.live360EndTime)
        writer.name("live360ContentId")
        nullableStringAdapter.toJson(writer, value_.live360ContentId)
        writer.name("playbackDuration")
        nullableLongAdapter.toJson(writer, value_.playbackExpiryDuration)
        writer.name("custom")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.custom)

        // Closes the object opened by beginObject. If any delegate adapter throws part way
        // through, the object is left unclosed in the writer.
        writer.endObject()
    }
}
