/*
 * Joins any values with a separator, skipping nulls and empty strings and stripping one leading
 * and one trailing separator from each item. For example, joinWithSeparator("/", "/a/", null, "b")
 * gives "a/b".
 */
package app.util2

object DelimitedJoiner {
    fun joinWithSeparator(separator: String, vararg items: Any?): String {
        val stringBuilder = StringBuilder()

        items.forEachIndexed { index, _item ->
            var item = _item?.toString() ?: ""

            if (item.isEmpty())
                return@forEachIndexed

            if (item.startsWith(separator))
                item = item.substring(separator.length)


            if (item.endsWith(separator))
                item = item.substring(0, item.length - separator.length)

            // Checking the builder's end stops a doubled separator after an item that was stripped
            // down to nothing, such as an item equal to the separator.
            if (stringBuilder.isNotEmpty() && !stringBuilder.toString().endsWith(separator))
                stringBuilder.append(separator)

            stringBuilder.append(item)
        }

        return stringBuilder.toString()
    }
}
