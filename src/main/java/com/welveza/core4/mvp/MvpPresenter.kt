/*
 * Presenter base holding an optional view and a synchronized map of keyed values. attachView
 * stores the view and calls onViewAttached when allowed. detachView closes any Closeable values
 * through clear, calls onViewDetached, then drops the view. getOrSetTag lets extensions keep
 * per-presenter objects in the map.
 */
package com.welveza.core4.mvp

import android.os.Bundle

import androidx.annotation.CallSuper

import java.io.Closeable

abstract class MvpPresenter<View> {
    private val bagOfTags = HashMap<String, Any>()
    private var view: View? = null
    private var isFirstAttach = true

    fun getView(): View? {
        return view
    }
    
    private fun <T> close(obj: T) {
        (obj as? Closeable)?.close()
    }

    private fun closeAll() {
        synchronized(bagOfTags) {
            bagOfTags.asSequence().forEach { close(it.value) }
        }
    }

    /**
     * updateFn receives the stored value or null and its result replaces it; it must not return
     * null, since the cast to Any fails. With no view attached the returned value is closed
     * straight away.
     */
    open fun <T> getOrSetTag(key: String, updateFn: (T?) -> T): T {
        val data = synchronized(bagOfTags) {
            @Suppress("UNCHECKED_CAST")
            val currentValue = bagOfTags[key] as T?
            val newValue = updateFn(currentValue)
            bagOfTags[key] = newValue as Any
            newValue
        }
        if (!isViewAttached()) {
            close(data)
        }
        return data
    }

    fun isViewAttached(): Boolean {
        return view != null
    }

    open fun canInvokeOnViewAttached(): Boolean {
        return isViewAttached()
    }

    fun attachView(view: View) {
        // Attaching the same view again does nothing, so onViewAttached runs once per distinct
        // view.
        if(this.view!=view) {
            this.view = view
            if (canInvokeOnViewAttached())
                onViewAttached()
        }
    }

    open fun clear() {
        closeAll()
    }

    abstract fun onViewAttached()

    open fun onViewDetached(view: View) {
    }

    open fun handleBack(): Boolean = false

    /**
     * Order matters: resources close first, then onViewDetached still sees the view, and only then
     * is it cleared.
     */
    fun detachView() {
        isFirstAttach = false
        clear()
        view?.let{view-> onViewDetached(view)}
        this.view = null
    }

    @CallSuper
    open fun onRestoreState(state: Bundle) {
        isFirstAttach = false
    }

    open fun onSaveState(state: Bundle) {

    }

    fun setView(view: View?) {
        this.view = view
    }

    fun isFirstAttach(): Boolean {
        return isFirstAttach
    }
}
