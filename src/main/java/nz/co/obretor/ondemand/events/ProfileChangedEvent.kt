package nz.co.obretor.ondemand.events

/**
 * Posted when the session's profile has been set.
 */
class ProfileChangedEvent
