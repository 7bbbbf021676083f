// Stand-in for the vstb7 SDK's React Native JSON converters (the SDK runtime is not here): JavaScript's maps to
// JSON and JSON to models (Moshi), and models back to maps for JavaScript.
package converters

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.ixletor.vstb7.platform.model.APSBidResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

val moshi: Moshi by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }

fun ReadableMap.toMap(): Map<String, Any?>? = toHashMap().mapValues { it.value.plain() }
private fun Any?.plain(): Any? = when (this) { is ReadableMap -> toMap(); is ReadableArray -> toArrayList().map { it.plain() }; else -> this }
@JvmName("readableToMap") fun toMap(map: ReadableMap): Map<String, Any?>? = map.toMap()

fun Map<String, Any?>.toJson(): String = moshi.adapter(Map::class.java).toJson(this)
@JvmName("mapToJson") fun toJson(map: Map<String, Any?>): String = map.toJson()

inline fun <reified T> String.fromJson(): T = fromJson(this, T::class.java)
fun <T> fromJson(json: String, type: Class<T>): T = requireNotNull(moshi.adapter(type).fromJson(json))

@Suppress("UNCHECKED_CAST")
private fun Any?.toWritable(): Any? = when (this) {
    is Map<*, *> -> Arguments.createMap().also { m -> (this as Map<String, Any?>).forEach { (k, v) -> m.put(k, v.toWritable()) } }
    is List<*> -> Arguments.createArray().also { a -> forEach { a.push(it.toWritable()) } }
    else -> this
}

private fun WritableMap.put(key: String, value: Any?) = when (value) {
    null -> putNull(key)
    is Boolean -> putBoolean(key, value)
    is Number -> putDouble(key, value.toDouble())
    is WritableMap -> putMap(key, value)
    is WritableArray -> putArray(key, value)
    else -> putString(key, value.toString())
}

private fun WritableArray.push(value: Any?) = when (value) {
    null -> pushNull()
    is Boolean -> pushBoolean(value)
    is Number -> pushDouble(value.toDouble())
    is WritableMap -> pushMap(value)
    is WritableArray -> pushArray(value)
    else -> pushString(value.toString())
}

/** The bid response's JSON fields (as the APS server names them) as a map for JavaScript. */
internal fun APSBidResponse.toWritableMap(): WritableMap =
    moshi.adapter(Map::class.java).fromJson(moshi.adapter(APSBidResponse::class.java).toJson(this)).toWritable() as WritableMap

fun errorToMap(error: errors.Error): WritableMap = error.toErrorMap()
