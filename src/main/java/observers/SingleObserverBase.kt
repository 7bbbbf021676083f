package observers

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * A [SingleObserver] that ignores its subscription: subclasses handle only the success and the error.
 */
abstract class SingleObserverBase<T> : SingleObserver<T> {

    override fun onSubscribe(d: Disposable) {}
}
