package choice

/**
 * Told which row of a single-choice list was picked.
 */
interface SelectionCallback {
    fun onItemSelected(position: Int)
}
