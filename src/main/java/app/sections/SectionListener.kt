package app.sections

/**
 * Told by a section header when its tabs are ready and when a section is chosen.
 */
interface SectionListener {
    fun onSectionReady(adapter: SectionHeaderAdapter)
    fun onSectionSelected(href: String)
}
