/*
 * Wraps one Kotlin function as both an RxJava Consumer and an RxJava Function, with the integer
 * type choosing how apply handles the function's result.
 */
package ui.callbacks

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.support.features.ToggleController
import nz.co.obretor.ondemand.ui.video.chromecast.ChromecastMiniController
import nz.co.obretor.ondemand.ui.video.chromecast.InteractiveAdActivity

/**
 * Adapter class to wrap kotlin functions as SAM types to be used with Java APIs.
 */
class FunctionAdapter(
    private val type: Int,
    private val function: (Any?) -> Any?
) : Consumer<Any?>, Function<Any?, Any?> {

    override fun apply(t: Any): Any? {
        // Types 0 and 2, and any value above 4, cast the result to Programme, List or Page, so a
        // null or mismatched result throws; types 3 and 4 hand the input and the function to
        // applyMapper.
        return when (type) {
            0 -> function.invoke(t) as Programme
            1 -> {
                ToggleController
                function.invoke(t) as Map<*, *>
            }
            2 -> function.invoke(t) as List<*>
            3 -> ChromecastMiniController.applyMapper(t, function)
            4 -> InteractiveAdActivity.applyMapper(t, function)
            else -> function.invoke(t) as Page
        }
    }

    override fun accept(t: Any?) {
        // Every type invokes the function the same way and ignores its result.
        when (type) {
            0 -> function.invoke(t)
            else -> function.invoke(t)
        }
    }
}
