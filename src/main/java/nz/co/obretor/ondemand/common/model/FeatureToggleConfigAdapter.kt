/*
 * Gson deserializer that builds a FeatureToggleConfig: deserialize passes the nested "properties"
 * object to stringValues and itself gathers the config's remaining primitive members as text.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * Reads a toggle's config object: the members of its "properties" object become properties, and
 * the config's other plain (non-object, non-array) members become unrecognisedProperties. A
 * config that is not an object gives null.
 */
class FeatureToggleConfigAdapter : JsonDeserializer<FeatureToggleConfig> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): FeatureToggleConfig? {
        if (json == null || !json.isJsonObject) {
            return null
        }
        val obj = json.asJsonObject
        val propertiesElement = obj.get(KEY_PROPERTIES)
        // E.g. {"properties":{"a":1,"b":{}},"x":true,"y":[2]} gives properties {a="1"} and
        // unrecognised {x="true"}.
        val properties = if (propertiesElement != null && propertiesElement.isJsonObject) {
            stringValues(propertiesElement.asJsonObject)
        } else {
            null
        }
        val unrecognised = LinkedHashMap<String, String>()
        for ((key, value) in obj.entrySet()) {
            // A plain-valued "properties" key is skipped here too, so it lands in neither map.
            if (key != KEY_PROPERTIES && value.isJsonPrimitive) {
                unrecognised[key] = value.asString
            }
        }
        // An empty map becomes null, so callers never see an empty one.
        return FeatureToggleConfig(properties, if (unrecognised.isEmpty()) null else unrecognised)
    }

    private fun stringValues(obj: JsonObject): Map<String, String> {
        val values = LinkedHashMap<String, String>()
        for ((key, value) in obj.entrySet()) {
            // JSON null, objects and arrays are not primitives and are dropped.
            if (value.isJsonPrimitive) {
                values[key] = value.asString
            }
        }
        return values
    }

    companion object {
        private const val KEY_PROPERTIES = "properties"
    }
}
