/*
 * Turns a JSON object into one of the embedded media model classes, chosen by an exact match on
 * its "type" string. It does this by handing the whole element back to the shared Gson from
 * GsonProvider with the chosen class. The return type is Any, so callers cast the result to the
 * model they expect. A null element gives null.
 */
package nz.co.obretor.ondemand.play.model.embedded

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import nz.co.obretor.ondemand.play.model.ContentLink
import nz.co.obretor.ondemand.play.model.category.Category
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedContent
import nz.co.obretor.ondemand.play.service.GsonProvider
import java.lang.reflect.Type

class MediaItemGsonAdapter : JsonDeserializer<Any> {

    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Any? {
        if (json == null) {
            return null
        }

        // The "type" property picks the class to parse into; unrecognised types fall back to a generic
        // EmbeddedContent object. Without a type we can't recognise the media, so we return null,
        // letting the calling components handle this as they see appropriate.
        val obj = json.asJsonObject
        // asJsonObject above throws when the element is an array or a primitive, so only objects
        // reach this check.
        if (obj.has("type")) {
            // Matching is case-sensitive and on the whole string: "showVideo" gives EmbeddedVideo,
            // while "show" gives EmbeddedVideoInfo, and "programme" parses as EmbeddedMetadata.
            return when (obj.get("type").asString) {
                "showVideo" -> GsonProvider.getGson().fromJson(json, EmbeddedVideo::class.java)
                "show" -> GsonProvider.getGson().fromJson(json, EmbeddedVideoInfo::class.java)
                "showVideoList" -> GsonProvider.getGson().fromJson(json, EmbeddedCollection::class.java)
                "sectionModule" -> GsonProvider.getGson().fromJson(json, SectionModule::class.java)
                "category" -> GsonProvider.getGson().fromJson(json, Category::class.java)
                "channel" -> GsonProvider.getGson().fromJson(json, Channel::class.java)
                "channelDetail" -> GsonProvider.getGson().fromJson(json, ChannelDetail::class.java)
                "programme" -> GsonProvider.getGson().fromJson(json, EmbeddedMetadata::class.java)
                "featuredContent" -> GsonProvider.getGson().fromJson(json, FeaturedContent::class.java)
                "content" -> GsonProvider.getGson().fromJson(json, ContentLink::class.java)
                "epgChannelSchedule" -> GsonProvider.getGson().fromJson(json, EpgChannelSchedule::class.java)
                "playback" -> GsonProvider.getGson().fromJson(json, Playback::class.java)
                else -> GsonProvider.getGson().fromJson(json, EmbeddedContent::class.java)
            }
        }

        // Reached only when the object has no "type" member at all.
        return null
    }
}
