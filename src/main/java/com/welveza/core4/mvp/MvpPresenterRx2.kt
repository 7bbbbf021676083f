/*
 * Gives any presenter one CompositeDisposable, created on first use and stored in its tag map
 * under a fixed key, so later calls reuse it. bindToLifecycle, in either direction, adds a
 * disposable to that container and returns it.
 */
package com.welveza.core4.mvp

import com.welveza.core4.rx2.ClosableCompositeDisposableWrapper

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

val MvpPresenter<*>.compositeDisposable: CompositeDisposable
    get() = this.getOrSetTag<ClosableCompositeDisposableWrapper>("com.welveza.core4.mvp.rx2.DISPOSABLE") {
            disposable-> disposable ?: ClosableCompositeDisposableWrapper(true)
    }!!.compositeDisposable

fun MvpPresenter<*>.bindToLifecycle(disposable: Disposable): Disposable {
    compositeDisposable.add(disposable)
    return disposable
}

fun Disposable.bindToLifecycle(presenter: MvpPresenter<*>): Disposable {
    return presenter.bindToLifecycle(this)
}
