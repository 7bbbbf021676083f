package ondemand.showtabs

/**
 * Told by the season tabs of an episode list which list was chosen; gives the one shown.
 */
interface TabSelectionListener {
    fun select(tabHref: String)
    fun currentHref(): String?
}
