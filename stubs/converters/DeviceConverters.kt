// Stand-in for the vstb7 SDK's React Native converters of device facts and errors (the SDK runtime is not here).
package converters

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import errors.Error

fun String.toReactSecurityStatus(): String = this

fun List<String>.toReactCodecs(): WritableArray = Arguments.createArray().also { a -> forEach { a.pushString(it) } }

fun Int.toReactDecoderInstances(): Int = this

fun Error.toWritableMap(): WritableMap = toErrorMap()
