// Stand-in for the vstb7 SDK's heartbeat action (the SDK runtime is not here): what the heartbeat server tells
// the player to do with the stream.
package heartbeat

import com.squareup.moshi.Json

enum class HeartbeatAction {
    @Json(name = "continue") CONTINUE,
    @Json(name = "stop") STOP,
}
