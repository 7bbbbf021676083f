// Stand-in for the vstb7 SDK's Cast message converter (the SDK runtime is not here): a custom message from
// JavaScript as the JSON the receiver takes.
package messaging

import com.facebook.react.bridge.ReadableMap
import org.json.JSONObject

object MessageConverter {
    @JvmStatic fun toJsonArray(message: ReadableMap): JSONObject = JSONObject(message.toHashMap() as Map<*, *>)
}
