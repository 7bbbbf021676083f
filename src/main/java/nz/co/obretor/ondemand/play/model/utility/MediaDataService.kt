/*
 * Keeps one shared, insertion-ordered map of embedded items by key. addEntries and addEmbedded
 * overwrite any entry with an equal key, and a lookup or removal with a null or unknown key finds
 * nothing and changes nothing.
 */
package nz.co.obretor.ondemand.play.model.utility

import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem

class MediaDataService private constructor() {
    var items: MutableMap<String, EmbeddedItem>

    companion object {
        // Both lazy and Holder put off creating the instance until shared is first used.
        val shared: MediaDataService by lazy {
            Holder.INSTANCE
        }
    }

    init {
        this.items = LinkedHashMap<String, EmbeddedItem>()
    }

    fun addEntries(entries: Map<String, EmbeddedItem>) {
        items.putAll(entries)
    }

    fun addEmbedded(item: EmbeddedItem) {
        items.put(item.id, item)
    }

    fun getMediaItem(href: String?): EmbeddedItem? {
        if (href == null) {
            return null
        }

        return items.get(href)
    }

    fun removeItem(id: String?) {
        if (id != null) {
            items.remove(id)
        }
    }

    private object Holder {
        val INSTANCE = MediaDataService()
    }
}
