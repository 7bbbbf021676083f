package nz.co.obretor.ondemand.model

import app.presenter.AnalyticsParams
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module

/**
 * One row of tiles on a page: a module's title and its items, and the presenter its analytics come
 * from. An EPG belt lists the programmes of a channel schedule.
 */
open class Belt @JvmOverloads constructor(val module: Module? = null, val presenter: AnalyticsParams? = null) {

    var isEpg = false

    /**
     * The page the belt was built from.
     */
    var beltPath: String? = null
        private set

    val title: String?
        get() = module?.title

    val items: List<ContentLink>
        get() = module?.items.orEmpty()

    fun setBeltPath(path: String?) {
        beltPath = path
    }
}
