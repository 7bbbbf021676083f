/*
 * Picks the concrete Layout subclass from the JSON "type" string and parses the whole element into
 * that class with ContentService.gson. A null element or an object without "type" gives null, and
 * an unrecognised type gives BasicLayout.
 */
package nz.co.obretor.ondemand.play.model.page.layout

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import nz.co.obretor.ondemand.common.service.ContentService
import java.lang.reflect.Type

class LayoutGsonAdapter : JsonDeserializer<Any> {

    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Any? {
        if (json == null) {
            return null
        }

        val obj = json.asJsonObject
        if (obj.has("type")) {
            // Two big-screen types reuse other classes: "bigScreenPlayerPageLayout" parses as
            // ShowEpisodeLayout and "bigScreenShowHomeLayout" as ShowLayout. Matching is exact and
            // case-sensitive.
            return when(obj.get("type").asString) {
                "showEpisodeLayout" -> ContentService.gson.fromJson(json, ShowEpisodeLayout::class.java)
                "bigScreenPlayerPageLayout" -> ContentService.gson.fromJson(json, ShowEpisodeLayout::class.java)
                "showLayout" -> ContentService.gson.fromJson(json, ShowLayout::class.java)
                "categoryLayout" -> ContentService.gson.fromJson(json, CategoryLayout::class.java)
                "bigScreenShowHomeLayout" -> ContentService.gson.fromJson(json, ShowLayout::class.java)
                "bigScreenHomepageLayout" -> ContentService.gson.fromJson(json, BigScreenHomepageLayout::class.java)
                else -> ContentService.gson.fromJson(json, BasicLayout::class.java)
            }
        }

        return null
    }
}
