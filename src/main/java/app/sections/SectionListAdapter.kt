/*
 * Shows a section header followed by the child adapters of one selected section. Show layouts get
 * a MovieSectionHeaderItem as header and other layouts a SectionHeaderAdapter; both route their
 * ready and selection callbacks into loadSection. loadSection resolves the section through
 * MediaDataService and builds adapters for its supported main-slot modules. It caches them per
 * href and swaps them in for the previous section's adapters. The adapters field holds what is
 * currently attached and adaptersBySection holds the cache, while loadedHref and lastLoadTime
 * throttle repeated loads of the same href.
 */
package app.sections

import android.content.Context
import android.os.Bundle
import app.presenter.AnalyticsTracker
import app.richtext.RichTextAdapter
import app.ui.movies.MovieSectionHeaderItem
import app.ui.movies.SectionTabListener
import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter
import com.github.chuross.recyclerviewadapters.LocalAdapter
import com.github.chuross.recyclerviewadapters.ViewItem
import nz.co.obretor.ondemand.play.model.embedded.SectionModule
import nz.co.obretor.ondemand.play.model.page.layout.ShowLayout
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedContent
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.RichTextModule
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.SectionModuleList
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowVideoCollection
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid.ModuleContentGridAdapter
import ondemand.showtabs.ShowVideoTabAdapter
import java.util.Date

class SectionListAdapter private constructor(
        private val context: Context,
        private val presenter: AnalyticsTracker
) : CompositeRecyclerAdapter() {
    override fun getAdapterId(): Int = 7
    override fun hasStableItemViewType(): Boolean = false

    private var adapters: List<LocalAdapter<*>>? = null
    /**
     * Insertion-ordered, so videoListArguments searches sections in the order they were first
     * loaded.
     */
    private val adaptersBySection = LinkedHashMap<String, List<LocalAdapter<*>>>()

    private var loadedHref: String? = null
    private var lastLoadTime: Long = 0
    var selectedHref: String? = null
    var arguments: Bundle? = null
    var showTitle: String? = null

    /**
     * Returns a bundle from the first adapter with id 12 in any cached section, mapping its
     * default video tab href to the selected tab href, or to itself if none is selected. The
     * bundle is empty when there is no default tab; the result is null when no such adapter is
     * cached.
     */
    val videoListArguments: Bundle?
        get() {
            adaptersBySection.forEach { (_, adapters) ->
                adapters.forEach { adapter  ->
                    when (adapter.adapterId) {
                        // Id 12 is taken to mean a ShowVideoTabAdapter; the cast depends on that.
                        12 -> {
                            (adapter as ShowVideoTabAdapter).let {
                                val bundle = Bundle()
                                it.collection.defaultVideoListTab?.href?.let { href: String ->
                                    bundle.putString(href, it.selectedHref ?: href)
                                }
                                return bundle
                            }
                        }
                    }
                }
            }
            return null
        }

    // region CONSTRUCTORS
    constructor(context: Context, presenter: AnalyticsTracker, sectionHref: String) : this(context, presenter) {
        // loadSection runs while arguments is still null, so the built adapters receive no
        // arguments.
        loadSection(sectionHref)
        arguments = null
    }

    constructor(context: Context, presenter: AnalyticsTracker, sectionModuleList: SectionModuleList, _arguments: Bundle? = null, _showTitle: String? = null, _selectedHref: String? = null) : this(context, presenter) {
        // With no sections, nothing is added, not even a header.
        if (sectionModuleList.sections == null) {
            return
        }

        selectedHref = _selectedHref
        arguments = _arguments
        showTitle = _showTitle

        val isMovie = (presenter.holder.layout as? ShowLayout)?.show?.isMovie() ?: false
        // True for any ShowLayout whose show is not a movie, including a null show, so every
        // ShowLayout gets the movie-style header.
        val isTvShow = (presenter.holder.layout as? ShowLayout)?.let { it.show?.isMovie() != true } ?: false
        val header: ViewItem = if (isMovie || isTvShow) {
            MovieSectionHeaderItem(context, sectionModuleList, object : SectionTabListener {
                override fun onSectionReady(adapter: MovieSectionHeaderItem) {
                    adapter.selectedHref?.let {
                        selectedHref = it

                        loadSection(it)
                    }
                }

                override fun onSectionSelected(href: String) {
                    loadSection(href)
                }
            }, (presenter.holder.layout as? ShowLayout)?.show?.isMovie() ?: false)
        } else {
            SectionHeaderAdapter(context, sectionModuleList, object : SectionListener {
                override fun onSectionReady(adapter: SectionHeaderAdapter) {
                    adapter.selectedSectionHref?.let {
                        selectedHref = it

                        loadSection(it)
                    }
                }

                override fun onSectionSelected(href: String) {
                    loadSection(href)
                }
            })
        }

        add(header)

        // An explicit selection wins. Otherwise a movie takes the first section that is not the
        // default, and anything else takes the default: with sections A (default) and B, a movie
        // starts on B.
        selectedHref = selectedHref ?: if (isMovie) {
            sectionModuleList.sections?.firstOrNull {
                it.href != sectionModuleList.defaultSectionHref
            }?.href
        } else {
            sectionModuleList.defaultSectionHref
        }

        selectedHref?.let {
            selectedHref = it

            // Loads at once; when the header later reports ready with the same href, the throttle
            // and the cache check below absorb the second call.
            loadSection(it)
        }
    }
    // endregion

    private fun loadSection(href: String) {
        // A new href always proceeds and becomes loadedHref. A repeat of the same href is dropped
        // only if lastLoadTime is set and under 300 ms old. lastLoadTime changes only on repeats,
        // so the first repeat always proceeds and stamps the time.
        synchronized(this) {
            if (href != loadedHref) {
                loadedHref = href
            } else {
                val time = Date().time
                if (lastLoadTime > 0 && time - lastLoadTime < 300) {
                    return
                } else {
                    lastLoadTime = time
                }
            }
        }

        val section = MediaDataService.shared.getMediaItem(href) as? SectionModule
        val sectionModules: List<Module>? = section?.let {
            if (it.sectionType == null) {
                // Returns from loadSection itself, so a section with no type loads nothing.
                return
            }

            it.layout?.mainSlot?.modules
        }
        // An empty or unresolved section leaves the current adapters on screen.
        if (sectionModules == null || sectionModules.isEmpty()) return

        val cached = adaptersBySection[href]
        // The cached list is already attached, so there is nothing to swap.
        if (cached != null && cached == adapters) return

        // The previous section's adapters are detached before the new ones are added, so only one
        // section shows at a time.
        adapters?.forEach { adapter ->
            remove(adapter)
        }

        // Adapters are built once per href; switching back to a section reuses the cached
        // instances.
        val childAdapters = cached ?: ArrayList<LocalAdapter<*>>().also { adapters ->
            sectionModules.forEach { module ->
                val adapter: LocalAdapter<*>? = when(module) {
                    is ShowVideoCollection -> ShowVideoTabAdapter(context, module, arguments, showTitle)
                    is FeaturedContent -> {
                        // Clears this exact title only, so that grid renders with no title.
                        if (module.title == "You may also like") {
                            module.title = null
                        }
                        ModuleContentGridAdapter(context, module, presenter, true)
                    }
                    is RichTextModule -> {
                        RichTextAdapter(context, module, presenter)
                    }
                    else -> null
                }
                if (adapter != null) {
                    adapters.add(adapter)
                }
            }
            adaptersBySection[href] = adapters
        }

        addAll(childAdapters)
        adapters = childAdapters
    }
}
