package nz.co.obretor.ondemand.common.model

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem
import nz.co.obretor.ondemand.common.model.embedded.MediaItemGsonAdapter
import nz.co.obretor.ondemand.play.model.EpgChannel
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

/**
 * Reads a TV-guide channel and registers the items it embeds (its channel, programmes) with
 * MediaDataService, as the page and module adapters do, so that EpgChannel.channel finds them.
 */
class EpgChannelGsonAdaptor : JsonDeserializer<EpgChannel> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): EpgChannel? {
        if (json == null || !json.isJsonObject) {
            return null
        }
        val channel = channelGson.fromJson(json, EpgChannel::class.java)
        channel.embedded?.let { MediaDataService.shared.addEntries(it) }
        return channel
    }

    companion object {
        // EpgChannel itself is read without this adapter (it would call itself); its embedded
        // items still go through MediaItemGsonAdapter.
        private val channelGson: Gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .registerTypeAdapter(EmbeddedItem::class.java, MediaItemGsonAdapter())
            .create()
    }
}
