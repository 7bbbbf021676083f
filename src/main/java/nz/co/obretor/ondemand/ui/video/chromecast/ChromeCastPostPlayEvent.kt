package nz.co.obretor.ondemand.ui.video.chromecast

/**
 * Whether the cast device offers the next episode, as [ChromecastMediator] reports it.
 */
sealed class ChromeCastPostPlayEvent {

    /** The next episode is ready to play; the mini controller offers it. */
    data class ShowPostPlay(val title: String?, val coverImageUrl: String?) : ChromeCastPostPlayEvent()

    /** No next episode is offered. */
    object HidePostPlay : ChromeCastPostPlayEvent()
}
