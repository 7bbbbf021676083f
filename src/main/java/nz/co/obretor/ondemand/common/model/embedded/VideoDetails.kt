package nz.co.obretor.ondemand.common.model.embedded

import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem

/**
 * An embedded item of the content service ("newsVideoDetail" and "sportVideoDetail"); the app reads only the BaseMediaItem fields.
 */
class VideoDetails : BaseMediaItem()
