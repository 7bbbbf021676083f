/*
 * Gives each thread its own Random, created on that thread's first randomImpl call.
 */
package util.random

import java.util.Random

class ThreadLocalRandomSource : RandomSourceBase() {

    override fun randomImpl(): Random = storage.get()

    private val storage: RandomStorage = RandomStorage()

    private class RandomStorage : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

}
