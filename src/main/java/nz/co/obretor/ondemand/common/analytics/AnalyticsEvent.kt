/*
 * Defines a closed set of trackable user and playback events. Each event is a singleton that
 * carries two names for the same event: action, a short camelCase or snake_case label, and
 * analyticsName, a snake_case label. Because the class is sealed, a when expression over an
 * AnalyticsEvent can be exhaustive without an else branch. Adding an object makes such expressions
 * fail to compile until the new case is handled.
 */
package nz.co.obretor.ondemand.common.analytics

/**
 * Every subtype is an object, so there is exactly one instance per event and instances compare by
 * identity.
 */
sealed class AnalyticsEvent(val action: String, val analyticsName: String) {
    /**
     * The first three events map a camelCase action such as moreLink to a differently worded
     * snake_case name, click_more.
     */
    object ClickMore : AnalyticsEvent(action = "moreLink", analyticsName = "click_more")
    object ClickPageLink : AnalyticsEvent(action = "followPageLink", analyticsName = "click_page_link")
    object ClickContentLink : AnalyticsEvent(action = "followContentLink", analyticsName = "click_content_link")
    /**
     * From onboarding through the profile events, both names are identical strings.
     */
    object OnboardingSuccess : AnalyticsEvent(action = "onboarding_success", analyticsName = "onboarding_success")
    object OnboardingDeclined : AnalyticsEvent(action = "onboarding_declined", analyticsName = "onboarding_declined")
    object ProfileSuccess : AnalyticsEvent(action = "profile_success", analyticsName = "profile_success")
    object ProfileDelete : AnalyticsEvent(action = "profile_delete", analyticsName = "profile_delete")
    object ProfileStart : AnalyticsEvent(action = "profile_start", analyticsName = "profile_start")
    object ProfileSwitch : AnalyticsEvent(action = "profile_switch", analyticsName = "profile_switch")
    /**
     * The playback events often add a video_ prefix to a short action, such as pause and
     * video_pause, while captions use on and click_captions_on. Neither name can be derived from
     * the other by a fixed rule.
     */
    object Abandon : AnalyticsEvent(action = "abandon", analyticsName = "video_abandon")
    object Completed : AnalyticsEvent(action = "completed", analyticsName = "video_complete")
    object CaptionsOn : AnalyticsEvent(action = "on", analyticsName = "click_captions_on")
    object CaptionsOff : AnalyticsEvent(action = "off", analyticsName = "click_captions_off")
    object Pause : AnalyticsEvent(action = "pause", analyticsName = "video_pause")
    object Unpause : AnalyticsEvent(action = "unpause", analyticsName = "video_unpause")
    object Play : AnalyticsEvent(action = "play", analyticsName = "video_play")
    object IterableMsgShown : AnalyticsEvent(action = "iterable_msg_shown", analyticsName = "iterable_msg_shown")
    object IterableMsgRedirect : AnalyticsEvent(action = "iterable_msg_redirect", analyticsName = "iterable_msg_redirect")
    object AdEnded : AnalyticsEvent(action = "", analyticsName = "video_ad_ended")
    object AdStarted : AnalyticsEvent(action = "", analyticsName = "video_ad_started")
    object ScrubManualStarted : AnalyticsEvent(action = "", analyticsName = "video_scrub_manual_started")
    object ScrubManualEnded : AnalyticsEvent(action = "", analyticsName = "video_scrub_manual_ended")
    object ScrubManual : AnalyticsEvent(action = "scrubManual", analyticsName = "")
    object ScrubJump : AnalyticsEvent(action = "scrubJump", analyticsName = "video_scrub_jump")
    object ScrubDoubleTap : AnalyticsEvent(action = "scrubDoubleTap", analyticsName = "video_scrub_double_tap")
    object LoginStart : AnalyticsEvent(action = "login_start", analyticsName = "login_start")
    object LoginSuccess : AnalyticsEvent(action = "login_success", analyticsName = "login_success")
    object RegistrationStart : AnalyticsEvent(action = "registration_start", analyticsName = "registration_start")
    object RegistrationSuccess : AnalyticsEvent(action = "registration_success", analyticsName = "registration_success")
    object AccountDelete : AnalyticsEvent(action = "", analyticsName = "account_delete")
    /**
     * Picture-in-picture events keep uppercase PIP in the action but use lowercase pip in the
     * analyticsName.
     */
    object OpenPip : AnalyticsEvent(action = "openPIP", analyticsName = "video_open_pip")
    object ClosePip : AnalyticsEvent(action = "closePIP", analyticsName = "video_close_pip")
    object ResendVerificationEmail : AnalyticsEvent(action = "resend_verification_email", analyticsName = "resend_verification_email")
}
