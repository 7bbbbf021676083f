package nz.co.obretor.ondemand.play.model.embedded

/**
 * The concrete ShowVideoList that ShowVideoListGsonAdapter reads a list into (reading
 * ShowVideoList itself would call the adapter again), as BasicPage is for Page.
 */
class BasicEmbeddedCollection : ShowVideoList()
