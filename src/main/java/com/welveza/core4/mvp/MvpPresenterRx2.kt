package com.welveza.core4.mvp

import com.welveza.core4.rx2.ClosableCompositeDisposableWrapper

import f0.a_2
import f0.b_2

/**
 * One wrapper per presenter under this fixed key, created on first access and kept in the tag bag,
 * so clear() closes it if it is Closeable.
 */
val MvpPresenter<*>.compositeDisposable: a_2
    get() = this.getOrSetTag<ClosableCompositeDisposableWrapper>("com.welveza.core4.mvp.rx2.DISPOSABLE") {
            disposable-> disposable ?: ClosableCompositeDisposableWrapper(true)
    }!!.compositeDisposable

/**
 * Returns the same disposable so calls can be chained.
 */
fun MvpPresenter<*>.bindToLifecycle(disposable: b_2): b_2 {
    compositeDisposable.c(disposable)
    return disposable
}

fun b_2.bindToLifecycle(presenter: MvpPresenter<*>): b_2 {
    return presenter.bindToLifecycle(this)
}
