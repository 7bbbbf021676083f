package appversion

/**
 * Posted when a tab row of a page is used, so that the page scrolls the tabs into view.
 */
class TabScrollEvent
