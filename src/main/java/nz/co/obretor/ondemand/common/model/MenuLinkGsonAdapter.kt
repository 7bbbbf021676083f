package nz.co.obretor.ondemand.common.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import nz.co.obretor.ondemand.common.service.ContentService
import nz.co.obretor.ondemand.play.model.MenuList

/**
 * A menu entry with an "items" array is a MenuList (a group, whose entries are read the same way);
 * any other object is a plain MenuLink. Anything but an object gives null.
 */
class MenuLinkGsonAdapter : JsonDeserializer<MenuLink> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): MenuLink? {
        if (json == null || !json.isJsonObject) {
            return null
        }
        val obj = json.asJsonObject
        if (obj.has("items") && obj.get("items").isJsonArray) {
            return ContentService.gson.fromJson(json, MenuList::class.java)
        }
        val link = MenuLink()
        link.type = obj.stringOrNull("type")
        link.label = obj.stringOrNull("label")
        link.link = obj.stringOrNull("link")
        link.href = obj.stringOrNull("href")
        return link
    }

    private fun com.google.gson.JsonObject.stringOrNull(name: String): String? {
        val value = get(name)
        return if (value != null && value.isJsonPrimitive) value.asString else null
    }
}
