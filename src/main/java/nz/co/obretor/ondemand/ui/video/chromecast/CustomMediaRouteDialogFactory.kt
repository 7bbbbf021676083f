package nz.co.obretor.ondemand.ui.video.chromecast

import androidx.mediarouter.app.MediaRouteDialogFactory

/**
 * The one dialog factory that every cast route button and action provider of the app is given.
 */
object CustomMediaRouteDialogFactory : MediaRouteDialogFactory() {

    /** The factory itself, as Java-style callers name it. */
    val INSTANCE: CustomMediaRouteDialogFactory
        get() = this
}
