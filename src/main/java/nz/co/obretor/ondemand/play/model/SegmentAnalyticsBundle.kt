/*
 * Gson model of a segment analytics bundle, with companion lookups that each pick one bundle from
 * a list. Each lookup walks the list in order and returns the first match, or null if nothing
 * matches. findDefaultBundle looks for a screen or page bundle. findBundleByType matches the type
 * exactly. Both findEventBundle overloads end in the string overload, which matches track bundles
 * by event name.
 */
package nz.co.obretor.ondemand.play.model



import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.AnalyticsEventBundle
import com.welveza.core4.extensions.isNotNullOrEmpty
import com.google.gson.annotations.SerializedName

class SegmentAnalyticsBundle : BaseAnalyticsBundle(), AnalyticsEventBundle {

    /**
     * The TYPE_ values are compared with a bundle's type by the lookups below; the event and
     * property constants are names that callers compare or send.
     */
    companion object {
        const val TYPE_SEGMENT_TRACK = "segment-track"
        const val TYPE_SEGMENT_SCREEN = "segment-screen"
        const val TYPE_SEGMENT_PAGE = "segment-page"

        const val EVENT_CLOSE_ADVERT = "close_advert"
        const val EVENT_JUMP_TO_LIVE = "gotoLive"
        const val EVENT_PAUSE_ADVERT = "pause_advert"
        const val EVENT_ONBOARDING_DECLINED = "onboarding_declined"
        const val EVENT_ONBOARDING_SUCCESS = "onboarding_success"
        const val EVENT_PROFILE_START = "profile_start"
        const val EVENT_PROFILE_SUCCESS = "profile_success"
        const val EVENT_PROFILE_DELETE = "profile_delete"
        const val EVENT_PROFILE_SWITCH = "profile_switch"
        const val EVENT_RESEND_VERIFICATION_EMAIL = "resend_verification_email"
        const val ITERABLE_MSG_REDIRECT = "iterable_msg_redirect"
        const val ITERABLE_MSG_SHOWN = "iterable_msg_shown"
        const val EVENT_SCRUB_AUTO = "scrubAuto"
        const val EVENT_SCRUB_MANUAL = "scrubManual"
        const val EVENT_VOICE_COMMAND = "voice_command"
        const val EVENT_VIDEO_PAUSE = "pause"
        const val EVENT_LOGIN_START = "login_start"
        const val EVENT_LOGIN_SUCCESS = "login_success"
        const val EVENT_REGISTRATION_START = "registration_start"
        const val EVENT_REGISTRATION_SUCCESS = "registration_success"
        const val EVENT_FOLLOW_LINK = "followContentLink"
        const val PROPERTY_MEMBER_ID = "memberID"

        const val EVENT_MODULE_SCROLL = "scroll"
        const val EVENT_MODULE_SCROLL_END = "scrollToEnd"
        const val EVENT_MODULE_SCROLL_JUMP_LEFT = "scrollJumpLeft"
        const val EVENT_MODULE_SCROLL_JUMP_RIGHT = "scrollJumpRight"

        @JvmStatic
        fun findDefaultBundle(bundles: List<AnalyticsBundle?>?): SegmentAnalyticsBundle? {
            bundles?.also { b ->
                if (b.size == 1 && b[0] is SegmentAnalyticsBundle) {
                    return b[0] as SegmentAnalyticsBundle
                }

                b.forEach { bun ->
                    if (bun is SegmentAnalyticsBundle
                        && (TYPE_SEGMENT_SCREEN.contentEquals(bun.type)
                                || (TYPE_SEGMENT_PAGE.contentEquals(bun.type)))
                    ) {
                        if (bun.name.isNotNullOrEmpty()) {
                            return bun
                        }
                    }
                }
            }

            return null
        }

        /**
         * The type match is exact and case-sensitive, and the bundle must also be a
         * SegmentAnalyticsBundle; the list here holds non-null elements only.
         */
        fun findBundleByType(bundleType: String, bundles: List<AnalyticsBundle>?): SegmentAnalyticsBundle? {
            bundles?.also { b ->
                b.forEach { bun ->
                    if (bundleType.contentEquals(bun.type) && bun is SegmentAnalyticsBundle) {
                        return bun
                    }
                }
            }

            return null
        }

        /**
         * Finds the track bundle of an event: v1 lists name it by the event's action, v2 lists by
         * its analyticsName.
         */
        @JvmStatic
        @JvmOverloads
        fun findEventBundle(event: AnalyticsEvent, bundles: List<AnalyticsBundle?>?, useV2: Boolean = false): SegmentAnalyticsBundle? =
            findEventBundle(if (useV2) event.analyticsName else event.action, bundles)

        @JvmStatic
        fun findEventBundle(event: String, bundles: List<AnalyticsBundle?>?): SegmentAnalyticsBundle? {
            bundles.orEmpty().forEach { b ->
                if (b is SegmentAnalyticsBundle && TYPE_SEGMENT_TRACK.contentEquals(b.type)) {
                    if (event.equals(b.event, ignoreCase = true)) {
                        return b
                    }
                }
            }

            return null
        }
    }

    @SerializedName("name")
    var name: String? = null

    @SerializedName("event")
    override var event: String = ""

    @SerializedName("properties")
    var properties: HashMap<String, String>? = null
}
