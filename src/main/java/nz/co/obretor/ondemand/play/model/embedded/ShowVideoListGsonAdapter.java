package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import nz.co.obretor.ondemand.play.model.utility.EmbeddedRegistry;
import nz.co.obretor.ondemand.play.service.GsonProvider;

public final class ShowVideoListGsonAdapter implements JsonDeserializer<EmbeddedCollection> {
    public EmbeddedCollection parse(JsonElement element, Type type, JsonDeserializationContext context) {
        if (element == null) {
            return null;
        }

        EmbeddedCollection item = GsonProvider.INSTANCE.get().fromJson(element, BasicEmbeddedCollection.class);

        if (item instanceof EmbeddedCollection) {
            // Only the id is registered, so later lookups go by this collection's id.
            EmbeddedRegistry.INSTANCE.get().register(item.getId());
        }

        return item;
    }

    @Override
    public EmbeddedCollection deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parse(json, typeOfT, context);
    }
}
