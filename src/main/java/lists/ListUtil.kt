package lists

object ListUtil {
    /**
     * A list holding the item, or an empty list when it is null.
     */
    @JvmStatic
    fun <T> listOfOptional(item: T?): List<T> = if (item == null) emptyList() else listOf(item)
}
