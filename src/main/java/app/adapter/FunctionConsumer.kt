package app.adapter

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin function to Consumer. kind is not read by accept.
 */
class FunctionConsumer(
        val kind: Int,
        val function: Function1<Any?, Unit>) : Consumer<Any?> {

    override fun accept(item: Any?) {
        function(item)
    }

}
