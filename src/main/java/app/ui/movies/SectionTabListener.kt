package app.ui.movies

/**
 * Told by a show's section tabs when they are laid out and when a section is chosen. The header
 * reports through onHeaderLaidOut/onTabSelected, which lead to onSectionReady/onSectionSelected.
 */
interface SectionTabListener {
    fun onSectionReady(adapter: MovieSectionHeaderItem)
    fun onSectionSelected(href: String)

    fun onHeaderLaidOut(adapter: MovieSectionHeaderItem) = onSectionReady(adapter)

    fun onTabSelected(href: String) = onSectionSelected(href)
}
