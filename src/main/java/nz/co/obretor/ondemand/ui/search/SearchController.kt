/*
 * Builds the search screen from its layout, hands the found widgets to the behaviour object, and
 * lays the results out in a wrapping row grid. The presenter is attached and fed the search
 * field's text on resume, and detached on pause, so queries only flow while the screen is in the
 * foreground. View callbacks from the presenter are forwarded to the behaviour.
 */
package nz.co.obretor.ondemand.ui.search

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import ui.login.BaseFragment
import com.welveza.core4.extensions.hideKeyboard
import com.welveza.core4.extensions.observeText
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import nz.co.obretor.ondemand.phone.android.R
import search.results.SearchResult2 as SearchResult
import app.search.SearchView

class SearchController : BaseFragment(), SearchView {

	private val behaviour = SearchViewBehaviourImpl()

	@SuppressLint("ClickableViewAccessibility")
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = super.onCreateView(inflater, container, savedInstanceState)
		with(behaviour) {
			rootView = view
			queryWidget = SearchViewBehaviourImpl.SearchBarWidget(view)
			resultsRecyclerView = view.findViewById(R.id.rv_results)
			loadingView = view.findViewById(R.id.pb_loading)
			resultsRecyclerView.adapter = searchAdapter
			resultsRecyclerView.layoutManager = FlexboxLayoutManager(resultsRecyclerView.context).apply {
				flexDirection = FlexDirection.ROW
				justifyContent = JustifyContent.SPACE_EVENLY
			}
			// -1 marks that no touch is in progress; it is set on press and reset on release or
			// cancel.
			var startY = -1f
			val recyclerView = resultsRecyclerView
			// Hide the keyboard once the results list is dragged
			recyclerView.setOnTouchListener { _, event ->
				when (event.action) {
					MotionEvent.ACTION_DOWN -> startY = event.y
					// Hides the keyboard only when the finger has moved from where it pressed, so
					// a plain tap leaves the keyboard open.
					MotionEvent.ACTION_MOVE -> if (startY != -1f && startY != event.y) recyclerView.hideKeyboard()
					MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startY = -1f
				}
				// Returning false leaves the event unconsumed, so the list still scrolls.
				false
			}
		}

		return view
	}

	override fun layoutResId(): Int = R.layout.controller_search

	override fun onResume() {
		super.onResume()
		with(behaviour) {
			// Attaching before observing means results from the new subscription reach this
			// screen.
			presenter.attach(this)
			presenter.observeQuery(queryWidget.searchInput.observeText())
			rootView?.hideKeyboard()
		}
	}

	override fun onPause() {
		with(behaviour) {
			// Detaching also disposes the query subscription, which onResume builds again.
			presenter.detach()
			rootView?.hideKeyboard()
		}
		super.onPause()
	}

	override fun showResults(results: List<SearchResult>) = behaviour.showResults(results)

	override fun showProgress() = behaviour.showProgress()

	override fun hideProgress() = behaviour.hideProgress()
 }
