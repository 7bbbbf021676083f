package nz.co.obretor.ondemand.events

/**
 * Asks the player's screen to enter ([fullscreen] true) or leave fullscreen.
 */
class FullscreenEvent(@JvmField val fullscreen: Boolean)
