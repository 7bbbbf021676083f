package com.welveza.core4.rx2

import io.reactivex.disposables.CompositeDisposable
import java.io.Closeable

/**
 * Holds a CompositeDisposable in a presenter's tag bag; closing it disposes the container when
 * disposeOnClose is true, else only clears what it holds so it can be used again.
 */
class ClosableCompositeDisposableWrapper(private val disposeOnClose: Boolean) : Closeable {
    val compositeDisposable = CompositeDisposable()

    override fun close() {
        if (disposeOnClose) compositeDisposable.dispose() else compositeDisposable.clear()
    }
}
