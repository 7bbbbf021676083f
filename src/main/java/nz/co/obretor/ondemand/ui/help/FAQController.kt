/*
 * Fetches the FAQ questions from the content service broker only while no adapter is held, and
 * builds the expandable list's adapter from them on the main thread. The adapter field ties the
 * steps together. A later content view reuses it without fetching again, saving writes it out, and
 * restoring rebuilds it.
 */
package nz.co.obretor.ondemand.ui.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import app.loading.LoadingIndicatorController
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import java.io.Serializable

/**
 * The FAQ: the content service's questions, each opening to its answer. The list (with its
 * adapter) is kept across recreation under [FAQListAdapter.getAdapterKey].
 */
class FAQController : LoadingIndicatorController() {

    private var adapter: FAQListAdapter? = null
    /**
     * The pending FAQ fetch; onDestroyView disposes of it so its callback never sets an adapter on
     * a list that is gone.
     */
    private var loading: Disposable? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_faq, container, false)
        val list = view.findViewById<ExpandableListView>(R.id.faq_list)
        val shown = adapter
        if (shown != null) {
            list.setAdapter(shown)
        } else {
            // On failure only a log entry is written, so adapter stays null and the next content
            // view fetches again.
            loading = ContentServiceBroker.instance.getFaq()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ questions ->
                    adapter = FAQListAdapter(list.context.applicationContext, questions).also { list.setAdapter(it) }
                }, { Logger.e(it, "FAQ failed") })
        }
        return view
    }

    override fun onDestroyView(view: View) {
        loading?.dispose()
        super.onDestroyView(view)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        adapter?.let { outState.putSerializable(FAQListAdapter.getAdapterKey(), it) }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The cast yields null when the key is absent, and then nothing is restored; a null
        // applicationContext also skips the restore.
        val saved = savedInstanceState.getSerializable(FAQListAdapter.getAdapterKey()) as? Serializable
        val context = applicationContext
        if (saved != null && context != null) adapter = FAQListAdapter.restore(saved, context)
    }
}
