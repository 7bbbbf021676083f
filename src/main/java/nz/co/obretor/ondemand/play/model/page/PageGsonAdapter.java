/*
 * Gson deserializer for Page. It parses the JSON as BasicPage with the shared ContentService Gson,
 * then registers the page's embedded items with the shared MediaDataService. Module getters such
 * as ShowHero.getShow later query that registry by href.
 */
package nz.co.obretor.ondemand.play.model.page;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import nz.co.obretor.ondemand.common.service.ContentService;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

public final class PageGsonAdapter implements JsonDeserializer<Page> {

    public Page parse(JsonElement element, Type typeOfT, JsonDeserializationContext context) {
        // Null input returns null and registers nothing.
        if (element == null) {
            return null;
        }

        Page item = ContentService.Companion.getGson().fromJson(element, BasicPage.class);

        // instanceof is false for a null parse result, so registration is skipped in that case.
        if (item instanceof Page) {
            MediaDataService.Companion.getShared().addEntries(item.getEmbedded());
        }

        return item;
    }

    @Override
    public Page deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parse(json, typeOfT, context);
    }
}
