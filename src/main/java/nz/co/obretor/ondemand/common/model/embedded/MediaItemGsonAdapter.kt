/*
 * Turns one JSON object into a concrete media model by reading its "type" string and passing the
 * whole element, with the matching class, to the shared Gson in ContentService. Every listed type
 * returns straight from its branch. An unlisted type falls back to BaseMediaItem, and an object
 * without a "type" key yields null, so callers get a typed item, a base item or nothing. The class
 * is chosen from the JSON alone: typeOfT and the deserialization context are never read.
 */
package nz.co.obretor.ondemand.common.model.embedded


import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.model.embedded.SectionModule
import nz.co.obretor.ondemand.play.model.embedded.BrightcovePlaybackItem
import nz.co.obretor.ondemand.play.model.embedded.Show
import nz.co.obretor.ondemand.play.model.mediaitems.CategoryItem
import nz.co.obretor.ondemand.play.model.embedded.ShowVideoList
import nz.co.obretor.ondemand.play.model.embedded.PlaybackItem
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedContent
import nz.co.obretor.ondemand.common.service.ContentService

class MediaItemGsonAdapter : JsonDeserializer<Any> {
    /**
     * A null element returns null at once; an array or primitive element makes asJsonObject throw
     * instead.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Any? {
        json ?: return null
        val mediaObj: JsonObject = json.asJsonObject

        if (mediaObj.has("type")) {
            // Matching is exact and case sensitive, so "ShowVideo" takes the BaseMediaItem
            // fallback. A "type" value that is an object or array makes asString throw.
            when (mediaObj["type"].asString) {
                "showVideo" -> {
                    return ContentService.gson.fromJson(json, ShowVideo::class.java)
                }
                "sectionModule" -> {
                    return ContentService.gson.fromJson(json, SectionModule::class.java)
                }
                "newsVideoDetail" -> {
                    // Both newsVideoDetail and sportVideoDetail map to VideoDetails, so the
                    // resulting object does not keep which of the two it came from.
                    return ContentService.gson.fromJson(json, VideoDetails::class.java)
                }
                "competition" -> {
                    return ContentService.gson.fromJson(json, Competition::class.java)
                }
                "brightcovePlayback" -> {
                    return ContentService.gson.fromJson(json, BrightcovePlaybackItem::class.java)
                }
                "programme" -> {
                    return ContentService.gson.fromJson(json, Programme::class.java)
                }
                "sportVideoDetail" -> {
                    return ContentService.gson.fromJson(json, VideoDetails::class.java)
                }
                "homepage" -> {
                    return ContentService.gson.fromJson(json, HomePage::class.java)
                }
                "sportVideo" -> {
                    return ContentService.gson.fromJson(json, SportsVideo::class.java)
                }
                "show" -> {
                    return ContentService.gson.fromJson(json, Show::class.java)
                }
                "category" -> {
                    return ContentService.gson.fromJson(json, CategoryItem::class.java)
                }
                "sport" -> {
                    return ContentService.gson.fromJson(json, Sport::class.java)
                }
                "newsVideo" -> {
                    return ContentService.gson.fromJson(json, NewsVideo::class.java)
                }
                "showVideoList" -> {
                    return ContentService.gson.fromJson(json, ShowVideoList::class.java)
                }
                "channel" -> {
                    return ContentService.gson.fromJson(json, Channel::class.java)
                }
                "content" -> {
                    return ContentService.gson.fromJson(json, ContentLink::class.java)
                }
                "channelDetail" -> {
                    return ContentService.gson.fromJson(json, ChannelDetail::class.java)
                }
                "featuredContent" -> {
                    // FeaturedContent and ContentLink come from outside the embedded media
                    // packages, yet they are returned through the same Any result as the media
                    // items.
                    return ContentService.gson.fromJson(json, FeaturedContent::class.java)
                }
                "epgChannelSchedule" -> {
                    return ContentService.gson.fromJson(json, ChannelSchedule::class.java)
                }
                "playback" -> {
                    return ContentService.gson.fromJson(json, PlaybackItem::class.java)
                }
                else -> {
                    // Unknown object type, base converter will take care
                }
            }
            // Reached only for a type missing from the list above. Gson fills just the fields
            // BaseMediaItem declares and ignores the rest of the object.
            return ContentService.gson.fromJson(json, BaseMediaItem::class.java)
        } else {
            // Not a media item. Null it out
            return null
        }
    }
}
