package app.presenter

import nz.co.obretor.ondemand.play.model.page.layout.Layout
import nz.co.obretor.ondemand.play.ui.page.PageFragment

/**
 * The page's layout and its presenter, shared by the trackers of all the page's slots.
 */
class PageSlotsHolder(val layout: Layout?, val presenter: PageFragment)
