package ui.login

import com.welveza.core4.mvp.MvpPresenter
import f0.a_2
import f0.b_2

/**
 * Extension of MvpPresenter that automatically sets up lifecycle safe rx
 * composite disposables.
 */
abstract class BasePresenter<V : ContentIoService<out BasePresenter<V>>> : MvpPresenter<V>() {
    private var destroyDisposable: a_2? = null

    private var viewDetachedDisposable: a_2? = null

    override fun onViewAttached() {
        // don't care
    }

    override fun onViewDetached(view: V) {
        // Set to null after disposing, so the next bind creates a new container instead of reusing
        // this one.
        viewDetachedDisposable?.d()
        viewDetachedDisposable = null
    }

    open fun onDestroy() {
        destroyDisposable?.d()
        destroyDisposable = null
    }

    /**
     * Bind this rx disposable to onViewDetached,
     * to be unbound when onViewDetached is called.
     */
    fun b_2.bindToViewDetached() {
        // Created lazily on the first bind after construction or after a detach.
        if (viewDetachedDisposable == null) viewDetachedDisposable = a_2()
        viewDetachedDisposable?.c(this)
    }

    /**
     * Dispose this rx disposable on destroy.
     */
    fun b_2.bindToDestroy() {
        if (destroyDisposable == null) destroyDisposable = a_2()
        destroyDisposable?.c(this)
    }
}
