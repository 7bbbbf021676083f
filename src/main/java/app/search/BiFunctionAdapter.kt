package app.search

import functions.BiMapper
import kotlin.Pair

/**
 * Passes both arguments to the lambda unchanged and returns its pair.
 */
class BiFunctionAdapter(val function: (Any?, Any?) -> Pair<Any, Any?>) : BiMapper {
    override fun apply(t: Any?, u: Any?): Pair<Any, Any?> {
        return function.invoke(t, u)
    }
}
