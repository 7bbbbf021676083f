/*
 * Conductor controller base that inflates a layout by resource id, keeps a weak reference to its
 * view for findView, and ties a presenter to its lifecycle. onAttach attaches the presenter to
 * this controller as its view and onDetach detaches it. Saved state passes through to the
 * presenter. The back key goes to the presenter first, and isFirstDisplay turns false once state
 * has been restored.
 */
package com.welveza.core4.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.annotation.IdRes

import com.bluelinelabs.conductor.Controller

import java.lang.ref.WeakReference

abstract class MvpController<Presenter: MvpPresenter<V>, V: MvpView<Presenter>>(args: Bundle? = null): Controller(args),
    MvpView<Presenter> {
    private var isFirstDisplay = true
    private var viewReference: WeakReference<View?>? = null
    abstract fun getLayoutResId(): Int

    open fun inflateLayoutContent(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    open fun onViewCreated(view: View, savedViewState: Bundle? = null) {
    }

    fun <T : View> findView(@IdRes id: Int): T  {
        // Falls back to the weak reference recorded in onCreateView or onAttach, and throws if
        // neither yields a view.
        val v = view ?: viewReference?.get() ?: throw IllegalStateException("View not yet attached")
        return v.findViewById(id)
    }

    /**
     * Final so subclasses change inflation through inflateLayoutContent; the reference is stored
     * before onViewCreated so findView already works there.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return inflateLayoutContent(inflater, container)
            .also{view -> viewReference = WeakReference(view)}
            .also{view -> onViewCreated(view, savedViewState)}
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        viewReference = null
    }

    /**
     * Presenter gets the first chance; true from it skips the controller's default handling.
     */
    override fun handleBack(): Boolean {
        // bubble up to presenter first!
        return presenter.handleBack() || super.handleBack()
    }

    @CallSuper
    override fun onAttach(view: View) {
        viewReference = WeakReference(view)
        // Unchecked: a subclass must itself implement V, or the presenter receives the wrong type.
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)
    }

    @CallSuper
    override fun onDetach(view: View) {
        presenter.detachView()
    }

    @CallSuper
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        isFirstDisplay = false
        presenter.onRestoreState(savedInstanceState)
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        presenter.onSaveState(outState)
    }

    fun isFirstDisplay(): Boolean {
        return isFirstDisplay
    }

}
