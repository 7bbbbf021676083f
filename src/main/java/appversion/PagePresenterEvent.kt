package appversion

import nz.co.obretor.ondemand.play.ui.page.PageFragment

/**
 * Posted when a page screen is detached, with the presenter it leaves behind.
 */
class PagePresenterEvent(val presenter: PageFragment)
