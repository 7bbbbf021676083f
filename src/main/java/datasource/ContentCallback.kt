package datasource

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * Delivers a loaded value (or its failure) to a [DataSource], from any thread, and ends its
 * loading state.
 */
class ContentCallback<T : Any>(private val source: DataSource<T>) : SingleObserver<T> {

    override fun onSubscribe(d: Disposable) {
        source.loading.postValue(true)
    }

    override fun onSuccess(t: T) {
        source.result.postValue(t)
        source.loading.postValue(false)
    }

    override fun onError(e: Throwable) {
        source.error.postValue(e)
        source.loading.postValue(false)
    }
}
