/*
 * Wraps a one-argument Kotlin lambda as an RxJava Predicate.
 */
package app.search

import io.reactivex.functions.Predicate

class PredicateAdapter(val function: (Any?) -> Boolean) : Predicate<Any?> {
    override fun test(t: Any): Boolean {
        return function.invoke(t)
    }
}
