/*
 * Gson deserializer that turns one analytics JSON object into a concrete AnalyticsBundle by
 * checking the prefix of its "type" string. Each matching prefix is passed back to
 * ContentService.gson with the matching class. Null input, a missing type, an unknown prefix or a
 * failure while reading yields UnknownAnalyticsBundle.
 */
package nz.co.obretor.ondemand.common.model


import nz.co.obretor.ondemand.play.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.play.model.GoogleAnalyticsBundle
import nz.co.obretor.ondemand.play.model.YouboraAnalyticsConfig
import nz.co.obretor.ondemand.play.model.NielsenAnalyticsBundle
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import nz.co.obretor.ondemand.common.service.ContentService

class AnalyticsBundleGsonAdapter : JsonDeserializer<AnalyticsBundle> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AnalyticsBundle {
        if (json == null) {
            // Null JSON gives an unknown bundle with an empty tag.
            return UnknownAnalyticsBundle("")
        }
        val jsonObject: JsonObject = json.asJsonObject
        val prefixes = arrayOf(
                "segment",
                "youbora",
                "ga",
                "nielsen"
        )

        var analyticsType: String

        if (jsonObject.has("type")) {
            // Prefixes are tried in array order, and the first one that the type starts with
            // decides the class; for example, "segment-screen" matches on the first pass and is
            // read as SegmentAnalyticsBundle.
            for (prefix in prefixes) {
                try {
                    // The type is read again on every pass; if it is not a string, this throws on
                    // the first pass and the result is UnknownAnalyticsBundle("segment").
                    analyticsType = jsonObject.get("type").asString
                    if (analyticsType.startsWith(prefix)) {
                        return when (prefix) {
                            "segment" -> {
                                ContentService.gson.fromJson(json, SegmentAnalyticsBundle::class.java)
                            }
                            "ga" -> {
                                ContentService.gson.fromJson(json, GoogleAnalyticsBundle::class.java)
                            }
                            "youbora" -> {
                                ContentService.gson.fromJson(json, YouboraAnalyticsConfig::class.java)
                            }
                            "nielsen" -> {
                                ContentService.gson.fromJson(json, NielsenAnalyticsBundle::class.java)
                            }
                            else -> {
                                UnknownAnalyticsBundle(prefix)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, including one from fromJson, is tagged with the prefix being
                    // tried when it happened.
                    return UnknownAnalyticsBundle(prefix)
                }
            }
        }

        // Reached when there is no "type" field or the type starts with none of the prefixes.
        return UnknownAnalyticsBundle("")
    }
}
