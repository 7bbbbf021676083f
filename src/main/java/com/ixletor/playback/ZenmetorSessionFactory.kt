/*
 * Stateless conversions between React Native bridge values and the video SDK's player, ad, track
 * and metadata types, plus helpers that build a player from a config map and send player events to
 * JavaScript. Most readers treat a missing or null key as absent and fall back to null, an empty
 * value or a default. mediaURL and promo contentId are required and throw when missing.
 * playerBuilder ends with applyCommonConfig. withTracking registers heartbeat and bookmark
 * managers in caller-owned maps keyed by player id, and emitPlayerEvent stamps each payload with
 * that id.
 */
package com.ixletor.playback

import com.facebook.react.bridge.Arguments
import ads.AdBreak
import ads.AdBreakPlayer
import android.graphics.Bitmap
import android.util.Base64
import bookmark.BookmarkManager
import bookmark.BookmarkSettings
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableType
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.ixletor.vstb7.platform.model.ConsumptionType
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.player.ad.IMAAdRenderingConfiguration
import com.ixletor.vstb7.player.promo.Promo
import cuepoint.AdCuePoint
import errors.Error
import heartbeat.HeartbeatManager
import media.ContentMetadata
import media.ContentSource
import media.MediaMetadata
import media.MediaType2
import media.PlayerState
import media.PlayerTrack
import media.StreamTimelineEvent
import media.StreamTimelineMetadata
import media.SuggestedAction
import media.TrackRole
import mediatailor.AvailSuppressionMode
import mediatailor.LogMode
import mediatailor.OverlayAvails
import player.AdPlayer
import player.AudioLanguage
import player.ComposablePlayer
import player.PlayerBuilder
import player.PlayerFactory
import promo.PromoConfiguration
import java.io.ByteArrayOutputStream
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import media.PlaylistItem
import com.facebook.react.bridge.ReadableMap
import com.ixletor.vstb7.platform.model.PlaybackMode
import config.BroadpeakConfig

/**
 * Maps the values that JavaScript hands the native modules into the video SDK's types.
 */
object ZenmetorSessionFactory {

    /** The content mode of a bookmark ("LIVE", "RESTART", "CATCHUP", "LIVE360"); null for any other name. */
    fun toMode(mode: String): PlaybackMode? = PlaybackMode.values().firstOrNull { it.name == mode }

    /** A content mode as JavaScript spells it, in any case ("live", "Catchup", ...). */
    fun parseMode(mode: String): PlaybackMode? = toMode(mode.uppercase(java.util.Locale.ROOT))

    /** A queue item as JavaScript sees it: its id, stream, format, start position and metadata. */
    fun mediaItemToMap(item: PlaylistItem): WritableMap = Arguments.createMap().apply {
        putString("id", item.id)
        putString("mediaURL", item.contentUrl)
        putString("mediaType", item.mediaType.name)
        putDouble("startPositionMs", item.startPositionMs.toDouble())
        // Metadata values go through putString, so JavaScript receives every one as a string.
        putMap("metadata", Arguments.createMap().also { m -> item.metadata.forEach { (k, v) -> m.putString(k, v) } })
    }

    /** The Broadpeak session settings from JavaScript's config; null without an analytics address or CDN host. */
    fun create(config: ReadableMap, reactContext: ReactContext): BroadpeakConfig? {
        // Null and missing keys both count as absent.
        fun string(key: String) = if (config.hasKey(key) && !config.isNull(key)) config.getString(key) else null
        val analytics = string("analyticsAddress")
        val nanoCdn = string("nanoCDNHost")
        // Either value alone is enough; only when both are absent is there no config.
        if (analytics == null && nanoCdn == null) return null
        // options is copied as a plain map, empty when absent.
        val options = if (config.hasKey("options")) config.getMap("options")?.toHashMap().orEmpty() else emptyMap()
        return BroadpeakConfig(analytics, nanoCdn, string("broadpeakDomainNames"), string("uuid"), options)
    }

    private fun ReadableMap.str(key: String) = if (hasKey(key) && !isNull(key)) getString(key) else null
    private fun ReadableMap.bool(key: String) = hasKey(key) && !isNull(key) && getBoolean(key)

