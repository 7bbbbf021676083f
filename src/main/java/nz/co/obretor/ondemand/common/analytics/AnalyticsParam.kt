/*
 * Names the parameters attached to analytics events. Each known parameter is a singleton holding a
 * source key, mostly camelCase, and the snake_case analyticsName used when reporting. Strings from
 * elsewhere become parameters through fromKey, which scans the sealed subtypes by reflection. When
 * nothing matches, it falls back to UnknownParameter, so an unrecognised key still yields a usable
 * parameter whose name is derived from the key. Known parameters compare by identity, while
 * UnknownParameter compares by its raw key.
 */
package nz.co.obretor.ondemand.common.analytics

sealed class AnalyticsParam(val key: String, val analyticsName: String) {
    object Category : AnalyticsParam("category", "category")
    object CategoryName : AnalyticsParam("categoryName", "category_name")
    /**
     * The key starts with a capital letter while the name is lowercase. Because fromKey compares
     * case-sensitively, both "Resume" and "resume" resolve to this object, but "RESUME" becomes an
     * UnknownParameter.
     */
    object Resume : AnalyticsParam("Resume", "resume")
    object CaptionsEnabled : AnalyticsParam("captionsEnabled", "captions_enabled")
    object CaptionsAvailable : AnalyticsParam("captionsAvailable", "captions_available")
    object Duration : AnalyticsParam("Duration", "duration")
    object Endpoint : AnalyticsParam("endpoint", "endpoint")
    object EndpointDetail : AnalyticsParam("endpointDetail", "endpoint_detail")
    object SlotName : AnalyticsParam("slotName", "slot_name")
    object ModuleName : AnalyticsParam("moduleName", "module_name")
    object ClientId : AnalyticsParam("clientID", "client_id")
    object ShowId : AnalyticsParam("showID", "show_id")
    object VideoId : AnalyticsParam("videoID", "video_id")
    object SmartWatch2 : AnalyticsParam("smartWatch", "smart_watch")
    object Environment : AnalyticsParam("environment", "environment")
    object HitTimestamp : AnalyticsParam("hitTimestamp", "hit_timestamp")
    object EventCategory : AnalyticsParam("eventCategory", "")
    /**
     * The analyticsName here is not the snake_case form of the key: sessionID reports under a
     * prefixed name rather than session_id.
     */
    object SessionId : AnalyticsParam("sessionID", "tvnz_session_id")
    object MemberId : AnalyticsParam("memberID", "member_id")
    object ModulePosition : AnalyticsParam("modulePosition", "module_position")
    object ItemPosition : AnalyticsParam("itemPosition", "item_position")
    object Cast : AnalyticsParam("cast", "cast")
    object CurrentPlayheadSeconds : AnalyticsParam("currentPlayheadSeconds", "current_playhead_seconds")
    object EventSchema : AnalyticsParam("eventSchema", "event_schema")
    object ScreenName : AnalyticsParam("screenName", "screen_name")
    object Path2 : AnalyticsParam("path", "path")
    object FirebaseSessionId : AnalyticsParam("firebaseSessionID", "firebasesdk_session_id")
    object FirebaseAppInstanceId : AnalyticsParam("firebaseAppInstanceID", "firebasesdk_app_instance_id")
    object SimulcastDuration : AnalyticsParam("simulcastDuration", "simulcast_duration")
    object SimulcastName : AnalyticsParam("simulcastName", "simulcast_name")
    object LoggedInStatus : AnalyticsParam("loggedInStatus", "logged_in_status")
    object Avatar : AnalyticsParam("avatar", "")
    object Cta : AnalyticsParam("cta", "cta")

    /**
     * The derived name has spaces replaced and is lowercased with Locale.ROOT, so "Watch Time"
     * becomes "watch_time". Equality and hash use rawKey alone, so two wrappers of the same key are
     * interchangeable in sets and maps.
     */
    class UnknownParameter(val rawKey: String) : AnalyticsParam(rawKey, rawKey.replace(" ", "_").lowercase()) {

        // Renders as, for example, UNKNOWN_PARAMETER(key=Watch Time), showing the raw key rather
        // than the derived name.
        override fun toString(): String {
            return "UNKNOWN_PARAMETER(key=" + rawKey + ")"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // An UnknownParameter never equals a known object, even one whose key matches rawKey.
            // fromKey avoids building one for a known key because it returns the matching object
            // first.
            if (other !is UnknownParameter) return false

            if (rawKey != other.rawKey) return false

            return true
        }

        override fun hashCode(): Int {
            // Hashing rawKey alone keeps hashCode consistent with equals, which compares nothing
            // else.
            return rawKey.hashCode()
        }
    }

    /**
     * Objects declared after the nested class are still sealed subclasses, so fromKey finds them
     * regardless of where they sit in the class body.
     */
    object AddKidsShortcut : AnalyticsParam("addKidsShortcut", "add_kids_shortcut")
    object VideoStreamType: AnalyticsParam("videoStreamType", "video_stream_type")
    object SourceLocation: AnalyticsParam("sourceLocation", "source_location")

    companion object {
        // Matches either the key or the analytics name of a known parameter, else wraps the key as unknown.
        fun fromKey(key: String): AnalyticsParam = AnalyticsParam::class.sealedSubclasses
            .mapNotNull { it.objectInstance }
            .firstOrNull { (it.key == key) || (it.analyticsName == key) } ?: UnknownParameter(key)
    }
}
