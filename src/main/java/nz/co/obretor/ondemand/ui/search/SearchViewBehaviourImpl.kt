package nz.co.obretor.ondemand.ui.search

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.search.SearchEditorActionListener
import app.search.SearchView
import nz.co.obretor.ondemand.phone.android.R
import search.results.SearchResult2

/**
 * The search screen's views and what the presenter does with them: the query bar, the result
 * grid and the progress view. The presenter drives it through [SearchView].
 */
class SearchViewBehaviourImpl : SearchView {

    /**
     * The query bar: the text field whose text is the query. The search key drops its focus and
     * hides the keyboard.
     */
    class SearchBarWidget(view: View) {
        val searchInput: EditText = view.findViewById(R.id.et_search_query)

        init {
            searchInput.setOnEditorActionListener(SearchEditorActionListener(this))
        }
    }

    var rootView: View? = null
    lateinit var queryWidget: SearchBarWidget
    lateinit var resultsRecyclerView: RecyclerView
    lateinit var loadingView: View

    val presenter = SearchPresenter()
    val searchAdapter = SearchResultsAdapter()

    override fun showResults(results: List<SearchResult2>) {
        searchAdapter.setResults(results)
    }

    override fun showProgress() {
        loadingView.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        loadingView.visibility = View.GONE
    }
}
