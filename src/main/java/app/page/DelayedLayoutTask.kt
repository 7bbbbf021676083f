package app.page

/**
 * Lays the page out again once its list has a size (tablet show pages).
 */
class DelayedLayoutTask(private val controller: PageController) : Runnable {
    override fun run() {
        controller.view?.requestLayout()
    }
}
