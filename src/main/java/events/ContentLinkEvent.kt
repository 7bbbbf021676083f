package events

import nz.co.obretor.ondemand.common.model.ContentLink

/**
 * Posted when a tile whose content is handled by the screen itself (a programme) is tapped.
 */
class ContentLinkEvent(val link: ContentLink)
