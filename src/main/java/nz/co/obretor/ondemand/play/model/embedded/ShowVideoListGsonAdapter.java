/*
 * Gson deserializer for ShowVideoList. It parses the JSON as BasicEmbeddedCollection through the
 * shared ContentService Gson. It then passes the list's embedded items to the shared
 * MediaDataService registry, so that later href lookups made by page modules can find them.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import nz.co.obretor.ondemand.common.service.ContentService;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

public final class ShowVideoListGsonAdapter implements JsonDeserializer<ShowVideoList> {
    public ShowVideoList parse(JsonElement element, Type type, JsonDeserializationContext context) {
        // A null element gives null and adds nothing to the registry.
        if (element == null) {
            return null;
        }

        ShowVideoList item = ContentService.Companion.getGson().fromJson(element, BasicEmbeddedCollection.class);

        // instanceof is false for a null parse result, so a null result skips registration and
        // never reaches getEmbedded.
        if (item instanceof ShowVideoList) {
            // The list's embedded videos are registered, so its content links can be realized.
            MediaDataService.Companion.getShared().addEntries(item.getEmbedded());
        }

        return item;
    }

    @Override
    public ShowVideoList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parse(json, typeOfT, context);
    }
}
