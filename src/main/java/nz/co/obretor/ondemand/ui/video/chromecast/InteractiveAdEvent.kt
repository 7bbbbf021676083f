package nz.co.obretor.ondemand.ui.video.chromecast

/**
 * The state of an interactive ad playing on the cast device, as [ChromecastMediator] reports it.
 */
sealed class InteractiveAdEvent {

    /** No interactive ad has played in this session. */
    object None : InteractiveAdEvent()

    /**
     * An interactive ad is playing. hasBeenClosed is true once the user has closed
     * [InteractiveAdActivity] for this ad, so it is not opened again.
     */
    data class AdStart(val hasBeenClosed: Boolean) : InteractiveAdEvent()

    object AdPause : InteractiveAdEvent()

    object AdResume : InteractiveAdEvent()

    object AdEnd : InteractiveAdEvent()
}
