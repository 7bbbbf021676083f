package q6

import com.iterable.iterableapi.IterableApi

/**
 * What the app keeps between in-app messages: the Iterable API it reads them from (none for an
 * anonymous account) and the ids of the messages already taken.
 */
class InAppMessageHelper {
    var iterableApi: IterableApi? = null

    val seenIds: MutableSet<String> = HashSet()

    companion object {
        /** Shared by every screen once the first message event has made it. */
        @JvmStatic
        var helper: InAppMessageHelper? = null
    }
}
