/*
 * Converts HeartbeatResponse to and from a JSON object with sixteen keys, each optional and
 * nullable. fromJson walks the object once and uses each known key's index in options to pick one
 * of six typed adapters built from the Moshi instance. It also records in a bit mask which keys
 * appeared. The mask then decides between the plain constructor and a defaults constructor found
 * by reflection and cached across calls. toJson writes every key back in the same fixed order.
 */
package com.ixletor.vstb7.heartbeat.model

import heartbeat.HeartbeatAction
import com.ixletor.vstb7.platform.model.PlaybackMode as LivePlaybackMode
import com.ixletor.vstb7.platform.model.BlackoutAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HeartbeatResponseJsonAdapter(moshi: Moshi) : JsonAdapter<HeartbeatResponse>() {
    /**
     * The order of keys here fixes the indices that selectName returns. Each index is tied to one
     * branch and one mask bit in fromJson, so adding or moving a key means changing all three
     * together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("heartbeatToken",
        "blackoutUrl", "blackoutAction", "liveStartTime", "liveEndTime", "pgmId",
        "pgmStartTime", "pgmEndTime", "pgmBlackout", "livePlaybackMode", "heartbeatAction",
        "live360Enabled", "live360StartTime", "live360EndTime", "live360ContentId",
        "custom")

    /**
     * One String adapter serves every text field, including the time fields, which stay as raw
     * strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "heartbeatToken")

    private val blackoutActionAdapter: JsonAdapter<BlackoutAction> =
        moshi.adapter(BlackoutAction::class.java, emptySet(), "blackoutAction")

    /**
     * The boxed Boolean type matches the nullable flags, and this one adapter reads both
     * pgmBlackout and live360Enabled.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "programBlackout")

    private val livePlaybackModeAdapter: JsonAdapter<LivePlaybackMode> =
        moshi.adapter(LivePlaybackMode::class.java, emptySet(), "livePlaybackMode")

    private val heartbeatActionAdapter: JsonAdapter<HeartbeatAction> =
        moshi.adapter(HeartbeatAction::class.java, emptySet(), "heartbeatAction")

    /**
     * Values in the custom map come back as whatever the Moshi instance produces for Any, such as
     * maps, lists, strings, numbers and booleans, so arbitrary nested JSON is accepted.
     */
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>> = moshi.adapter(Types.newParameterizedType(Map::class.java,
        String::class.java, Any::class.java), emptySet(), "custom")

    @Volatile
    private var constructorCache: Constructor<HeartbeatResponse>? = null

    override fun fromJson(reader: JsonReader): HeartbeatResponse? {
        var heartbeatToken: String? = null
        var blackoutUrl: String? = null
        var blackoutAction: BlackoutAction? = null
        var liveStartTime: String? = null
        var liveEndTime: String? = null
        var pgmId: String? = null
        var pgmStartTime: String? = null
        var pgmEndTime: String? = null
        var pgmBlackout: Boolean? = null
        var livePlaybackMode: LivePlaybackMode? = null
        var heartbeatAction: HeartbeatAction? = null
        var live360Enabled: Boolean? = null
        var live360StartTime: String? = null
        var live360EndTime: String? = null
        var live360ContentId: String? = null
        var custom: Map<String, Any?>? = null
        // A cleared bit marks a property read from JSON; the others get their defaults
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any other key. For -1 both
            // the name and the value are skipped, so unknown fields never fail parsing.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null is stored as null and still clears the bit, so an explicit null
                    // overrides the constructor default rather than falling back to it.
                    heartbeatToken = this.stringAdapter.fromJson(reader)
                    // Bit n of the mask matches options index n: key 0 clears 1, and key 15 clears
                    // 32768 (1 shl 15).
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    blackoutUrl = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    blackoutAction = this.blackoutActionAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    liveStartTime = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    liveEndTime = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    pgmId = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    pgmStartTime = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    pgmEndTime = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    pgmBlackout = this.booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    livePlaybackMode = this.livePlaybackModeAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }
                10 -> {
                    heartbeatAction = this.heartbeatActionAdapter.fromJson(reader)
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    live360Enabled = this.booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 2048.inv()
                }
                12 -> {
                    live360StartTime = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 4096.inv()
                }
                13 -> {
                    live360EndTime = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 8192.inv()
                }
                14 -> {
                    live360ContentId = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 16384.inv()
                }
                15 -> {
                    custom = this.mapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 32768.inv()
                }
            }
        }
        reader.endObject()
        // With all sixteen low bits cleared the mask is 0xFFFF0000, which is -65536 as an Int, so
        // every key was present and no default is needed. A body with only heartbeatToken leaves
        // -2 and takes the other branch.
        if (mask0 == -65536) {
            return HeartbeatResponse(heartbeatToken, blackoutUrl, blackoutAction, liveStartTime,
                liveEndTime, pgmId, pgmStartTime, pgmEndTime, pgmBlackout, livePlaybackMode,
                heartbeatAction, live360Enabled, live360StartTime, live360EndTime, live360ContentId,
                custom)
        } else {
            // Kotlin's synthetic constructor for default arguments takes the sixteen values, then
            // the mask, then a marker. Its parameter types must match the declared property types
            // exactly, or the lookup throws NoSuchMethodException.
            val constructorToUse = this.constructorCache ?: HeartbeatResponse::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, BlackoutAction::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Boolean::class.javaObjectType, LivePlaybackMode::class.java, HeartbeatAction::class.java,
                Boolean::class.javaObjectType, String::class.java, String::class.java, String::class.java,
                Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                this.constructorCache = it
            }
            // Each set bit in mask0 tells the constructor to use that parameter's default instead
            // of the passed value, and the trailing null fills the marker slot.
            return constructorToUse.newInstance(heartbeatToken, blackoutUrl, blackoutAction,
                liveStartTime, liveEndTime, pgmId, pgmStartTime, pgmEndTime, pgmBlackout,
                livePlaybackMode, heartbeatAction, live360Enabled, live360StartTime, live360EndTime,
                live360ContentId, custom, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: HeartbeatResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // A name is emitted for each of the sixteen keys, in options order. Whether a null value
        // keeps its name depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("heartbeatToken")
        this.stringAdapter.toJson(writer, value_.heartbeatToken)
        writer.name("blackoutUrl")
        this.stringAdapter.toJson(writer, value_.blackoutUrl)
        writer.name("blackoutAction")
        this.blackoutActionAdapter.toJson(writer, value_.blackoutAction)
        writer.name("liveStartTime")
        this.stringAdapter.toJson(writer, value_.liveStartTime)
        writer.name("liveEndTime")
        this.stringAdapter.toJson(writer, value_.liveEndTime)
        writer.name("pgmId")
        // JSON keys keep the short pgm prefix while the properties are named program…, so this
        // line and the three after it pair pgmId with programId, and so on.
        this.stringAdapter.toJson(writer, value_.programId)
        writer.name("pgmStartTime")
        this.stringAdapter.toJson(writer, value_.programStartTime)
        writer.name("pgmEndTime")
        this.stringAdapter.toJson(writer, value_.programEndTime)
        writer.name("pgmBlackout")
        this.booleanAdapter.toJson(writer, value_.programBlackout)
        writer.name("livePlaybackMode")
        this.livePlaybackModeAdapter.toJson(writer, value_.livePlaybackMode)
        writer.name("heartbeatAction")
        this.heartbeatActionAdapter.toJson(writer, value_.heartbeatAction)
        writer.name("live360Enabled")
        this.booleanAdapter.toJson(writer, value_.live360Enabled)
        writer.name("live360StartTime")
        this.stringAdapter.toJson(writer, value_.live360StartTime)
        writer.name("live360EndTime")
        this.stringAdapter.toJson(writer, value_.live360EndTime)
        writer.name("live360ContentId")
        this.stringAdapter.toJson(writer, value_.live360ContentId)
        writer.name("custom")
        this.mapOfStringAnyAdapter.toJson(writer, value_.custom)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "HeartbeatResponse" + ')'
    }
}
