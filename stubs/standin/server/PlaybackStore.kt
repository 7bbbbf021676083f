/*
 * Stand-in for the video platform behind the app's REST server (its real playback service can't be had):
 * the playback data of an episode (its source and ad cue points, in the shape of the Brightcove playback
 * API) and its VMAP ad tag (a break at each cue point, its ad's OM verification script), a news video's playback data (its stream), an HLS playlist for that source, a live channel's playback data and its sliding live playlist, and the positions the app posts, kept per profile and episode (an account's videos with one are its bookmarks).
 */
package standin.server

import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

class PlaybackStore {
    private val positions = ConcurrentHashMap<String, Long>()

    /** Keeps [seconds] as the position of [videoId] for [profileId]. */
    fun save(profileId: String, videoId: String, seconds: Long) {
        positions["$profileId/$videoId"] = seconds
    }

    /** The last position posted for [videoId] by [profileId], in seconds; null when none was. */
    fun position(profileId: String, videoId: String): Long? = positions["$profileId/$videoId"]

    /** The videos that any of [profileIds] has posted a position for. */
    fun videoIds(profileIds: Collection<String>): List<String> =
        positions.keys.filter { it.substringBefore('/') in profileIds }.map { it.substringAfter('/') }.distinct()

    companion object {
        /** Ad breaks fall every quarter hour of content, from the start. */
        private const val AD_BREAK_MS = 15 * 60 * 1000L
        private const val SEGMENT_SECONDS = 10L

        fun durationMs(iso: String): Long = Duration.parse(iso).toMillis()

        /** The playback data of [videoId] lasting [iso]: its HLS source under [baseUrl] and the ad cue points. */
        fun playback(videoId: String, name: String, iso: String, baseUrl: String): Map<String, Any?> {
            val duration = durationMs(iso)
            val cuePoints = (0 until duration step AD_BREAK_MS).map { mapOf("name" to "ad-${it / AD_BREAK_MS}", "type" to "AD", "time" to it / 1000.0) }
            return mapOf(
                "id" to videoId, "name" to name, "duration" to duration,
                "sources" to listOf(mapOf("src" to "$baseUrl/content/video/$videoId/master.m3u8", "type" to "application/x-mpegURL",
                    "vmap" to "$baseUrl/content/video/$videoId/vmap.xml")),
                "cue_points" to cuePoints
            )
        }

        /**
         * The VMAP ad tag of [videoId] lasting [iso]: a break at each ad cue point, each with one 15 s in-line VAST ad
         * whose AdVerifications extension names an Open Measurement script under [baseUrl].
         */
        fun vmap(videoId: String, iso: String, baseUrl: String): String {
            val text = StringBuilder("""<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">""")
            for (at in 0 until durationMs(iso) step AD_BREAK_MS) {
                val n = at / AD_BREAK_MS
                val offset = if (n == 0L) "start" else Duration.ofMillis(at).let { "%02d:%02d:%02d.000".format(it.toHours(), it.toMinutesPart(), it.toSecondsPart()) }
                text.append("""<vmap:AdBreak timeOffset="$offset" breakType="linear" breakId="break-$n"><vmap:AdSource id="source-$n">""" +
                    """<vmap:VASTAdData><VAST version="3.0"><Ad id="$videoId-ad-$n"><InLine><Creatives><Creative><Linear>""" +
                    """<Duration>00:00:15</Duration></Linear></Creative></Creatives><Extensions><Extension type="AdVerifications">""" +
                    """<AdVerifications><Verification vendor="standin-om"><JavaScriptResource apiFramework="omid">""" +
                    """<![CDATA[$baseUrl/content/omid/verification.js]]></JavaScriptResource></Verification></AdVerifications>""" +
                    """</Extension></Extensions></InLine></Ad></VAST></vmap:VASTAdData></vmap:AdSource></vmap:AdBreak>""")
            }
            return text.append("</vmap:VMAP>").toString()
        }

        /** The playback data of live channel (or live episode) [channelId]: its live HLS source under [baseUrl]; a live stream has no duration. */
        fun livePlayback(channelId: String, name: String, baseUrl: String): Map<String, Any?> = mapOf(
            "id" to "live-$channelId", "name" to name, "duration" to 0,
            "sources" to listOf(mapOf("src" to "$baseUrl/content/live/$channelId/master.m3u8", "type" to "application/x-mpegURL")),
            "cue_points" to emptyList<Any>()
        )

        /** A live media playlist of [channelId] at [nowMs]: the last minute in segments of ten seconds, no end. */
        fun livePlaylist(channelId: String, nowMs: Long): String {
            val sequence = nowMs / 1000 / SEGMENT_SECONDS
            val text = StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:$SEGMENT_SECONDS\n#EXT-X-MEDIA-SEQUENCE:${sequence - 5}\n")
            for (n in sequence - 5..sequence) text.append("#EXTINF:$SEGMENT_SECONDS.0,\n$channelId/$n.ts\n")
            return text.toString()
        }

        /** A VOD media playlist of [iso] in segments of ten seconds. */
        fun playlist(videoId: String, iso: String): String {
            val seconds = durationMs(iso) / 1000
            val text = StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:$SEGMENT_SECONDS\n#EXT-X-PLAYLIST-TYPE:VOD\n")
            for (start in 0 until seconds step SEGMENT_SECONDS) {
                text.append("#EXTINF:${minOf(SEGMENT_SECONDS, seconds - start)}.0,\n$videoId/${start / SEGMENT_SECONDS}.ts\n")
            }
            return text.append("#EXT-X-ENDLIST\n").toString()
        }

        /**
         * The playback data of news video [videoId] as the content service gives it (the stream the app picks,
         * under "dash", its type and whether ads are inserted in it): here its HLS source under [baseUrl].
         */
        fun newsPlayback(videoId: String, baseUrl: String): Map<String, Any?> = mapOf(
            "streaming" to mapOf("dash" to mapOf("type" to "vod", "url" to "$baseUrl/content/video/$videoId/master.m3u8", "dai" to false))
        )
    }
}
