package nz.co.obretor.ondemand.play.service

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import nz.co.obretor.ondemand.common.util.IntParser
import java.lang.reflect.Type

/**
 * Serializes a Duration as whole seconds, or as JSON null when there is none.
 */
class DurationGsonSerializer: JsonSerializer<Duration> {

    /**
     * A null Duration becomes an explicit JSON null rather than a number.
     */
    override fun serialize(src: Duration?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        if (src != null) {
            // Converts milliseconds to seconds, e.g. 90000 ms gives 90.
            val value = src.milliseconds / 1000
            return JsonPrimitive(IntParser.format("", value))
        }

        return JsonNull.INSTANCE
    }

}
