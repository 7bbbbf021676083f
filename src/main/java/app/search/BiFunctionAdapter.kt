/*
 * Wraps a two-argument Kotlin lambda as an RxJava BiFunction that returns the lambda's pair.
 */
package app.search

import io.reactivex.functions.BiFunction
import kotlin.Pair

class BiFunctionAdapter(val function: (Any?, Any?) -> Pair<Any, Any?>) : BiFunction<Any?, Any?, Pair<Any, Any?>> {
    override fun apply(t: Any, u: Any): Pair<Any, Any?> {
        return function.invoke(t, u)
    }
}
