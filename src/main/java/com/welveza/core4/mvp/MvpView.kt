package com.welveza.core4.mvp

/** The view side of an MvpPresenter: it owns the presenter that attaches to it. */
interface MvpView<Presenter> {
    val presenter: Presenter
}
