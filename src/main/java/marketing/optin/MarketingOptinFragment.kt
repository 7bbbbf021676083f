/*
 * Builds the marketing opt-in screen. It inflates the layout and wires the opt-in, skip and logo
 * views to OptinClickListener with action codes 0, 1 and 2. It attaches the presenter and loads
 * content links from the arguments, then shows them in a grid or hides the grid when there are
 * none. The presenter is attached again in onAttach, and onDetach clears its loadingView, so the
 * presenter only drives the indicator while the view is attached.
 */
package marketing.optin

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.loading.LoadingIndicatorController
import dordavia.DordaViaSizes
import app.units.DurationFormatter
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R

class MarketingOptinFragment(args: Bundle)
    : LoadingIndicatorController(args), MarketingOptinView {

    val presenter = MarketingOptinPresenter()

    override fun getContext(): Context {
        return activity as Context
    }

    /**
     * Always answers true and does nothing else.
     */
    override fun handleBack(): Boolean {
        return true
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {

        val view = inflater.inflate(R.layout.fragment_marketing_optin, container, false)

        val recyclerView = view.findViewById<RecyclerView>(R.id.tinder_selected_show_grid)

        val optinButton = view.findViewById<View>(R.id.marketing_button_optin)
        // The integer picks the branch in OptinClickListener.onClick: 0 opts in, 1 skips, and any
        // other value finishes the activity.
        optinButton.setOnClickListener(OptinClickListener(this, 0))

        val skipButton = view.findViewById<View>(R.id.marketing_button_skip)
        skipButton.setOnClickListener(OptinClickListener(this, 1))

        val logo = view.findViewById<View>(R.id.fragment_marketing_logo)
        logo.setOnClickListener(OptinClickListener(this, 2))

        // Attaching first gives the presenter its segmentHelper and loadingView before links are
        // read from args and before any button can be clicked.
        presenter.attachView(this)
        presenter.loadContentLinks(args)

        // This check runs right after loading, so only links present by this point decide whether
        // the grid is shown.
        if (presenter.contentLinks.isEmpty()) {
            recyclerView.visibility = View.GONE
        } else {
            // Setup GridLayout for content.
            val gridLayoutManager: GridLayoutManager = if (!OnDemandApp.instance.isLandscape() && OnDemandApp.instance.isTablet) {
                GridLayoutManager(activity,
                        DordaViaSizes.tabletColumns)
            } else
                 GridLayoutManager(activity,
                         DordaViaSizes.phoneColumns)

            recyclerView.layoutManager = gridLayoutManager

            // Adds spacing only when no decoration is present, so offsets are never applied twice.
            if(recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(SpacingDecoration(recyclerView))
            }
            recyclerView.adapter = TinderShowAdapter(activity as Context, presenter)
        }

        return view
    }

    /**
     * Restores the loadingView that onDetach cleared; segmentHelper is kept from the first attach.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.attachView(this)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Clearing this lets late network callbacks reach proceed without touching a detached
        // view, because the presenter uses the loadingView null-safely.
        presenter.loadingView = null
    }

    /**
     * Every tile gets the same offset on all four sides, so neighbouring tiles are separated by
     * twice each value; with 16px padding, columns sit 32px apart.
     */
    private class SpacingDecoration internal constructor(private val recyclerView: RecyclerView)
        : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val leftRight = DurationFormatter.getPaddingPx(recyclerView.context)
            val topBottom = DurationFormatter.dpToPx(recyclerView.context, 5)
            outRect.set(leftRight, topBottom, leftRight, topBottom)
        }
    }

}
