package nz.co.obretor.ondemand.play.model.page;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import nz.co.obretor.ondemand.play.model.utility.EmbeddedRegistry;
import nz.co.obretor.ondemand.play.service.GsonProvider;

public final class PageGsonAdapter implements JsonDeserializer<Page> {

    public Page parse(JsonElement element, Type typeOfT, JsonDeserializationContext context) {
        if (element == null) {
            return null;
        }

        // The GsonProvider instance parses into the concrete BasicPage, not through context.
        Page item = GsonProvider.INSTANCE.get().fromJson(element, BasicPage.class);

        // The instanceof check filters a null result, so register only ever receives a page's
        // embedded content.
        if (item instanceof Page) {
            EmbeddedRegistry.INSTANCE.get().register(((Page) item).getEmbedded());
        }

        return item;
    }

    @Override
    public Page deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parse(json, typeOfT, context);
    }
}
