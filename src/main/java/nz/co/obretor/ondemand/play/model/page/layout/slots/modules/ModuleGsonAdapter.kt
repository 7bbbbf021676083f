/*
 * Chooses a concrete Module subclass from the JSON "type" string and parses the element into it
 * with the shared ContentService Gson. The module's embedded entities are handed to the shared
 * MediaDataService before the module is returned. Unlisted type strings map to UnknownTypeModule,
 * and "registerForm" maps to BasicModule. Null input, a missing "type" key, or a parse result that
 * is not a Module all give null.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import nz.co.obretor.ondemand.common.service.ContentService
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

// Deserializes a Module into the subclass named by its "type" field and
// registers the module's embedded entities
class ModuleGsonAdapter : JsonDeserializer<Any> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Any? {
        // asJsonObject throws when the element is not a JSON object, so a non-object here fails
        // rather than returning null.
        json?.let { jsonElement ->
            val jsonObject = jsonElement.asJsonObject

            if (jsonObject.has("type")) {
                val moduleType = jsonObject.get("type")
                val clazz = when (moduleType.asString) {
                    "contentGrid" -> ContentGrid::class.java
                    "itemStrip" -> ItemStrip::class.java
                    "showHero" -> ShowHero::class.java
                    "channelPlayer" -> ChannelPlayer::class.java
                    "pageHeader" -> PageHeader::class.java
                    "thirdPartyAdvert" -> ThirdPartyAdvert::class.java
                    "heroTile" -> HeroTile::class.java
                    "prinoTraList" -> PrinoTraList::class.java
                    "sectionModuleList" -> SectionModuleList::class.java
                    "showVideoCollection" -> ShowVideoCollection::class.java
                    "richText" -> RichTextModule::class.java
                    "smartWatch" -> SmartWatch::class.java
                    "epgRow" -> EpgRow::class.java
                    "featuredContent" -> FeaturedContent::class.java
                    "featuredFavourites" -> FeaturedFavourites::class.java
                    "episodeRow" -> EpisodeRow::class.java
                    "registerForm" -> BasicModule::class.java
                    else -> UnknownTypeModule::class.java
                }
                val module = ContentService.gson.fromJson(jsonElement, clazz)
                when (module) {
                    is Module -> {
                        // Registration happens as each module is parsed, so later lookups of
                        // embedded items by key can find them.
                        MediaDataService.shared.addEntries(module.embedded)
                        return module
                    }
                }
            }
        }
        return null
    }
}
