package ui.login

import com.welveza.core4.mvp.MvpPresenter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Extension of MvpPresenter that automatically sets up lifecycle safe rx
 * composite disposables.
 */
abstract class BasePresenter<V : ContentIoService<out BasePresenter<V>>> : MvpPresenter<V>() {
    private var destroyDisposable: CompositeDisposable? = null

    private var viewDetachedDisposable: CompositeDisposable? = null

    override fun onViewAttached() {
        // don't care
    }

    override fun onViewDetached(view: V) {
        // Set to null after disposing, so the next bind creates a new container instead of reusing
        // this one.
        viewDetachedDisposable?.dispose()
        viewDetachedDisposable = null
    }

    open fun onDestroy() {
        destroyDisposable?.dispose()
        destroyDisposable = null
    }

    /**
     * Bind this rx disposable to onViewDetached,
     * to be unbound when onViewDetached is called.
     */
    fun Disposable.bindToViewDetached() {
        // Created lazily on the first bind after construction or after a detach.
        if (viewDetachedDisposable == null) viewDetachedDisposable = CompositeDisposable()
        viewDetachedDisposable?.add(this)
    }

    /**
     * Dispose this rx disposable on destroy.
     */
    fun Disposable.bindToDestroy() {
        if (destroyDisposable == null) destroyDisposable = CompositeDisposable()
        destroyDisposable?.add(this)
    }
}
