package events

/**
 * Asks the page on top to reload; posted when a refresh could not run on the page itself.
 */
class PageRefreshEvent
