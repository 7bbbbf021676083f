/*
 * Holds the default observer kind that PageObserver treats as loading-state updates.
 */
package app.page

internal class PageDefaults {

    companion object {
        const val defaultKind = 0
    }

}
