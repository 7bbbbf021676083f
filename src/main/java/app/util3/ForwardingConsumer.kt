package app.util3

import io.reactivex.functions.Consumer

/**
 * accept never reads kind. It is only stored as a public field.
 */
class ForwardingConsumer(@JvmField val kind: Int, @JvmField val handler: (Any?) -> Unit) : Consumer<Any?> {
    override fun accept(item: Any?) {
        // Every kind forwards the item unchanged to the handler
        handler(item)
    }
}
