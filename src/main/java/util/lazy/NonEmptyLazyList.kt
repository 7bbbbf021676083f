/*
 * A LazyList whose isEmpty always returns false, without consulting what compute produces.
 */
package util.lazy

import app.locking.StorageManager
import k2.ContentItem
import t1.Callback0

class NonEmptyLazyList(storageManager: StorageManager, compute: Callback0<List<ContentItem>>) : util.lazy.LazyList(storageManager, compute) {

    override fun isEmpty(): Boolean {
        return false
    }

}
