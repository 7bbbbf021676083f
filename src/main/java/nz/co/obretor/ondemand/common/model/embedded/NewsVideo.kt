package nz.co.obretor.ondemand.common.model.embedded

/**
 * A news video (embedded type "newsVideo").
 */
class NewsVideo : BaseVideo()
