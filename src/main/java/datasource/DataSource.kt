package datasource

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * A ViewModel that loads one kind of content: the last result and whether a load is running.
 */
open class DataSource<T> : ViewModel() {
    val result = MutableLiveData<T?>()
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<Throwable?>()
}