    /** A bitmap as a base64 PNG; null without one. */
    fun encodeImage(bitmap: Bitmap?): String? = bitmap?.let {
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 100 has no effect.
        it.compress(Bitmap.CompressFormat.PNG, 100, out)
        // NO_WRAP keeps the base64 text on one line.
        Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Every value is turned into text; null values become empty strings and nested maps their
     * toString form.
     */
    fun toMap(map: ReadableMap): Map<String, String>? = map.toHashMap().mapValues { it.value?.toString() ?: "" }

    /**
     * Non-string elements are skipped, so later elements move to lower indexes.
     */
    fun toStringArray(array: ReadableArray): Array<String>? =
        (0 until array.size()).mapNotNull { if (array.getType(it) == ReadableType.String) array.getString(it) else null }.toTypedArray()

    fun toMediaMetadata(map: ReadableMap) = MediaMetadata(map.str("title"), map.str("subtitle"), map.str("artworkURL"),
        map.getMap("extras")?.let { toMap(it) }.orEmpty())

    /**
     * Matched by enum name ignoring case; unknown names give null.
     */
    fun toMediaType(mediaType: String): MediaType? = MediaType.values().firstOrNull { it.name.equals(mediaType, true) }

    /**
     * A null type matches nothing and gives null.
     */
    fun toConsumptionType(type: String?): ConsumptionType? = ConsumptionType.values().firstOrNull { it.name.equals(type, true) }

    /** A queue item from JavaScript: its stream, format, id, start position and metadata. */
    fun toPlaylistItem(map: ReadableMap): PlaylistItem {
        // A missing mediaURL throws IllegalArgumentException.
        val url = requireNotNull(map.str("mediaURL")) { "mediaURL is required" }
        // An unknown or missing mediaType becomes DASH; the id falls back to contentID and then to
        // the URL, so every item has an id.
        return PlaylistItem(url, map.str("mediaType")?.let { t -> MediaType2.values().firstOrNull { it.name.equals(t, true) } } ?: MediaType2.DASH,
            map.str("id") ?: map.str("contentID") ?: url, map.getMap("metadata")?.let { toMap(it) }.orEmpty(),
            if (map.hasKey("startPositionMs")) map.getDouble("startPositionMs").toLong() else 0L)
    }

    fun contentSource(config: ReadableMap, mediaURL: String) = ContentSource(mediaURL, config.str("contentID"), config.str("videoID"))

    /**
     * The role matches ignoring case and is null when unknown.
     */
    fun toAudioLanguage(map: ReadableMap) = AudioLanguage(map.str("language") ?: "",
        map.str("role")?.let { r -> TrackRole.values().firstOrNull { it.name.equals(r, true) } }, map.str("label"))

    fun trackToMap(track: PlayerTrack): WritableMap = Arguments.createMap().apply {
        putString("id", track.id()); putString("type", track.type().name); putString("language", track.language())
        putString("label", track.label()); putString("role", track.role()?.name); putInt("bitrate", track.bitrate())
        putString("mimeType", track.contentType())
    }

    /**
     * Unlike toAudioLanguage, type and role must match enum names exactly, so lowercase names fall
     * back to UNKNOWN and to no role.
     */
    fun toPlayerTrack(map: ReadableMap): PlayerTrack = PlayerTrack.Builder(
        map.str("type")?.let { t -> PlayerTrack.Type.values().firstOrNull { it.name == t } } ?: PlayerTrack.Type.UNKNOWN)
        .id(map.str("id") ?: "").language(map.str("language") ?: "").label(map.str("label") ?: "")
        .roles(listOfNotNull(map.str("role")?.let { r -> TrackRole.values().firstOrNull { it.name == r } }))
        .bitrate(if (map.hasKey("bitrate")) map.getInt("bitrate") else -1).contentType(map.str("mimeType") ?: "").build()

    fun cuePointToMap(cuePoint: AdCuePoint): WritableMap = Arguments.createMap().apply {
        putString("id", cuePoint.id); putDouble("startTimeOffsetMs", cuePoint.startTimeOffsetMs)
        // A null isSkippable counts as false.
        putDouble("durationMs", cuePoint.durationMs); putBoolean("isSkippable", cuePoint.isSkippable == true)
    }

    fun errorToMap(error: Error): WritableMap = Arguments.createMap().apply {
        putInt("code", error.errorCode); putString("description", error.description)
        // The context key is added only when present.
        error.contextDescription?.let { putString("context", it) }
    }

    /** The player settings every player takes, from JavaScript's player config. */
    fun applyCommonConfig(builder: PlayerBuilder, config: ReadableMap): PlayerBuilder = builder.apply {
        // Metadata values are turned into text by toMap.
        config.getMap("metadata")?.let { setMetadata(toMap(it).orEmpty()) }
        // Fractions of a millisecond are dropped.
        if (config.hasKey("seekIncrementMs")) setSeekIncrementMs(config.getDouble("seekIncrementMs").toLong())
    }

    /** The content player's builder from JavaScript's player config. */
    fun playerBuilder(config: ReadableMap): PlayerBuilder = PlayerBuilder().apply {
        // Throws IllegalArgumentException without a mediaURL, before any other setting is made.
        val url = requireNotNull(config.str("mediaURL")) { "mediaURL is required" }
        setMediaUrl(url)
        // Unknown media types are skipped and leave the builder's own setting.
        config.str("mediaType")?.let { t -> toMediaType(t)?.let { setMediaType(it) } }
        config.str("drmLicenseURL")?.let { setDrmLicenseUrl(it) }
        // drmType must be an exact enum name; other text makes valueOf throw
        // IllegalArgumentException.
        config.str("drmType")?.let { setDrmType(DrmType.valueOf(it)) }
        // Missing or null counts as false.
        setRepeatPlayback(config.bool("repeatPlaybackOnStreamEnd"))
        config.str("preferredSubtitleLanguage")?.let { setPreferredSubtitleLanguage(it) }
        config.getMap("preferredAudioLanguage")?.let { setPreferredAudioLanguage(toAudioLanguage(it)) }
        config.getArray("preferredMimeTypes")?.let { a -> toStringArray(a)?.let { setPreferredMimeTypes(it) } }
        // The content source reuses the same URL with the config's contentID and videoID.
        setContentSource(contentSource(config, url))
        applyCommonConfig(this, config)
    }

    /** An audio-only stream's player. */
    fun createAudioPlayer(config: ReadableMap, reactContext: ReactContext): AdPlayer =
        playerBuilder(config).build(reactContext.applicationContext)

    /** A Triton radio stream's player, whose ads the station inserts (none known ahead). */
    fun createTritonPlayer(config: ReadableMap, reactContext: ReactContext) = AdBreakPlayer(createAudioPlayer(config, reactContext))

    /**
     * The five integers fill the reader's error-code slots in order; missing timing keys stay null
     * in the rendering configuration.
     */
    fun adRenderingConfiguration(config: ReadableMap) = AdPackageConfigReader.read(config, 400, 102, 302, 500, 203).let {
        IMAAdRenderingConfiguration(it.playAdsAfterTimeSeconds, it.focusSkipButtonWhenAvailable, it.loadVideoTimeoutMs)
    }

    /**
     * True only for a non-empty promos array.
     */
    fun isPromoEnabled(config: ReadableMap) = config.getArray("promos")?.let { it.size() > 0 } ?: false

    /**
     * Each promo needs a contentId (it throws otherwise) and numeric duration, start and end;
     * catalogType defaults to "promo" and a missing skipOffset becomes -1.
     */
    fun promoConfiguration(config: ReadableMap) = PromoConfiguration(config.getArray("promos")?.let { a ->
        (0 until a.size()).mapNotNull { a.getMap(it) }.map { m ->
            Promo(requireNotNull(m.str("contentId")), m.str("catalogType") ?: "promo", m.getDouble("duration"),
                m.getDouble("start"), m.getDouble("end"), m.bool("skippable"),
                if (m.hasKey("skipOffset")) m.getDouble("skipOffset") else -1.0, m.str("title"))
        }
    }.orEmpty())

    /**
     * Heartbeat (with a "heartbeatToken") and bookmarks (with a "bookmarkEndpointUrl" and a "contentID") for a
     * player, kept by player id; the player comes back composed, as the app holds it.
     */
    fun withTracking(config: ReadableMap, player: AdPlayer, playerId: Int,
                     heartbeats: MutableMap<Int, HeartbeatManager>, bookmarks: MutableMap<Int, BookmarkManager>): AdPlayer {
        // A new manager replaces any earlier one stored under the same player id.
        config.str("heartbeatToken")?.let { heartbeats[playerId] = HeartbeatManager(player, it) }
        val endpoint = config.str("bookmarkEndpointUrl")
        val contentId = config.str("contentID")
        // Bookmarks need both an endpoint and a content id; the live mode is parsed ignoring case
        // and is null when unrecognised.
        if (endpoint != null && contentId != null) {
            bookmarks[playerId] = BookmarkManager(player, BookmarkSettings(endpoint), contentId, config.str("seasonID"),
                config.str("episodeID"), config.str("livePlaybackMode")?.let { parseMode(it) }, config.str("contentType"))
        }
        // The managers were given the player before composition.
        return PlayerFactory.compose(player)
    }

    /** RPC mode: the ad-composed player's breaks as the config lists them ("rpcCuePoints": start and duration in ms). */
    fun enableRpcMode(config: ReadableMap, reactContext: ReactContext, player: ComposablePlayer, playerId: Int) {
        // Only a composed player wrapping an AdBreakPlayer takes these breaks; any other player is
        // left as it is.
        val target = player.wrappedPlayer() as? AdBreakPlayer ?: return
        // A break without an id is named from the player id and its index, e.g. rpc-3-0 for player
        // 3's first break.
        config.getArray("rpcCuePoints")?.let { a ->
            target.addBreaks((0 until a.size()).mapNotNull { a.getMap(it) }.mapIndexed { i, m ->
                AdBreak(m.str("id") ?: "rpc-$playerId-$i", m.getDouble("startTimeOffsetMs"), m.getDouble("durationMs"), 1)
            })
        }
    }

    /** Emits [eventName] to JavaScript with [payload], stamped with the player id. */
    fun emitPlayerEvent(reactContext: ReactContext, eventName: String, payload: WritableMap, playerId: Int) {
        // Changes the caller's payload; playerID overwrites any value already under that key.
        payload.putInt("playerID", playerId)
        // Goes through the device-wide event emitter, so any JavaScript listener for this event
        // name receives it.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, payload)
    }

    fun stateChangePayload(state: PlayerState, error: Error?, extras: Map<String, Any?>): WritableMap = Arguments.createMap().apply {
        // The state goes as its enum name in lower case.
        putString("state", playbackStateName(state))
        error?.let { putMap("error", errorToMap(it)) }
        // Every number is sent as a double, and objects other than booleans and numbers as their
        // toString text.
        extras.forEach { (k, v) ->
            when (v) {
                is Boolean -> putBoolean(k, v)
                is Number -> putDouble(k, v.toDouble())
                null -> putNull(k)
                else -> putString(k, v.toString())
            }
        }
    }

    /**
     * Upper-casing before valueOf accepts any case; unknown names throw IllegalArgumentException.
     */
    fun toStreamTimelineEvent(event: String) = StreamTimelineEvent.valueOf(event.uppercase(java.util.Locale.ROOT))
    fun toSuggestedAction(action: String) = SuggestedAction.valueOf(action.uppercase(java.util.Locale.ROOT))
    fun toStreamTimelineMetadata(map: ReadableMap) = StreamTimelineMetadata(toMap(map).orEmpty())

    fun streamInformationToMap(metadata: ContentMetadata, isLive: Boolean): WritableMap = Arguments.createMap().apply {
        putString("url", metadata.url); putString("format", metadata.format); putBoolean("isLive", isLive)
        // Duration and availability start go as doubles.
        putDouble("durationMs", metadata.durationMs.toDouble()); putDouble("availabilityStartTimeMs", metadata.availabilityStartTimeMs.toDouble())
    }

    fun toOverlayAvails(value: String): OverlayAvails? = OverlayAvails.values().firstOrNull { it.name.equals(value, true) }
    fun toAvailSuppressionMode(value: String): AvailSuppressionMode? = AvailSuppressionMode.values().firstOrNull { it.name.equals(value, true) }
    /**
     * A null value gives null.
     */
    fun toLogMode(value: String?): LogMode? = LogMode.values().firstOrNull { it.name.equals(value, true) }

    /** A Cast item's metadata as JavaScript reads it: its title, subtitle, series, season, episode and image. */
    fun fromMediaMetadata(metadata: com.google.android.gms.cast.MediaMetadata): Map<String, Any?> = buildMap {
        // Only keys the metadata contains are read, so absent fields are null instead of defaults.
        fun str(key: String) = if (metadata.containsKey(key)) metadata.getString(key) else null
        fun int(key: String) = if (metadata.containsKey(key)) metadata.getInt(key) else null
        put("title", str(com.google.android.gms.cast.MediaMetadata.KEY_TITLE))
        put("subtitle", str(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE))
        put("seriesTitle", str(com.google.android.gms.cast.MediaMetadata.KEY_SERIES_TITLE))
        put("seasonNumber", int(com.google.android.gms.cast.MediaMetadata.KEY_SEASON_NUMBER))
        put("episodeNumber", int(com.google.android.gms.cast.MediaMetadata.KEY_EPISODE_NUMBER))
        // Only the first image's URL is used.
        put("imageUrl", metadata.images.firstOrNull()?.url?.toString())
        put("mediaType", metadata.mediaType)
    }

    /** A companion banner's cue point from JavaScript: its VAST or VMAP document. */
    fun parseAdCuePoint(map: ReadableMap) = CompanionCuePoint(map.str("id"), map.str("vastXml"), map.str("vmapXml"))
}

/** A cue point's companion ad content: its VAST or VMAP document. */
data class CompanionCuePoint(val id: String?, val vastXml: String?, val vmapXml: String?)

/** A player state as JavaScript names it. */
fun playbackStateName(state: PlayerState): String = state.name.lowercase(java.util.Locale.ROOT)

/** A recommendation action as JavaScript names it (null for none). */
fun actionName(action: model.RecommendationAction?): String? = action?.name?.lowercase(java.util.Locale.ROOT)

/** A media type as JavaScript names it. */
fun mediaTypeName(type: MediaType2): String = type.name
