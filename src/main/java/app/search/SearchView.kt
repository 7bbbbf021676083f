package app.search

import search.results.SearchResult2

/**
 * What the search presenter drives: the result list (header and tiles) and the progress shown
 * while a search is in flight.
 */
interface SearchView {
    fun showResults(results: List<SearchResult2>)

    fun showProgress()

    fun hideProgress()
}
