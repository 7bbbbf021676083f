package events

import nz.co.obretor.ondemand.common.model.ContentLink

/**
 * Posted when a tile of a row takes the focus (TV and keyboard navigation).
 */
class ItemFocusedEvent(val moduleId: String?, val link: ContentLink?)
