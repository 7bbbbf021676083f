/*
 * Hosts the onboarding show-picker screen and serves as the presenter's TinderView. On attach it
 * wires itself into the presenter and shows loading. It then either redisplays an already fetched
 * register module, or reads the registration info from its args, sets the title and fetches the
 * onboarding page. HeroModuleObserver handles that page and calls back into showRegisterForm,
 * which sets up the grid and reveals the content. Detaching clears the presenter's references to
 * this screen.
 */
package app.onboarding.tinder

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dordavia.DordaViaSizes
import app.loading.LoadingIndicatorController
import schedulers.SchedulerProvider
import app.units.DurationFormatter
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.model.PageType
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.phone.android.R

class TinderFragment(args: Bundle) : LoadingIndicatorController(args), TinderView {
    /**
     * Created once per fragment instance, so registerModule and the selections survive detaching
     * and reattaching the view.
     */
    internal val presenter = TinderPresenter()
    private lateinit var recyclerView: RecyclerView
    private var title: TextView? = null
    private var button: Button? = null

    override fun getContext(): Context = activity as Context

    /**
     * Returning true consumes back presses, so back cannot leave this screen.
     */
    override fun handleBack(): Boolean {
        return true
    }

    override fun showContent() {
        hideLoadingIndicator()

        val nestedScrollView = view?.findViewById<NestedScrollView>(R.id.fragment_tinder_content)
        nestedScrollView?.visibility = View.VISIBLE
        val bar = view?.findViewById<View>(R.id.fragment_tinder_bar)
        bar?.visibility = View.VISIBLE
        val logo = view?.findViewById<View>(R.id.fragment_tinder_logo)
        logo?.visibility = View.VISIBLE

        // Posted to the main looper so the scroll runs after the current pass, once the content
        // just made visible can be laid out.
        Handler(Looper.getMainLooper()).post { nestedScrollView?.scrollTo(0, 0) }
    }

    override fun showEmptyState() {
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.fragment_tinder, container, false)
        title = view.findViewById(R.id.tinder_title)
        recyclerView = view.findViewById(R.id.tinder_show_grid)
        button = view.findViewById(R.id.tinder_button)

        // Action 0 on the logo skips onboarding, and action 1 on the button continues, as handled
        // by TinderClickListener.
        view.findViewById<ImageView>(R.id.fragment_tinder_logo).setOnClickListener(TinderClickListener(this, 0))
        button?.setOnClickListener(TinderClickListener(this, 1))

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.view = this
        // segmentHelper is lateinit on the presenter and must be assigned here, before any click
        // reaches TinderClickListener.
        presenter.segmentHelper = SegmentHelper(context, PageType.OnBoardingShowSelection)
        presenter.loadingIndicator = this
        showLoadingIndicator()
        presenter.loadingIndicator?.showLoadingIndicator()

        // A module fetched during an earlier attach is shown again without another network
        // request.
        if (presenter.registerModule != null) {
            presenter.view?.showRegisterForm(presenter.registerModule!!)
            presenter.updateButtonLabel()
        } else {
            // A missing extra leaves registrationInfo null.
            presenter.registrationInfo = args.get("extra_user_dto") as RegistrationInfo?

            presenter.view?.getContext()?.getString(R.string.tinder_title, presenter.registrationInfo?.firstName)?.let {
                presenter.view?.setTitle(it)
            }

            // Fetched on the IO scheduler and observed on the main thread, because
            // HeroModuleObserver touches views.
            ServiceProvider2.getContentServiceBroker().apiService
                    .onboardingPage
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe(HeroModuleObserver(presenter))
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Cleared so that callbacks arriving after detach, such as the page response, skip their
        // view and indicator calls through the null-safe accesses.
        presenter.view = null
        presenter.loadingIndicator = null
    }

    override fun showRegisterForm(module: Module) {
        val context = context
        // Phones, and tablets with useWideGrid, get wideColumnCount columns; only tablets without
        // it use columnCount.
        val layoutManager = if (!OnDemandApp.instance.isTablet || OnDemandApp.instance.isTablet && DordaViaSizes.useWideGrid) {
            GridLayoutManager(context, DordaViaSizes.wideColumnCount)
        } else {
            GridLayoutManager(context, DordaViaSizes.columnCount)
        }
        recyclerView.layoutManager = layoutManager
        // showRegisterForm can run on every attach, and adding the decoration only once keeps the
        // spacing from stacking. Each cell gets side padding plus 5 dp above and below.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)

                    val left = DurationFormatter.getPaddingPx(recyclerView.context)
                    val top = DurationFormatter.dpToPx(recyclerView.context, 5)
                    val right = DurationFormatter.getPaddingPx(recyclerView.context)
                    val bottom = DurationFormatter.dpToPx(recyclerView.context, 5)

                    outRect.set(left, top, right, bottom)
                }
            })
        }
        recyclerView.adapter = ShowGridAdapter(context,  presenter)
        showContent()
    }

    override fun setTitle(text: String) {
        title?.text = text
    }

    override fun setButtonText(text: String) {
        button?.text = text
    }
}
