package events

/**
 * Posted when a page screen becomes visible (or hidden) again, so that it can refresh.
 */
class PageVisibleEvent(val visible: Boolean)
