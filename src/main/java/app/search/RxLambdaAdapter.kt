package app.search

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.ObservableSource

// Wraps a lambda as consumer or mapper; kind selects the cast applied to a mapped result
class RxLambdaAdapter(val kind: Int, val function: (Any?) -> Any?) : Consumer<Any?>, Function<Any?, Any?> {

    override fun accept(t: Any?) {
        // accept ignores kind. Every branch runs the lambda and drops its result.
        when(kind) {
            0 -> function.invoke(t)
            1 -> function.invoke(t)
            else -> function.invoke(t)
        }
    }

    override fun apply(t: Any): Any? {
        return when(kind) {
            // A result of the wrong type throws ClassCastException. A null result passes every
            // cast.
            0 -> function.invoke(t) as Pair<*, *>?
            1 -> function.invoke(t) as List<*>?
            2 -> function.invoke(t) as List<*>?
            3 -> function.invoke(t) as String?
            else -> function.invoke(t) as ObservableSource<*>?
        }
    }
}
