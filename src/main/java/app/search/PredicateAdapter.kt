package app.search

import functions.Condition

/**
 * Passes the argument to the lambda unchanged and returns its result.
 */
class PredicateAdapter(val function: (Any?) -> Boolean) : Condition {
    override fun test(t: Any?): Boolean {
        return function.invoke(t)
    }
}
