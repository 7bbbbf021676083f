package app.adapter

import functions.ObjectConsumer

/**
 * Adapts a Kotlin function to ObjectConsumer. kind is not read by accept.
 */
class FunctionConsumer(
        val kind: Int,
        val function: Function1<Any?, Unit>) : ObjectConsumer {

    override fun accept(obj: Any?) {
        function(obj)
    }

}
