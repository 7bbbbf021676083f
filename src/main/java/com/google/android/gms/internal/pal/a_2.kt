package com.google.android.gms.internal.pal

import app.util3.AppPreference
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

/**
 * The app's own helpers that models and screens call through this name (not Google PAL).
 */
object a_2 {
    /**
     * The app's preferences.
     */
    @JvmStatic
    fun j(app: OnDemandApp): AppPreference = app.preferences

    @JvmStatic
    fun j(app: OnDemandApp.Companion): AppPreference = app.instance.preferences

    /**
     * Looks up a media item that an earlier answer of the content service embedded, by its href;
     * null when none was registered under it.
     */
    @JvmStatic
    fun h(service: MediaDataService.Companion, href: String?): EmbeddedItem? = service.shared.getMediaItem(href)

    /**
     * Asks for the screen: posts a navigation event to it on the app's event bus.
     */
    @JvmStatic
    fun l(event: NavigateEvent.Companion, screen: NavigateEvent.Screen, app: OnDemandApp.Companion) =
        app.postEvent(event.createFrom(screen))
}
