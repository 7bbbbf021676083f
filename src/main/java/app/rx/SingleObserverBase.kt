package app.rx

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * A SingleObserver that needs nothing at subscription; subclasses handle the result and the error.
 */
abstract class SingleObserverBase<T> : SingleObserver<T> {
    override fun onSubscribe(d: Disposable) = Unit
}
